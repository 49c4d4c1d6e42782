/*
 * Tests the RaceState structures on their own: the draw list kept in order of distance, the capped
 * particle pool with its swap-out of expired slots, the generated driver time tables and rank
 * order, and what startRace sets for a track. A held host is started once, and each test writes
 * the static fields directly.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

public class RaceStateRulesTest {
    @BeforeClass
    public static void host() {
        GameHost.startHeld();
    }

    static RaceObject actor() {
        return new RaceObject();
    }

    @Test
    public void drawListStaysOrderedByDistance() {
        // firstInsert true makes the next insertActor begin a fresh list, so actors left over from
        // earlier runs are not linked in.
        RaceState.firstInsert = true;
        int[] distances = {5, 9, 1, 7, 9, 3};
        for (int d : distances) {
            // Each actor gets -d as its lane offset. This lets the walk below check that every
            // node kept its own pair of values.
            RaceState.insertActor(actor(), d, -d);
        }
        int[] seen = new int[distances.length];
        int n = 0;
        // The list is walked from firstActor along prev. At each node the test checks that
        // prev.next points back, so the links agree in both directions.
        for (RaceObject o = RaceState.firstActor; o != null; o = o.prev) {
            assertEquals(-o.distance, o.laneOffset);
            if (o.prev != null) {
                assertSame(o, o.prev.next);
            }
            seen[n++] = o.distance;
        }
        // The farthest comes first, and the two actors at distance 9 are both kept.
        assertArrayEquals(new int[] {9, 9, 7, 5, 3, 1}, seen);
    }

    @Test
    public void particlesAreCappedAndExpiredOnesSwappedOut() {
        RaceState.particleCount = 0;
        // 300 spawns still leave 254 particles, so spawns past the cap are dropped.
        for (int i = 0; i < 300; i++) {
            RaceState.spawnParticle(0, 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 1, (byte) 1, (byte) 5, 0);
        }
        assertEquals(254, RaceState.particleCount);

        // Only the count is reset; particleOrder keeps its slot numbers. The three spawns below
        // therefore take the slots listed in entries 0, 1 and 2.
        RaceState.particleCount = 0;
        char first = RaceState.particleOrder[0];
        char last = RaceState.particleOrder[2];
        // The first particle starts at 10,20 with a life of 0. The other two get a life of 5.
        RaceState.spawnParticle(10, 20, (byte) 1, (byte) 2, (byte) 1, (byte) 0, (byte) 1, (byte) 1, (byte) 0, 0);
        RaceState.spawnParticle(0, 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 1, (byte) 1, (byte) 5, 0);
        RaceState.spawnParticle(0, 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 1, (byte) 1, (byte) 5, 0);
        Graphics g = Image.createImage(176, 208).getGraphics();
        RaceState.renderParticles(g);
        // Velocity adds to the offset and the offset to the position.
        assertEquals(12, RaceState.particleX[first]);
        // After one render the first particle has moved from 10,20 to 12,22, and all three are
        // still live.
        assertEquals(22, RaceState.particleY[first]);
        assertEquals(3, RaceState.particleCount);
        // Drawn once more at age 1, past its life of 0, then swapped with the last live slot.
        RaceState.renderParticles(g);
        // On the second render, at age 1, the first particle is past its life of 0. It is drawn
        // without moving, the count drops to 2, and its slot trades places in particleOrder with
        // the last live slot.
        assertEquals(12, RaceState.particleX[first]);
        assertEquals(2, RaceState.particleCount);
        assertEquals(last, RaceState.particleOrder[0]);
        assertEquals(first, RaceState.particleOrder[2]);
    }

    @Test
    public void timeTablesAddUpAndRanksArePermutationsInTimeOrder() {
        // For each of the six tracks, rankOrder must list every driver exactly once, in
        // non-decreasing order of total time ([8][1], the running sum after the ninth stage).
        for (int track = 0; track < 6; track++) {
            boolean[] ranked = new boolean[6];
            for (int rank = 0; rank < 6; rank++) {
                int driver = RaceState.rankOrder[track][rank];
                assertFalse(ranked[driver]);
                ranked[driver] = true;
                if (rank > 0) {
                    int before = RaceState.rankOrder[track][rank - 1];
                    assertTrue(RaceState.timeTable[before][track][8][1] <= RaceState.timeTable[driver][track][8][1]);
                }
                int sum = 0;
                for (int stage = 0; stage < 9; stage++) {
                    int time = RaceState.timeTable[driver][track][stage][0];
                    // A stage time must be whole seconds within an eighth of the base time times
                    // 7/6. For a base of 60, the target is 70 seconds and 70>>3 is 8, so 62 to 78
                    // seconds pass.
                    int base = RaceState.baseTimes[track][stage] * 7 / 6;
                    assertEquals(0, time % 1000);
                    assertTrue(Math.abs(time / 1000 - base) <= base >> 3);
                    sum += time;
                    // Each [stage][1] entry is the running total of the [stage][0] times up to
                    // that stage.
                    assertEquals(sum, RaceState.timeTable[driver][track][stage][1]);
                }
            }
        }
    }

    @Test
    public void startRaceFindsTheCheckpointsAndTheTargetTime() {
        // Track index 3 is leg 4. Each checkpoint lies at the centre of its cell: column * CELL +
        // CELL / 2.
        RaceState.trackIndex = 3;
        new RaceState().startRace();
        // Leg 4's start is at column 8, row 14; its finish, at column 12, row 3, fills both last slots.
        assertEquals(8 * GameHost.CELL + GameHost.CELL / 2, RaceState.checkpointX[0]);
        assertEquals(14 * GameHost.CELL + GameHost.CELL / 2, RaceState.checkpointY[0]);
        for (int slot = 9; slot <= 10; slot++) {
            assertEquals(12 * GameHost.CELL + GameHost.CELL / 2, RaceState.checkpointX[slot]);
            assertEquals(3 * GameHost.CELL + GameHost.CELL / 2, RaceState.checkpointY[slot]);
        }
        // The target time is the total time of the driver at rank index 2 on this track, that is,
        // the third fastest.
        assertEquals(RaceState.timeTable[RaceState.rankOrder[3][2]][3][8][1], RaceState.targetTime);
        assertEquals(0, RaceState.flagsPassed);
    }
}
