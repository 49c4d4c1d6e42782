import org.junit.Test;

import static org.junit.Assert.*;

public class RenderThreadRulesTest {
    @Test
    public void queuedScreensAreLoadedInTurnAndOnlyTheLastStays() {
        GameHost.startHeld();
        // Holding the lock makes both screens queue before the render thread takes either.
        synchronized (RenderThread.lock) {
            RenderThread.enqueue(new CreditsHelpScreen(false));
            // Queuing clears pendingFlush until the queue is flushed.
            assertFalse(RenderThread.pendingFlush);
            RenderThread.enqueue(new MenuScreen());
            assertEquals(2, RenderThread.queueSize);
        }
        GameHost.waitFor(MenuScreen.class);
        assertEquals(0, RenderThread.queueSize);
        // Help was loaded, then released by the menu that followed it, which was loaded.
        assertNull(CreditsHelpScreen.helpLines);
        assertSame(MenuScreen.menuLabels, GameCanvas.menuItems);
        // An empty queue switches nothing.
        GameState menu = RenderThread.current;
        RenderThread.flushQueue();
        assertSame(menu, RenderThread.current);
        // Flushing sets pendingFlush even when the queue is empty.
        assertTrue(RenderThread.pendingFlush);
    }
}
