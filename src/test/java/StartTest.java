import org.junit.Test;

import static org.junit.Assert.*;

public class StartTest {
    @Test
    public void introAsksAboutSoundThenLogosThenMenu() {
        GameHost.start();
        GameHost.waitFor(IntroScreen.class);
        assertTrue(IntroScreen.intro);
        // The question's text, in the font's colour, above the countdown.
        assertEquals(0xE6E6E6, GameHost.pixel(88, 95));
        // SOFT1 answers no to sound.
        GameHost.press(GameHost.SOFT1);
        assertFalse(GameCanvas.soundEnabled);
        GameHost.waitUntil(() -> !IntroScreen.intro);
        assertEquals(0, IntroScreen.frameIndex);
        // The first logo is shown whole, centred, then a key skips it well before its end.
        GameHost.waitUntil(() -> IntroScreen.elapsed > 600);
        assertEquals(GameHost.pixel(88, 104), GameHost.rgb(SpriteRenderer.images[60]));
        // After about 600 ms, FIRE skips straight to the second logo.
        GameHost.press(GameHost.FIRE);
        assertEquals(1, IntroScreen.frameIndex);
        // The second logo runs to its end by itself, then the menu follows.
        long shown = System.currentTimeMillis();
        GameHost.waitFor(MenuScreen.class);
        // With no key pressed, the second logo stays for more than 2500 ms.
        assertTrue(System.currentTimeMillis() - shown > 2500);
    }
}
