/*
 * Opens the credits from menu row 3 and pages through its five entries with each paging key,
 * checking the index each key lands on. From entry 0 each forward key moves the index by two, so
 * entries 1 and 3 are passed over.
 */
import org.junit.Test;

import static org.junit.Assert.*;

public class CreditsTest {
    static void entry(int key, int expected) {
        GameHost.pageKey(key);
        assertEquals(expected, CreditsHelpScreen.creditsIndex);
    }

    @Test
    public void entriesSkipFlaggedOnesAndLeadBackToMenu() {
        GameHost.toMenu(GameHost.SOFT1);
        GameHost.choose(3, CreditsHelpScreen.class);
        assertEquals(5, CreditsHelpScreen.creditsLines.length);
        assertEquals("v2.2", CreditsHelpScreen.creditsLines[0][2]);
        entry(GameHost.FIRE, 2);
        // A second key within a quarter second is not taken.
        GameHost.press(GameHost.RIGHT);
        assertEquals(2, CreditsHelpScreen.creditsIndex);
        entry(GameHost.DOWN, 4);
        entry(GameHost.UP, 2);
        entry(GameHost.LEFT, 0);
        // Back from entry 0 the index drops to -1, and the menu returns.
        entry(GameHost.UP, -1);
        GameHost.choose(3, CreditsHelpScreen.class);
        entry(GameHost.RIGHT, 2);
        entry(GameHost.SOFT0, 4);
        // One step past the last entry the index equals the table's length, 5, and the menu
        // returns.
        entry(GameHost.FIRE, 5);
        GameHost.waitFor(MenuScreen.class);
    }
}
