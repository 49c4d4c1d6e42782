/*
 * Plays through the real game loop: from the menu into a race, then puts the car at a finishing
 * cell to win the leg. It checks that a won leg unlocks the next one, copies the car's part states
 * into that leg's settings and saves them in record "C". A win on the last leg ends the rally and
 * leads back to the menu.
 */
import org.junit.Test;

import static org.junit.Assert.*;

public class ResultTest {
    static void finish(int col, int row) {
        GameHost.clearScenery();
        // With 8 flags already counted, reaching the finish cell counts as a win.
        RaceState.flagsPassed = 8;
        GameHost.placeCar(col, row, -20000, 0, 0);
        GameHost.waitFor(ResultScreen.class);
        assertTrue(ResultScreen.won);
        // The test waits until more than delayFrames frames have shown before the caller presses a
        // key on the result screen.
        GameHost.waitUntil(() -> ResultScreen.frameCount > ResultScreen.delayFrames);
    }

    @Test
    public void wonLegUnlocksTheNextAndTheLastWinsTheRally() {
        GameHost.toMenu(GameHost.SOFT1);
        GameHost.toRace();
        RallyScreen.partStates = new byte[] {3, 4, 5, 2};
        finish(8, 4);
        GameHost.press(GameHost.FIRE);
        GameHost.waitFor(StageSelectScreen.class);
        assertEquals(1, StageSelectScreen.selectedStage);
        assertEquals(1, GameCanvas.furthestLeg);
        assertArrayEquals(new byte[] {3, 4, 5, 2}, GameCanvas.settings[1][2]);
        // Byte 0 of the record is 1. Each leg takes six bytes, with its parts starting at offset
        // 2, so index 1 + 6 + 2 holds leg 2's first part, which is 3.
        byte[] saved = GameCanvas.readRecord("C");
        assertEquals(1, saved[0]);
        // Leg 2's parts follow the version and leg 1's six bytes.
        assertEquals(3, saved[1 + 6 + 2]);

        // Raising furthestLeg to 5 makes the last leg selectable. Two presses of UP then take the
        // selection from stage 1 to stage 5.
        GameCanvas.furthestLeg = 5;
        GameHost.press(GameHost.UP);
        GameHost.press(GameHost.UP);
        assertEquals(5, StageSelectScreen.selectedStage);
        GameHost.press(GameHost.FIRE);
        GameHost.waitFor(BoardScreen.class);
        GameHost.press(GameHost.SOFT0);
        GameHost.waitFor(RaceScreen.class);
        GameHost.waitUntil(() -> RaceScreen.started);
        finish(11, 4);
        assertEquals("You won", ResultScreen.messages[1]);
        GameHost.press(GameHost.FIRE);
        GameHost.waitFor(MenuScreen.class);
    }
}
