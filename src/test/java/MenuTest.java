/*
 * Walks the menu's five rows: Start, sound, help, credits and Exit. Start opens the leg select on
 * the furthest leg reached. Help and credits share one screen, told apart by creditsMode. Both
 * SOFT1 on the menu and the Exit row save furthestLeg as the record's first byte and end the
 * MIDlet.
 */
import org.junit.Test;

import static org.junit.Assert.*;

public class MenuTest {
    @Test
    public void rowsSoundStartHelpCreditsAndExit() {
        GameHost.toMenu(GameHost.SOFT1);
        assertEquals(0, GameCanvas.selectedRow);
        // Up from row 0 wraps to the last row, 4.
        GameHost.press(GameHost.UP);
        assertEquals(4, GameCanvas.selectedRow);
        GameHost.press(GameHost.DOWN);
        GameHost.press(GameHost.DOWN);
        assertEquals(1, GameCanvas.selectedRow);
        // On the sound row Left turns sound on and Right turns it off.
        GameHost.press(GameHost.LEFT);
        assertTrue(GameCanvas.soundEnabled);
        GameHost.press(GameHost.RIGHT);
        assertFalse(GameCanvas.soundEnabled);

        GameCanvas.furthestLeg = 2;
        GameHost.press(GameHost.UP);
        GameHost.press(GameHost.FIRE);
        GameHost.waitFor(StageSelectScreen.class);
        assertEquals(2, StageSelectScreen.selectedStage);
        GameHost.press(GameHost.SOFT1);

        GameHost.waitFor(MenuScreen.class);
        GameHost.press(GameHost.DOWN);
        GameHost.press(GameHost.DOWN);
        GameHost.press(GameHost.FIRE);
        GameHost.waitFor(CreditsHelpScreen.class);
        assertFalse(CreditsHelpScreen.creditsMode);
        GameHost.press(GameHost.SOFT1);
        // The menu comes back on the row last chosen.
        GameHost.waitFor(MenuScreen.class);
        // After credits the menu returns on row 2, the row help was chosen from.
        assertEquals(2, GameCanvas.selectedRow);
        GameHost.press(GameHost.DOWN);
        GameHost.press(GameHost.FIRE);
        GameHost.waitFor(CreditsHelpScreen.class);
        assertTrue(CreditsHelpScreen.creditsMode);
        GameHost.press(GameHost.SOFT1);

        // Soft key 1 saves and ends the MIDlet.
        GameHost.waitFor(MenuScreen.class);
        // Keeps the MIDlet so it can be put back for the Exit row check.
        CarlosSainz midlet = CarlosSainz.instance;
        GameHost.press(GameHost.SOFT1);
        assertNull(CarlosSainz.instance);
        assertEquals(2, GameCanvas.readRecord("C")[0]);

        // So does the Exit row.
        CarlosSainz.instance = midlet;
        GameCanvas.furthestLeg = 3;
        // The menu is still on the credits row, 3, so one Down reaches Exit.
        GameHost.press(GameHost.DOWN);
        assertEquals(4, GameCanvas.selectedRow);
        GameHost.press(GameHost.FIRE);
        assertNull(CarlosSainz.instance);
        // The second save carries the new furthest leg, 3.
        assertEquals(3, GameCanvas.readRecord("C")[0]);
    }
}
