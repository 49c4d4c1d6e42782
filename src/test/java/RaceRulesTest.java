/*
 * Tests the race-screen rules: where the HUD ranking places the player, how the clock formats
 * elapsed milliseconds, how a heading maps to one of sixteen segments, the energy drawn at a given
 * speed, and how one step of the car clamps steering, speed and position. A held host and a race
 * on track 0 are started once, and every test then writes the static fields of RaceObject,
 * RallyScreen and RaceState directly. The test order matters, because those fields are shared
 * between the tests.
 */
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

public class RaceRulesTest {
    @BeforeClass
    public static void host() {
        // startRace reads trackIndex, so the index is set first. The race start also fills the
        // time tables and rank order that the ranking test reads.
        GameHost.startHeld();
        RaceState.trackIndex = 0;
        new RaceState().startRace();
    }

    /** Where the ranking puts a player with the given time on leg stage 3 of a track. */
    static String rank(int track, int time) {
        // The ranking is driven only through static fields: the track, the stage flag, the
        // player's time and an expiry. The result is then read back from hudMessages after a draw
        // into an off-screen 176x208 image.
        RaceObject.rankTrack = track;
        RaceObject.rankFlag = 2;
        RaceObject.rankTime = time;
        // The expiry is six seconds ahead, so the ranking is still live when it is drawn. The last
        // part of the test sets it to 0 to show the expired case.
        RaceObject.rankExpiry = System.currentTimeMillis() + 6000;
        RaceObject.needsRefresh = true;
        // Clearing the banner first means that whatever sits in slot 0 afterwards can only come
        // from this draw.
        MessageBanner.clear();
        RaceObject.drawRankings(Image.createImage(176, 208).getGraphics());
        // assertSame shows that the banner holds the hudMessages array itself, so it shows these
        // exact two lines.
        assertSame(RaceObject.hudMessages, MessageBanner.messages[0]);
        return RaceObject.hudMessages[0] + "/" + RaceObject.hudMessages[1];
    }

    /**
     * Index [2][1] is the running total after the third stage, which is the stage that rankFlag 2
     * asks about.
     */
    static int time(int driver, int track) {
        return RaceState.timeTable[driver][track][2][1];
    }

    @Test
    public void rankingPlacesThePlayerAmongTheDrivers() {
        // Place 3 beats the driver the target time is set by on leg 1, and is just behind it on
        // leg 5.
        for (int track : new int[] {0, 4}) {
            // The six drivers' times are sorted, and the midpoint between the second and third
            // fastest is used. With 100 and 110, for example, 105 is beaten by exactly two
            // drivers, giving place 3.
            int[] times = new int[6];
            for (int d = 0; d < 6; d++) {
                times[d] = time(d, track);
            }
            java.util.Arrays.sort(times);
            // The gap must be strict, or the midpoint would tie with a driver and land ahead of
            // it.
            assertTrue(times[1] < times[2]);
            String hint = RaceObject.encouragements[track == 0 ? 0 : 1];
            assertEquals("We are in position 3/" + hint, rank(track, (times[1] + times[2]) / 2));
        }
        // A time equal to a driver's goes ahead of that driver.
        int fastest = RaceState.rankOrder[0][0];
        // The player given exactly the fastest driver's time on track 0 is ranked first, not
        // second.
        assertEquals("We are in position 1/We are doing well", rank(0, time(fastest, 0)));
        // Past its expiry the ranking shows nothing.
        RaceObject.rankExpiry = 0;
        MessageBanner.clear();
        RaceObject.drawRankings(Image.createImage(176, 208).getGraphics());
        assertFalse(MessageBanner.active[0]);
        assertTrue(RaceObject.needsRefresh);
    }

    @Test
    public void clockDigitsAndTheirWrap() {
        // 61000 ms is 1 minute 1 second. The milliseconds are dropped, so 59 minutes 59.999
        // seconds still reads 59:59.
        RallyScreen.updateClock(61000);
        assertEquals("01:01", new String(RallyScreen.timerText));
        RallyScreen.updateClock(59 * 60000 + 59999);
        assertEquals("59:59", new String(RallyScreen.timerText));
        // 99 minutes 5 seconds reads 00:05, so the minutes field does not show 99 here.
        RallyScreen.updateClock(99 * 60000 + 5000);
        assertEquals("00:05", new String(RallyScreen.timerText));
    }

    @Test
    public void headingSegmentsAndFuelUse() {
        // Each case pairs a heading with its expected segment. Headings 0 to 10 and 341 both give
        // 0, 11 starts segment 1, 180 is 8 and 340 is 15.
        int[][] cases = {{0, 0}, {10, 0}, {11, 1}, {180, 8}, {340, 15}, {341, 0}};
        for (int[] c : cases) {
            RallyScreen.heading = c[0];
            assertEquals(c[1], RallyScreen.instance.headingSegment());
        }
        RallyScreen.speed = 0;
        assertEquals(0, RallyScreen.instance.speedEnergy());
        // At speed 450 the energy is 7910. The same value at -450 shows that the sign of the speed
        // does not matter.
        RallyScreen.speed = 450;
        assertEquals(7910, RallyScreen.instance.speedEnergy());
        RallyScreen.speed = -450;
        assertEquals(7910, RallyScreen.instance.speedEnergy());
    }

    /**
     * One act() call runs with the steering and speed given, so each call is a single step of the
     * car.
     */
    static void step(int steer, int speed) {
        RallyScreen.steerAngle = steer;
        RallyScreen.speed = speed;
        RallyScreen.instance.act();
    }

    @Test
    public void stepClampsSteeringSpeedAndPosition() {
        RallyScreen.partStates = new byte[] {5, 0, 0, 5};
        RallyScreen.fuelLeft = 5333333;
        // In the air the steering does not centre itself, so the clamp shows whole.
        RallyScreen.jumpHeight = 50;
        // With jumpHeight above zero the car is in the air. There the steering is not recentred,
        // so +10 and -10 land exactly on turnLimits[0] and turnRanges[0].
        RallyScreen.jumpSpeed = 0;
        step(10, 0);
        assertEquals(RallyScreen.turnLimits[0], RallyScreen.steerAngle);
        step(-10, 0);
        assertEquals(RallyScreen.turnRanges[0], RallyScreen.steerAngle);
        // Back on the ground, a request of 400 is clamped to topSpeeds[0], and -400 to
        // reverseSpeeds[0].
        RallyScreen.jumpHeight = 0;
        step(0, 400);
        assertEquals(RallyScreen.topSpeeds[0], RallyScreen.speed);
        step(0, -400);
        assertEquals(RallyScreen.reverseSpeeds[0], RallyScreen.speed);

        MessageBanner.clear();
        // Both coordinates are pushed just outside the range: x to -5 and y to 4194304 + 5. The
        // step clamps them to 0 and 4194303 and puts RaceState.messages[3] on the banner.
        RallyScreen.instance.worldX = -5;
        RallyScreen.instance.worldY = 4194304 + 5;
        step(0, 0);
        assertEquals(0, RallyScreen.instance.worldX);
        assertEquals(4194303, RallyScreen.instance.worldY);
        assertSame(RaceState.messages[3], MessageBanner.messages[0]);
    }
}
