import org.junit.Test;

import static org.junit.Assert.*;

public class LosingTest {
    /**
     * Runs the cause with the render thread held and the banner cleared, so the losing message is
     * the first to show in messages[0].
     */
    static void loseWith(Runnable cause, String[] message) {
        GameHost.toRace();
        GameHost.paused(() -> {
            MessageBanner.clear();
            cause.run();
        });
        GameHost.waitUntil(() -> RaceScreen.raceOver);
        assertFalse(RaceScreen.finished);
        assertSame(message, MessageBanner.messages[0]);
        GameHost.waitFor(ResultScreen.class);
        assertFalse(ResultScreen.won);
        // A key, once the result has been up a moment, returns to the menu.
        GameHost.waitUntil(() -> ResultScreen.frameCount > ResultScreen.delayFrames);
        GameHost.press(GameHost.FIRE);
        GameHost.waitFor(MenuScreen.class);
    }

    @Test
    public void noFuelWreckedCarOrTimeUpLoseTheLeg() {
        GameHost.toMenu(GameHost.SOFT1);
        // Losing by empty tank, by all four parts at zero, and by time, each ends a race that has
        // not reached the finish.
        loseWith(() -> RallyScreen.fuelLeft = 0, RaceState.messages[1]);
        loseWith(() -> java.util.Arrays.fill(RallyScreen.partStates, (byte) 0), RaceState.messages[2]);
        // Moving clockStart back by the target time plus one second puts the elapsed time past the
        // target.
        loseWith(() -> RallyScreen.clockStart -= RaceState.targetTime + 1000, RaceState.messages[0]);
    }
}
