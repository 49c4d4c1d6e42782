import org.junit.Test;

import static org.junit.Assert.*;

public class PauseTest {
    @Test
    public void pauseMapHideAndQuit() {
        GameHost.toMenu(GameHost.SOFT1);
        GameHost.toRace();

        // SOFT1 during the race pauses it.
        GameHost.press(GameHost.SOFT1);
        GameHost.waitUntil(() -> RenderThread.paused);
        long clock = RallyScreen.clockStart;
        // The pause panel, black, with GAME PAUSED in it.
        assertEquals(0, GameHost.pixel(25, 90));
        assertTrue(GameHost.shows(99, 0xE6E6E6));
        GameHost.sleep(1000);
        GameHost.press(GameHost.SOFT1);
        GameHost.waitUntil(() -> !RenderThread.paused);
        // The time spent paused is left off the race clock.
        assertTrue(RallyScreen.clockStart - clock >= 1000);

        // SOFT0 pauses on the map and asks whether to leave.
        GameHost.press(GameHost.SOFT0);
        GameHost.waitUntil(() -> RenderThread.paused);
        assertTrue(RaceScreen.confirmingExit);
        // The leg's map, with the car's marker square on it.
        int x = 8 + RallyScreen.instance.worldX * 160 / 4194304;
        int y = 22 + RallyScreen.instance.worldY * 160 / 4194304;
        boolean marker = false;
        for (int i = 0; i < 5 && !marker; i++) {
            int c = GameHost.pixel(x - 2, y + 2);
            // The marker blinks between these two colours, so up to five frames are tried.
            marker = c == 0x4040FF || c == 0xFFFFFF;
        }
        assertTrue(marker);
        // FIRE declines leaving, closes the map and resumes.
        GameHost.press(GameHost.FIRE);
        GameHost.waitUntil(() -> !RenderThread.paused && !RaceScreen.confirmingExit);

        // Hiding the MIDlet asks for the pause; soft key 0 then leaves for the menu.
        GameCanvas.instance.hideNotify();
        assertTrue(RenderThread.pauseRequested);
        GameHost.waitUntil(() -> RenderThread.paused);
        GameHost.press(GameHost.SOFT0);
        GameHost.waitFor(MenuScreen.class);
    }
}
