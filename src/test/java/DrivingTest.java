/*
 * Reaches the race from the menu and checks the countdown, the race clock, the capped forward and
 * reverse speeds with a worn engine, fuel use, the sign of each turn and the banner at the map's
 * left edge. Scenery is cleared first, so no obstacle slows the car.
 */
import org.junit.Test;

import static org.junit.Assert.*;

public class DrivingTest {
    /**
     * Returns the heading change folded into -180..179 degrees. For example, from 350 to 10: (10 -
     * 350 + 540) % 360 - 180 = 20, a right turn.
     */
    static int turn(int key) {
        // A turn starts once the wheel has come back to the centre.
        GameHost.waitUntil(() -> RallyScreen.steerAngle == 0);
        int before = RallyScreen.heading;
        GameHost.hold(key);
        GameHost.sleep(500);
        GameHost.release(key);
        return (RallyScreen.heading - before + 540) % 360 - 180;
    }

    @Test
    public void countdownClockThrottleBrakeSteeringFuelAndMapEdge() {
        GameHost.toMenu(GameHost.SOFT1);
        GameHost.toRaceScreen();
        assertFalse(RaceScreen.started);
        assertTrue(RaceScreen.goTime > System.currentTimeMillis());
        GameHost.waitUntil(() -> RaceScreen.started);
        // The clock starts within a second of the started flag.
        assertTrue(System.currentTimeMillis() - RallyScreen.clockStart < 1000);

        GameHost.clearScenery();
        // A worn engine allows a lower top speed.
        RallyScreen.partStates[1] = 0;
        long fuel = RallyScreen.fuelLeft;
        GameHost.hold(GameHost.UP);
        GameHost.waitUntil(() -> RallyScreen.speed == RallyScreen.topSpeeds[0]);
        // Holding the key 300 ms longer shows the speed stays at the cap rather than passing it.
        GameHost.sleep(300);
        assertEquals(RallyScreen.topSpeeds[0], RallyScreen.speed);
        GameHost.release(GameHost.UP);
        assertTrue(RallyScreen.fuelLeft < fuel);

        GameHost.hold(GameHost.DOWN);
        // Braking first takes the speed below zero, so the car goes into reverse before it reaches
        // its reverse cap.
        GameHost.waitUntil(() -> RallyScreen.speed < 0);
        GameHost.waitUntil(() -> RallyScreen.speed == RallyScreen.reverseSpeeds[0]);
        GameHost.sleep(300);
        assertEquals(RallyScreen.reverseSpeeds[0], RallyScreen.speed);
        GameHost.release(GameHost.DOWN);

        assertTrue(turn(GameHost.LEFT) < 0);
        assertTrue(turn(GameHost.RIGHT) > 0);

        // With dx = -CELL/2 + 5000 the car sits at x = 5000 in column 0, facing 180. At speed 200
        // it is expected to stop at x = 0 with RaceState.messages[3] in the banner.
        GameHost.placeCar(0, 8, -GameHost.CELL / 2 + 5000, 0, 180);
        RallyScreen.speed = 200;
        GameHost.waitUntil(() -> MessageBanner.active[0]);
        assertSame(RaceState.messages[3], MessageBanner.messages[0]);
        assertEquals(0, RallyScreen.instance.worldX);
    }
}
