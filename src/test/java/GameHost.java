import java.util.function.BooleanSupplier;

import org.microemu.device.DeviceFactory;

import static org.junit.Assert.assertTrue;

/**
 * Starts the MIDlet headless in MicroEmulator inside the test's JVM and drives it with the key
 * codes a player's keys send.
 */
final class GameHost {
    /**
     * Key codes the canvas receives for the two soft keys, the four arrows and fire; every test
     * drives the game through these alone.
     */
    static final int SOFT0 = -6, SOFT1 = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;
    /**
     * World units per map cell; 16 cells make the 4194304-unit map, so the centre of column 2 is 2
     * * 262144 + 131072 = 655360.
     */
    static final int CELL = 262144;

    /**
     * Starts the emulator on its own thread, leaving the test thread free to drive it. Returns
     * only once both the device and the game's canvas exist.
     */
    static void start() {
        new Thread(() -> org.microemu.app.Headless.main(
                new String[] {"--usesystemclassloader", "CarlosSainz"})).start();
        waitUntil(() -> DeviceFactory.getDevice() != null);
        waitUntil(() -> GameCanvas.instance != null);
    }

    /** Starts the MIDlet and holds its intro still, so that a test may call the game's parts. */
    static void startHeld() {
        start();
        waitFor(IntroScreen.class);
        // Stops the render thread and waits until it has stopped, so no frame runs while a test
        // changes the game's static fields.
        RenderThread.pauseRequested = true;
        waitUntil(() -> RenderThread.paused);
    }

    /** Answers the sound question with the given soft key and skips both logos. */
    static void toMenu(int soundKey) {
        start();
        waitFor(IntroScreen.class);
        press(soundKey);
        for (int frame = 0; frame < 2; frame++) {
            // A copy of the counter, since the lambda can capture only an effectively final local.
            final int index = frame;
            // Presses only once logo number index has been up past 600, so each press skips its
            // own logo.
            waitUntil(() -> !IntroScreen.intro && IntroScreen.frameIndex == index && IntroScreen.elapsed > 600);
            press(FIRE);
        }
        waitFor(MenuScreen.class);
    }

    /** Picks a menu row, which opens the given screen. */
    static void choose(int row, Class<?> screen) {
        waitFor(MenuScreen.class);
        // The row must be one the menu has. This loop has no time limit of its own.
        while (GameCanvas.selectedRow != row) {
            press(DOWN);
        }
        press(FIRE);
        waitFor(screen);
    }

    /** Presses a key once the help and credits screens take the next one, a quarter second on. */
    static void pageKey(int code) {
        // Waits 300, just past the quarter second before these screens take a key.
        sleep(300);
        press(code);
    }

    /** Opens the race on the leg the leg select opens on, from the menu's Start row. */
    static void toRaceScreen() {
        press(FIRE);
        waitFor(StageSelectScreen.class);
        press(FIRE);
        waitFor(BoardScreen.class);
        press(FIRE);
        waitFor(RaceScreen.class);
    }

    /** Opens the race and waits out the countdown, until the race clock runs. */
    static void toRace() {
        toRaceScreen();
        waitUntil(() -> RaceScreen.started);
    }

    /** Sets up a moment of the race while the render thread is held still. */
    static void paused(Runnable setUp) {
        RenderThread.pauseRequested = true;
        waitUntil(() -> RenderThread.paused);
        // setUp runs only while the thread is stopped. The wait after resuming ensures frames run
        // again before the caller goes on.
        setUp.run();
        RenderThread.pauseRequested = false;
        waitUntil(() -> !RenderThread.paused);
    }

    /** Takes the scenery off the map, so that nothing stands in the car's way. */
    static void clearScenery() {
        paused(() -> {
            for (byte[] row : StageRenderer.objectCounts) {
                java.util.Arrays.fill(row, (byte) 0);
            }
            java.util.Arrays.fill(StageRenderer.cellObjectCount, (byte) 0);
            MessageBanner.clear();
        });
    }

    /**
     * Unlike press, does not wait for the screen to take keys, and leaves the key down until
     * release.
     */
    static void hold(int code) {
        GameCanvas.instance.keyPressed(code);
    }

    static void release(int code) {
        GameCanvas.instance.keyReleased(code);
    }

    /** Stops the car at a cell's centre, moved by dx and dy, heading as given. */
    static void placeCar(int col, int row, int dx, int dy, int heading) {
        paused(() -> {
            MessageBanner.clear();
            RallyScreen.instance.worldX = col * CELL + CELL / 2 + dx;
            RallyScreen.instance.worldY = row * CELL + CELL / 2 + dy;
            RallyScreen.heading = heading;
            RallyScreen.steeringChanged = true;
            RallyScreen.speed = 0;
            RallyScreen.jumpHeight = 0;
            RallyScreen.jumpSpeed = 0;
        });
    }

    static void waitUntil(BooleanSupplier condition) {
        // Polls every 10 ms and fails the test once 30 seconds pass.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            sleep(10);
        }
    }

    /** Waits for the screen of the given class to be up and to take keys. */
    static void waitFor(Class<?> screen) {
        // pendingFlush is set once the queued screen switch is done and the screen takes keys.
        waitUntil(() -> screen.isInstance(RenderThread.current) && RenderThread.pendingFlush);
    }

    static void press(int code) {
        waitUntil(() -> RenderThread.pendingFlush);
        GameCanvas.instance.keyPressed(code);
        GameCanvas.instance.keyReleased(code);
    }

    /** The colours of a row of the device's screen, as 0xRRGGBB, once the next frames are painted. */
    static int[] row(int y) {
        // Gives the next frames time to paint. The display is 176 pixels wide.
        sleep(300);
        int[] rgb = new int[176];
        DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage().getRGB(rgb, 0, 176, 0, y, 176, 1);
        for (int x = 0; x < rgb.length; x++) {
            // Drops the alpha byte so the colours compare as 0xRRGGBB.
            rgb[x] &= 0xFFFFFF;
        }
        return rgb;
    }

    /** The colour of a placeholder image, which is one colour all over. */
    static int rgb(javax.microedition.lcdui.Image image) {
        int[] rgb = new int[1];
        // Reads only the top-left pixel.
        image.getRGB(rgb, 0, 1, 0, 0, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    static int pixel(int x, int y) {
        return row(y)[x];
    }

    /** Whether a row of the screen shows the colour within three seconds; a busy machine paints late. */
    static boolean shows(int y, int colour) {
        long end = System.currentTimeMillis() + 3000;
        // Each pass takes at least 300 ms because of row's sleep.
        do {
            for (int c : row(y)) {
                if (c == colour) {
                    return true;
                }
            }
        } while (System.currentTimeMillis() < end);
        return false;
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Rethrown unchecked so the helpers need no throws clause.
            throw new RuntimeException(e);
        }
    }
}
