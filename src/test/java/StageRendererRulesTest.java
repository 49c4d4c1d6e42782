/*
 * Tests how StageRenderer keeps scenery in a table of cell slots. Populating and releasing cells
 * must keep the active slots contiguous, and a cell must get the same scenery each time. The
 * loaded cells must follow the view position and heading segment, and render must skip objects at
 * or behind the eye point. A held host and a race on track 0 are started once, so a track is
 * loaded for all the tests.
 */
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

public class StageRendererRulesTest {
    @BeforeClass
    public static void host() {
        GameHost.startHeld();
        RaceState.trackIndex = 0;
        new RaceState().startRace();
    }

    /**
     * Each object in the cell's slot is turned into a "type@x,y" string, so two populations of one
     * cell can be compared by equality.
     */
    static List<String> scenery(int col, int row) {
        List<String> objects = new ArrayList<>();
        byte slot = StageRenderer.cellSlots[col][row][0];
        for (int k = 0; k < StageRenderer.cellObjectCount[slot]; k++) {
            RaceObject o = StageRenderer.objects[slot][k];
            objects.add(o.type + "@" + o.worldX + "," + o.worldY);
        }
        return objects;
    }

    /**
     * Active slots are packed into 0 to activeCount-1. Each slot's cellXIndex and cellYIndex give
     * back the cell whose cellSlots entry holds that same slot number.
     */
    static void assertSlotsContiguous() {
        for (int i = 0; i < StageRenderer.activeCount; i++) {
            assertEquals(i, StageRenderer.cellSlots[StageRenderer.cellXIndex[i]][StageRenderer.cellYIndex[i]][0]);
        }
    }

    @Test
    public void aCellGetsTheSameSceneryEachTimeAndSlotsStayContiguous() {
        StageRenderer.populateCell((byte) 10, (byte) 3);
        List<String> first = scenery(10, 3);
        assertFalse(first.isEmpty());
        int active = StageRenderer.activeCount;
        byte middle = 1;
        byte col = StageRenderer.cellXIndex[middle], row = StageRenderer.cellYIndex[middle];
        // A slot in the middle is released. Its cell goes back to -1 and the count drops, yet the
        // slots stay packed.
        StageRenderer.releaseCell(col, row);
        assertEquals(-1, StageRenderer.cellSlots[col][row][0]);
        assertEquals(active - 1, StageRenderer.activeCount);
        assertSlotsContiguous();
        StageRenderer.releaseCell((byte) 10, (byte) 3);
        // After (10,3) is released and populated again, its scenery is identical, so the objects a
        // cell gets depend only on the cell.
        StageRenderer.populateCell((byte) 10, (byte) 3);
        assertEquals(first, scenery(10, 3));
        assertSlotsContiguous();
    }

    static void assertLoadedBox(int viewX, int viewY, int segment) {
        // Each neighborOffsets entry is read as column offset, row offset, width and height from
        // the view cell. Exactly the cells inside that box must be loaded, and no others.
        byte[] box = StageRenderer.neighborOffsets[segment];
        int loaded = 0;
        for (int col = 0; col < 16; col++) {
            for (int row = 0; row < 16; row++) {
                boolean inBox = col >= viewX + box[0] && col < viewX + box[0] + box[2]
                        && row >= viewY + box[1] && row < viewY + box[1] + box[3];
                assertEquals(col + "," + row, inBox, StageRenderer.cellSlots[col][row][0] != -1);
                loaded += inBox ? 1 : 0;
            }
        }
        assertEquals(loaded, StageRenderer.activeCount);
        assertSlotsContiguous();
    }

    @Test
    public void theLoadedCellsFollowTheViewCellAndHeading() {
        // Releasing slot 0 until none are left empties the table, so the box checks start from
        // nothing.
        while (StageRenderer.activeCount > 0) {
            StageRenderer.releaseCell(StageRenderer.cellXIndex[0], StageRenderer.cellYIndex[0]);
        }
        RallyScreen.heading = 0;
        StageRenderer.viewX = 6 * GameHost.CELL + 5;
        StageRenderer.viewY = 6 * GameHost.CELL + 5;
        StageRenderer.updateLoadedArea(true);
        assertLoadedBox(6, 6, 0);
        // Within the same cell and heading segment nothing changes.
        StageRenderer.viewX += 1000;
        // A move of 1000 units keeps the view inside cell 6, so lastViewX is unchanged.
        assertFalse(StageRenderer.updateLoadedArea(false));
        assertEquals(6 * GameHost.CELL + 5, StageRenderer.lastViewX);
        StageRenderer.viewX += GameHost.CELL;
        // A whole-cell move shifts the box to column 7 but still returns false. The change of
        // heading segment from 0 to 8 below returns true.
        assertFalse(StageRenderer.updateLoadedArea(false));
        assertLoadedBox(7, 6, 0);
        RallyScreen.heading = 180;
        assertTrue(StageRenderer.updateLoadedArea(false));
        assertLoadedBox(7, 6, 8);
    }

    @Test
    public void sceneryAtOrBehindTheEyePointIsNotDrawnAndTheFrameGoesOn() {
        RallyScreen.heading = 0;
        RallyScreen.steerAngle = 0;
        RallyScreen.dirX = 10000;
        RallyScreen.dirY = 0;
        RallyScreen.viewDirX = 1250;
        RallyScreen.viewDirY = 0;
        int x = 6 * GameHost.CELL + GameHost.CELL / 2, y = 6 * GameHost.CELL + GameHost.CELL / 2;
        RallyScreen.instance.worldX = StageRenderer.viewX = x;
        RallyScreen.instance.worldY = StageRenderer.viewY = y;
        StageRenderer.updateLoadedArea(true);
        // Zeroing every slot's object count leaves only the two objects placed next.
        java.util.Arrays.fill(StageRenderer.cellObjectCount, (byte) 0);
        // The eye point is 119808 units behind the car.
        StageRenderer.allocObject(0).place((byte) 0, x - 200000, y);
        // The second object sits exactly at the eye point, 119808 units behind the car; the one
        // before it sits farther behind.
        StageRenderer.allocObject(0).place((byte) 0, x - 119808, y);
        RaceState.firstInsert = true;
        javax.microedition.lcdui.Image frame = javax.microedition.lcdui.Image.createImage(176, 208);
        StageRenderer.render(frame.getGraphics());
        // After render the draw list holds only the car, with nothing before it, so neither object
        // placed at or behind the eye point was inserted.
        assertSame(RallyScreen.instance, RaceState.firstActor);
        assertNull(RaceState.firstActor.prev);
        // The horizon haze, drawn after the scenery, is there.
        assertEquals(0xd3d7da, GameHost.rgb(javax.microedition.lcdui.Image.createImage(frame, 0, 61, 1, 1, 0)));
    }
}
