/*
 * Opens help from menu row 2 and pages through its six pages. SOFT0, FIRE, RIGHT and DOWN move
 * forward, and UP and LEFT move back. SOFT1 leaves from any page.
 */
import org.junit.Test;

import static org.junit.Assert.*;

public class HelpTest {
    static void page(int key, int expected) {
        GameHost.pageKey(key);
        assertEquals(expected, CreditsHelpScreen.helpPage);
    }

    @Test
    public void pagesForwardAndBackThenMenu() {
        GameHost.toMenu(GameHost.SOFT1);
        GameHost.choose(2, CreditsHelpScreen.class);
        assertEquals(6, CreditsHelpScreen.helpLines.length);
        assertEquals("CONTROLS", CreditsHelpScreen.helpLines[0][0]);
        // The page's text, in the font's colour, under the title bar.
        assertTrue(GameHost.shows(55, 0xE6E6E6));
        page(GameHost.SOFT0, 1);
        page(GameHost.FIRE, 2);
        page(GameHost.RIGHT, 3);
        page(GameHost.DOWN, 4);
        page(GameHost.UP, 3);
        page(GameHost.LEFT, 2);
        GameHost.press(GameHost.SOFT1);

        // Back from the first page.
        GameHost.choose(2, CreditsHelpScreen.class);
        assertEquals(0, CreditsHelpScreen.helpPage);
        // Back from page 0 the page drops to -1, and the menu returns.
        page(GameHost.UP, -1);
        GameHost.choose(2, CreditsHelpScreen.class);
        // On past the last page.
        for (int p = 1; p <= 6; p++) {
            // Fire on the last page, 5, takes the page to 6, the table's length, and the menu
            // returns.
            page(GameHost.FIRE, p);
        }
        GameHost.waitFor(MenuScreen.class);
    }
}
