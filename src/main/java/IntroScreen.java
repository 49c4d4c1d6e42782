/*
 * Runs the startup sequence in two stages, with update, handleInput and paint all switching on the
 * shared intro flag. The first stage shows a sound prompt with a countdown: a soft key or the
 * timeout sets GameCanvas.soundEnabled, and introPhase then runs on to 10 as a confirmation blink.
 * The second stage steps through the rows of frameTimes, fading each full-screen image in from one
 * grey and out to another, timed by elapsed milliseconds since frameStart. After the last row, a
 * MenuScreen is queued.
 */
import javax.microedition.lcdui.Graphics;

// Intro/startup screen
public final class IntroScreen extends GameState {
	// Sets a grey level interpolated from 'from' to 'to' as elapsed runs from start to end
	static final void setGrey(Graphics gfx, int from, int to, int start, int end) {
		// Integer linear interpolation: with from=0, to=255, start=0, end=500 and elapsed=250, the
		// result is 0+255*250/500=127.
		from += (to - from) * (IntroScreen.elapsed - start) / (end - start);
		gfx.setColor(from, from, from);
	}

	/**
	 * Each row holds a sprite index, then three grey levels (start, shown, end), then four times
	 * in ms: fade-in end, hold end, fade-out end, and the time the row is left.
	 */
	public static final char[][] frameTimes = new char[][] {{22, 0, 255, 0, 500, 2500, 3000, 3200}, {23, 0, 255, 0, 500, 2500, 3000, 3200}};
	/**
	 * True while the sound prompt stage runs; update clears it when introPhase passes 10.
	 */
	public static boolean intro = true;
	public static byte frameIndex;
	public static int introTicks;
	public static int introPhase;
	public static long frameStart;
	/**
	 * Milliseconds since frameStart, stored as a char, so it stays in 0..65535.
	 */
	public static char elapsed = 0;

	public final void paint(Graphics gfx) {
		if (intro) {
			SpriteRenderer.fillBackground(0);
			// Phase 0 waits for a sound choice and shows the countdown and two soft-key labels.
			if (introPhase < 1) {
				gfx.setColor(20, 20, 255);
				gfx.fillRect(0, 208 - SpriteRenderer.glyphHeight - 3, 58, SpriteRenderer.glyphHeight + 3);
				gfx.fillRect(118, 208 - SpriteRenderer.glyphHeight - 3, 58, SpriteRenderer.glyphHeight + 3);
				// Draws stair-stepped triangles that join the two soft-key bars to the centre gap.
				for (int m = 0; m < SpriteRenderer.glyphHeight + 3; m++) {
					gfx.fillRect(58, 208 - SpriteRenderer.glyphHeight - 3 + m, 1 + m, 1);
					gfx.fillRect(118 - (1 + m), 208 - SpriteRenderer.glyphHeight - 3 + m, 1 + m, 1);
				}
				gfx.setColor(240, 240, 0);
				// The countdown runs from 9 at introTicks=0 down to 1 at introTicks=79.
				String s = String.valueOf((80 - introTicks) / 10 + 1);
				SpriteRenderer.drawText(gfx, GameCanvas.textStrings[0], 88, 104 - SpriteRenderer.glyphHeight - 1, true);
				SpriteRenderer.drawText(gfx, s, 88, 109, true);
				SpriteRenderer.drawText(gfx, GameCanvas.textStrings[1], 35, 208 - SpriteRenderer.glyphHeight - 1, true);
				SpriteRenderer.drawText(gfx, GameCanvas.textStrings[2], 141, 208 - SpriteRenderer.glyphHeight - 1, true);
				return;
			}
			gfx.setColor(255, 255, 0);
			if (GameCanvas.soundEnabled) {
				// With sound on, the text alternates between red and yellow every two frames.
				if ((RenderThread.unpausedFrames % 4) < 2) {
					gfx.setColor(255, 0, 0);
				}
			} else if (introPhase > 6) {
				// With sound off, phases 7 to 10 darken the yellow by 50 per phase.
				gfx.setColor(255 - (introPhase - 6) * 50, 255 - (introPhase - 6) * 50, 0);
			}
			// Draws on even frames only, so the confirmation text blinks.
			if ((RenderThread.unpausedFrames & 1) == 0) {
				if (GameCanvas.soundEnabled) {
					SpriteRenderer.drawText(gfx, GameCanvas.textStrings[4], 88, 100, true);
				} else {
					SpriteRenderer.drawText(gfx, GameCanvas.textStrings[5], 88, 100, true);
				}
			}
			return;
		}
		char[] frame = frameTimes[frameIndex];
		// Later time thresholds are checked first, so one branch covers each time window.
		if (elapsed >= frame[6]) {
			char val = frame[3];
			SpriteRenderer.fillBackground(val + ((val << 16) + (val << 8)));
			return;
		}
		if (elapsed >= frame[5]) {
			setGrey(gfx, frame[2], frame[3], frame[5], frame[6]);
			gfx.fillRect(0, 0, 176, 208);
			return;
		}
		if (elapsed >= frame[4]) {
			char val = frame[2];
			SpriteRenderer.fillBackground(val + ((val << 16) + (val << 8)));
			SpriteRenderer.graphics.drawImage(SpriteRenderer.images[SpriteRenderer.spriteData[frame[0]][0]], 88, 104, Graphics.HCENTER | Graphics.VCENTER);
			return;
		}
		setGrey(gfx, frame[1], frame[2], 0, frame[4]);
		gfx.fillRect(0, 0, 176, 208);
	}

	public final void handleInput() {
		if (intro) {
			// Only phase 0 accepts a choice, so a second key press does not change the sound
			// setting.
			if (GameCanvas.consumeSoftKey(1)) {
				if (introPhase == 0) {
					introPhase = 1;
					GameCanvas.soundEnabled = false;
				}
			}
			if (GameCanvas.consumeSoftKey(0)) {
				if (introPhase == 0) {
					introPhase = 1;
					GameCanvas.soundEnabled = true;
				}
			}
			return;
		}
		if (GameCanvas.keyPressedRecently(false)) {
			// A key skips a row only after its fade-in and before its own exit time.
			if (elapsed > frameTimes[frameIndex][4] && elapsed < frameTimes[frameIndex][7]) {
				frameIndex++;
				if (frameIndex >= frameTimes.length) {
					RenderThread.enqueue(new MenuScreen());
					return;
				}
				frameStart = System.currentTimeMillis();
				elapsed = (char)(System.currentTimeMillis() - frameStart);
			}
		}
	}

	public final void update() {
		if (intro) {
			if (introPhase > 0) {
				introPhase++;
			}
			if (introPhase > 10) {
				intro = false;
				SpriteRenderer.loadImages(new byte[] {60, 61});
				frameStart = System.currentTimeMillis();
				frameIndex = 0;
			}
			// The countdown only advances while no choice has been made; at 80 ticks the phase
			// starts and sound is forced off.
			if (introPhase == 0) {
				introTicks++;
			}
			if (introTicks >= 80) {
				introPhase++;
				GameCanvas.soundEnabled = false;
			}
			return;
		}
		// Refreshed every tick. Past frame[7], the next row starts with a new frameStart.
		elapsed = (char)(System.currentTimeMillis() - frameStart);
		if (elapsed > frameTimes[frameIndex][7]) {
			frameIndex++;
			if (frameIndex >= frameTimes.length) {
				RenderThread.enqueue(new MenuScreen());
				return;
			}
			frameStart = System.currentTimeMillis();
		}
	}
}
