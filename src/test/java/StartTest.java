import org.junit.Test;

import static org.junit.Assert.*;

public class StartTest {
    @Test
    public void introAsksAboutSoundThenShowsLogosThenMenu() {
        GameHost.start();
        GameHost.waitFor(IntroScreen.class);
        assertTrue(IntroScreen.intro);
        GameHost.press(GameHost.SOFT1);
        assertFalse(GameCanvas.soundEnabled);
        GameHost.waitUntil(() -> !IntroScreen.intro);
        assertEquals(0, IntroScreen.frameIndex);
    }
}
