import org.junit.Test;

import static org.junit.Assert.*;

public class FlagsTest {
    @Test
    public void flagsInOrderCountAndTheFinishWins() {
        GameHost.toMenu(GameHost.SOFT1);
        GameHost.toRace();
        GameHost.clearScenery();
        assertEquals(0, RaceState.flagsPassed);

        // Flag 1 of leg 1 stands in column 4, row 12.
        GameHost.placeCar(4, 12, -20000, 0, 0);
        GameHost.waitUntil(() -> RaceState.flagsPassed == 1);
        // Passing a flag clears its tile code, so the same flag cannot count again.
        assertEquals(0, StageRenderer.bonusTypes[12][4]);
        GameHost.waitUntil(() -> MessageBanner.active[0]);
        assertSame(RaceObject.hudMessages, MessageBanner.messages[0]);
        assertTrue(RaceObject.hudMessages[0].startsWith("We are in position "));

        // Flag 3, at column 8, row 12, is out of order.
        GameHost.placeCar(8, 12, -20000, 0, 0);
        GameHost.waitUntil(() -> MessageBanner.active[0]);
        assertSame(RaceObject.messageTable[1], MessageBanner.messages[0]);
        // The out-of-order flag shows its message but leaves the count at 1.
        assertEquals(1, RaceState.flagsPassed);

        // After the eighth flag, the finish at column 8, row 4.
        RaceState.flagsPassed = 8;
        GameHost.placeCar(8, 4, -20000, 0, 0);
        // finished is set a few statements before the banner is shown, so wait for both.
        GameHost.waitUntil(() -> RaceScreen.finished && MessageBanner.active[0]);
        assertSame(RaceObject.messageTable[4], MessageBanner.messages[0]);
        GameHost.waitFor(ResultScreen.class);
        assertTrue(ResultScreen.won);
        assertEquals("LEG 1 CLEAR !!", ResultScreen.messages[1]);
    }
}
