/*
 * Sets the furthest leg reached to 2 before opening the leg select. The select then opens on leg
 * 2, and Down cycles 2, 0, 1 over the reached legs only. Choosing leg 1 loads its saved part
 * states, here each two higher and capped at 5: {1,2,3,4} becomes {3,4,5,5}.
 */
import org.junit.Test;

import static org.junit.Assert.*;

public class LegSelectTest {
    @Test
    public void onlyReachedLegsCycleAndPartsCarryOver() {
        GameHost.toMenu(GameHost.SOFT1);
        GameCanvas.furthestLeg = 2;
        GameCanvas.settings[1][2] = new byte[] {1, 2, 3, 4};
        GameHost.press(GameHost.FIRE);
        GameHost.waitFor(StageSelectScreen.class);
        assertEquals(2, StageSelectScreen.selectedStage);
        GameHost.press(GameHost.DOWN);
        assertEquals(0, StageSelectScreen.selectedStage);
        GameHost.press(GameHost.DOWN);
        assertEquals(1, StageSelectScreen.selectedStage);
        assertArrayEquals(new byte[] {3, 4, 5, 5}, RallyScreen.partStates);
        // A damaged part's marker blinks above the leg boxes.
        byte[] at = StageSelectScreen.markerPositions[0];
        // The marker blinks, so up to ten painted frames are sampled for the colour of image 64.
        boolean seen = false;
        for (int i = 0; i < 10 && !seen; i++) {
            seen = GameHost.pixel(at[0] + 2, at[1] + 2) == GameHost.rgb(SpriteRenderer.images[64]);
        }
        assertTrue(seen);
        GameHost.press(GameHost.UP);
        GameHost.press(GameHost.UP);
        assertEquals(2, StageSelectScreen.selectedStage);
        GameHost.press(GameHost.SOFT0);
        GameHost.waitFor(BoardScreen.class);
        // SOFT0 opens the map for the chosen leg, so trackIndex is 2.
        assertEquals(2, RaceState.trackIndex);
        GameHost.press(GameHost.SOFT1);
        GameHost.waitFor(StageSelectScreen.class);
        GameHost.press(GameHost.SOFT1);
        GameHost.waitFor(MenuScreen.class);
    }
}
