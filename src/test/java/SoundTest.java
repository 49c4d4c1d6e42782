import org.junit.Test;

import static org.junit.Assert.*;

public class SoundTest {
    @Test
    public void soundPlaysOnlyWhenOn() {
        GameHost.toMenu(GameHost.SOFT0);
        assertTrue(GameCanvas.soundEnabled);
        GameHost.press(GameHost.DOWN);
        // DOWN then RIGHT turns sound off. UP then LEFT turns it back on below.
        GameHost.press(GameHost.RIGHT);
        assertFalse(GameCanvas.soundEnabled);
        // With sound off, opening help plays nothing.
        GameHost.press(GameHost.DOWN);
        GameHost.press(GameHost.FIRE);
        GameHost.waitFor(CreditsHelpScreen.class);
        assertFalse(GameCanvas.soundBusy);
        assertNull(GameCanvas.sfxSound);
        GameHost.press(GameHost.SOFT1);

        // Turning it on plays the accept sound through the device's Sound, which frees the flag.
        GameHost.waitFor(MenuScreen.class);
        GameHost.press(GameHost.UP);
        GameHost.press(GameHost.LEFT);
        assertTrue(GameCanvas.soundEnabled);
        // sfxSound may be set after the flag flips, so this waits for it rather than asserting.
        GameHost.waitUntil(() -> GameCanvas.sfxSound != null);
        GameHost.waitUntil(() -> !GameCanvas.soundBusy);
        // The stub's play ends at once, so the clip reads as stopped.
        assertEquals(com.nokia.mid.sound.Sound.SOUND_STOPPED, GameCanvas.sfxSound.getState());
    }
}
