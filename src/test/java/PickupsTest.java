import org.junit.Test;

import static org.junit.Assert.*;

public class PickupsTest {
    /** Puts an object of the given type in the start cell, and the car driving at it from the west. */
    static RaceObject meet(int type, int dx, int dy, int gap, int speed) {
        RaceObject[] object = new RaceObject[1];
        GameHost.paused(() -> {
            int x = 2 * GameHost.CELL + GameHost.CELL / 2 + dx;
            int y = 13 * GameHost.CELL + GameHost.CELL / 2 + dy;
            // Takes an object for the start cell's first slot.
            object[0] = StageRenderer.allocObject(StageRenderer.cellSlots[2][13][0]);
            object[0].place((byte) type, x, y);
            RallyScreen.instance.worldX = x - gap;
            RallyScreen.instance.worldY = y;
            RallyScreen.heading = 0;
            RallyScreen.steeringChanged = true;
            RallyScreen.speed = speed;
            java.util.Arrays.fill(RallyScreen.partStates, (byte) 5);
        });
        return object[0];
    }

    @Test
    public void obstaclesPuddlesBumpsFuelAndRepair() {
        GameHost.toMenu(GameHost.SOFT1);
        GameHost.toRace();
        GameHost.clearScenery();

        // An obstacle stops the car, pushes it back out and, hit fast, breaks a part.
        RaceObject rock = meet(0, 20000, 0, 6000, 200);
        GameHost.waitUntil(() -> RallyScreen.speed == 0);
        // Pushed back to the rock's x less radiusScale[0] * 2048.
        assertEquals(rock.worldX - (RaceObject.radiusScale[0] << 11), RallyScreen.instance.worldX);
        byte[] s = RallyScreen.partStates;
        // Four parts at five make 20; one part lost a step.
        assertEquals(19, s[0] + s[1] + s[2] + s[3]);

        // A puddle takes a tenth off the speed on each step the car is in it.
        meet(2, -60000, 60000, 6000, 200);
        GameHost.waitUntil(() -> RallyScreen.speed < 200);
        int speed = 200;
        // Replays the tenths from 200 with integer division: 200, 180, 162, until reaching the
        // current speed.
        while (speed > RallyScreen.speed) {
            speed = speed * 9 / 10;
        }
        assertEquals(speed, RallyScreen.speed);

        // A bump sends the car bouncing.
        meet(8, 60000, -60000, 16000, 450);
        GameHost.waitUntil(() -> RallyScreen.jumpHeight > 0);

        // Fuel fills the tank, up to full.
        RallyScreen.fuelLeft = 4000000;
        GameHost.placeCar(9, 9, -20000, 0, 0);
        // A pickup is taken once its cell's bonus type drops to 0.
        GameHost.waitUntil(() -> StageRenderer.bonusTypes[9][9] == 0);
        // Full, less what the car has burnt since.
        assertTrue(RallyScreen.fuelLeft > 5300000 && RallyScreen.fuelLeft <= 5333333);

        // Repair adds two to each part, up to five.
        RallyScreen.partStates = new byte[] {1, 4, 5, 2};
        GameHost.placeCar(5, 8, -20000, 0, 0);
        GameHost.waitUntil(() -> StageRenderer.bonusTypes[8][5] == 0);
        assertArrayEquals(new byte[] {3, 5, 5, 4}, RallyScreen.partStates);
    }
}
