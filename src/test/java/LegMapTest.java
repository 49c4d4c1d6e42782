import org.junit.Test;

import static org.junit.Assert.*;

public class LegMapTest {
    @Test
    public void mapShowsTheRouteAndStartsTheRace() {
        GameHost.toMenu(GameHost.SOFT1);
        GameHost.press(GameHost.FIRE);
        GameHost.waitFor(StageSelectScreen.class);
        GameHost.press(GameHost.FIRE);
        GameHost.waitFor(BoardScreen.class);
        // Leg 1 runs from the start at column 2, row 13 through the flags to the finish.
        assertEquals(20, StageRenderer.bonusTypes[13][2]);
        assertEquals(21, StageRenderer.bonusTypes[12][4]);
        assertEquals(30, StageRenderer.bonusTypes[4][8]);
        // Map pixels at 10 per cell from an origin of 8, 22. The start cell's centre is 8 + 25 =
        // 33, 22 + 135 = 157.
        assertArrayEquals(new short[] {33, 157}, BoardScreen.pathPoints[0]);
        assertArrayEquals(new short[] {53, 147}, BoardScreen.pathPoints[1]);
        assertArrayEquals(new short[] {93, 67}, BoardScreen.pathPoints[9]);
        // The route's line, in a bright green no map cell has, half way from the start to flag 1.
        int colour = GameHost.pixel(43, 152);
        assertEquals(0, colour & 0xFF00FF);
        // With red zero, shifting by 8 leaves the green byte.
        assertTrue((colour >> 8) >= 0xA0);

        GameHost.press(GameHost.SOFT1);
        GameHost.waitFor(StageSelectScreen.class);
        // SOFT0 opens the map, as FIRE does.
        GameHost.press(GameHost.SOFT0);
        GameHost.waitFor(BoardScreen.class);
        GameHost.press(GameHost.FIRE);
        GameHost.waitFor(RaceScreen.class);
        // The car starts in the start cell, creeping from its centre toward flag 1.
        assertEquals(2.5 * GameHost.CELL, RallyScreen.instance.worldX, 2000);
        assertEquals(13.5 * GameHost.CELL, RallyScreen.instance.worldY, 2000);
        assertEquals(RaceState.checkpointX[1], 4 * GameHost.CELL + GameHost.CELL / 2);
    }
}
