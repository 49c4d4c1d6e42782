import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

public class GameState2RulesTest {
    @BeforeClass
    public static void host() {
        GameHost.startHeld();
    }

    static RaceObject actor() {
        return new RaceObject();
    }

    @Test
    public void drawListStaysOrderedByDistance() {
        GameState2.firstInsert = true;
        int[] distances = {5, 9, 1, 7, 9, 3};
        for (int d : distances) {
            GameState2.insertActor(actor(), d, -d);
        }
        int[] seen = new int[distances.length];
        int n = 0;
        for (RaceObject o = GameState2.firstActor; o != null; o = o.prev) {
            assertEquals(-o.distance, o.laneOffset);
            if (o.prev != null) {
                assertSame(o, o.prev.next);
            }
            seen[n++] = o.distance;
        }
        assertArrayEquals(new int[] {9, 9, 7, 5, 3, 1}, seen);
    }

    @Test
    public void particlesAreCappedAndExpiredOnesSwappedOut() {
        GameState2.particleCount = 0;
        for (int i = 0; i < 300; i++) {
            GameState2.spawnParticle(0, 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 1, (byte) 1, (byte) 5, 0);
        }
        assertEquals(254, GameState2.particleCount);

        GameState2.particleCount = 0;
        char first = GameState2.particleOrder[0];
        char last = GameState2.particleOrder[2];
        GameState2.spawnParticle(10, 20, (byte) 1, (byte) 2, (byte) 1, (byte) 0, (byte) 1, (byte) 1, (byte) 0, 0);
        GameState2.spawnParticle(0, 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 1, (byte) 1, (byte) 5, 0);
        GameState2.spawnParticle(0, 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 1, (byte) 1, (byte) 5, 0);
        Graphics g = Image.createImage(176, 208).getGraphics();
        GameState2.renderParticles(g);
        // Velocity adds to the offset and the offset to the position.
        assertEquals(12, GameState2.particleX[first]);
        assertEquals(22, GameState2.particleY[first]);
        assertEquals(3, GameState2.particleCount);
        // Drawn once more at age 1, past its life of 0, then swapped with the last live slot.
        GameState2.renderParticles(g);
        assertEquals(12, GameState2.particleX[first]);
        assertEquals(2, GameState2.particleCount);
        assertEquals(last, GameState2.particleOrder[0]);
        assertEquals(first, GameState2.particleOrder[2]);
    }

    @Test
    public void timeTablesAddUpAndRanksArePermutationsInTimeOrder() {
        for (int track = 0; track < 6; track++) {
            boolean[] ranked = new boolean[6];
            for (int rank = 0; rank < 6; rank++) {
                int driver = GameState2.rankOrder[track][rank];
                assertFalse(ranked[driver]);
                ranked[driver] = true;
                if (rank > 0) {
                    int before = GameState2.rankOrder[track][rank - 1];
                    assertTrue(GameState2.timeTable[before][track][8][1] <= GameState2.timeTable[driver][track][8][1]);
                }
                int sum = 0;
                for (int stage = 0; stage < 9; stage++) {
                    int time = GameState2.timeTable[driver][track][stage][0];
                    int base = GameState2.baseTimes[track][stage] * 7 / 6;
                    assertEquals(0, time % 1000);
                    assertTrue(Math.abs(time / 1000 - base) <= base >> 3);
                    sum += time;
                    assertEquals(sum, GameState2.timeTable[driver][track][stage][1]);
                }
            }
        }
    }

    @Test
    public void startRaceFindsTheCheckpointsAndTheTargetTime() {
        GameState2.trackIndex = 3;
        new GameState2().startRace();
        // Leg 4's start is at column 8, row 14; its finish, at column 12, row 3, fills both last slots.
        assertEquals(8 * GameHost.CELL + GameHost.CELL / 2, GameState2.checkpointX[0]);
        assertEquals(14 * GameHost.CELL + GameHost.CELL / 2, GameState2.checkpointY[0]);
        for (int slot = 9; slot <= 10; slot++) {
            assertEquals(12 * GameHost.CELL + GameHost.CELL / 2, GameState2.checkpointX[slot]);
            assertEquals(3 * GameHost.CELL + GameHost.CELL / 2, GameState2.checkpointY[slot]);
        }
        assertEquals(GameState2.timeTable[GameState2.rankOrder[3][2]][3][8][1], GameState2.targetTime);
        assertEquals(0, GameState2.state);
    }
}
