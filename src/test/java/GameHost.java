import java.util.function.BooleanSupplier;

import org.microemu.device.DeviceFactory;

import static org.junit.Assert.assertTrue;

/**
 * Starts the MIDlet headless in MicroEmulator inside the test's JVM and drives it with the key
 * codes a player's keys send.
 */
final class GameHost {
    static final int SOFT0 = -6, SOFT1 = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

    static void start() {
        new Thread(() -> org.microemu.app.Headless.main(
                new String[] {"--usesystemclassloader", "CarlosSainz"})).start();
        waitUntil(() -> DeviceFactory.getDevice() != null);
        waitUntil(() -> GameCanvas.instance != null);
    }

    static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            sleep(20);
        }
    }

    /** Waits for the screen of the given class to be up and to take keys. */
    static void waitFor(Class<?> screen) {
        waitUntil(() -> screen.isInstance(RenderThread.current) && RenderThread.pendingFlush);
    }

    static void press(int code) {
        waitUntil(() -> RenderThread.pendingFlush);
        GameCanvas.instance.keyPressed(code);
        GameCanvas.instance.keyReleased(code);
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
