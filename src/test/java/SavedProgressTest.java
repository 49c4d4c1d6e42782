/*
 * Checks that the progress saved when the game exits from the menu is what loadSettings restores.
 * Once the values are set, SOFT1 from the menu ends the game, leaving CarlosSainz.instance null.
 * The test then resets the statics by hand and reloads them; settings[0][2] keeps its default of
 * four 5s.
 */
import org.junit.Test;

import static org.junit.Assert.*;

public class SavedProgressTest {
    @Test
    public void whatExitSavesIsWhatTheNextStartLoads() {
        GameHost.toMenu(GameHost.SOFT1);
        GameCanvas.furthestLeg = 3;
        GameCanvas.settings[2][1][0] = 7;
        GameCanvas.settings[3][2] = new byte[] {1, 2, 3, 4};
        GameHost.press(GameHost.SOFT1);
        assertNull(CarlosSainz.instance);

        // The next start finds the defaults, then reads the store.
        GameCanvas.furthestLeg = 0;
        GameCanvas.settings[2][1][0] = 6;
        GameCanvas.settings[3][2] = new byte[] {0, 0, 0, 0};
        GameCanvas.loadSettings();
        assertEquals(3, GameCanvas.furthestLeg);
        assertEquals(7, GameCanvas.settings[2][1][0]);
        assertArrayEquals(new byte[] {1, 2, 3, 4}, GameCanvas.settings[3][2]);
        assertArrayEquals(new byte[] {5, 5, 5, 5}, GameCanvas.settings[0][2]);
    }
}
