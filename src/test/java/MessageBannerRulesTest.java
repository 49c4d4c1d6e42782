/*
 * Holds the game on its intro and calls MessageBanner directly. The tests check that a second
 * banner is dropped while one is up, that a banner closes only once both its deadline and its
 * reveal budget have passed, and that a banner given kind bytes keeps raceActive false until it
 * closes.
 */
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

public class MessageBannerRulesTest {
    @BeforeClass
    public static void host() {
        GameHost.startHeld();
    }

    @Test
    public void aSecondBannerIsDroppedWhileOneIsUp() {
        MessageBanner.clear();
        String[] first = {"one"};
        MessageBanner.show(first, null, 4000, false);
        // The second call is dropped, so the first array stays in messages[0].
        MessageBanner.show(new String[] {"two"}, null, 4000, false);
        assertSame(first, MessageBanner.messages[0]);
    }

    @Test
    public void aBannerClosesPastBothItsDeadlineAndItsRevealBudget() {
        MessageBanner.clear();
        // Already past its deadline, it still waits for ten ticks and one per character.
        MessageBanner.show(new String[] {"ab"}, null, -1, false);
        for (int i = 0; i < 11; i++) {
            MessageBanner.tick();
            assertTrue(MessageBanner.active[0]);
        }
        MessageBanner.tick();
        assertFalse(MessageBanner.active[0]);
        // With its budget spent it waits for its deadline.
        MessageBanner.show(new String[] {"ab"}, null, 300, false);
        for (int i = 0; i < 20; i++) {
            MessageBanner.tick();
        }
        assertTrue(MessageBanner.active[0]);
        GameHost.sleep(400);
        MessageBanner.tick();
        assertFalse(MessageBanner.active[0]);
    }

    @Test
    public void typedBannersHaltTheRaceUntilTheyClose() {
        MessageBanner.clear();
        // A banner with null kind bytes leaves the race running.
        MessageBanner.show(new String[] {"plain"}, null, 4000, false);
        MessageBanner.tick();
        assertTrue(RallyScreen.raceActive);
        for (byte kind : new byte[] {46, 55}) {
            MessageBanner.clear();
            // With either kind byte, show stops the race at once. The race stays stopped while the
            // banner is active and restarts on the first tick after it goes inactive.
            MessageBanner.show(new String[] {"typed"}, new byte[] {kind}, -1, false);
            assertFalse(RallyScreen.raceActive);
            MessageBanner.tick();
            assertFalse(RallyScreen.raceActive);
            MessageBanner.active[0] = false;
            MessageBanner.tick();
            assertTrue(RallyScreen.raceActive);
        }
    }
}
