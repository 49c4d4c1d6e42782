/*
 * Shows the rally legs unlocked so far, details for the selected leg, and blinking markers driven
 * by RallyScreen.partStates. Every change of selection, and load, copies the chosen leg's part
 * values from GameCanvas.settings into partStates. Each copied value is raised by 2 and capped at
 * 5. Soft key 1 returns to the menu. Soft key 0 or FIRE keeps the leg as RaceState.trackIndex and
 * opens a BoardScreen.
 */
import javax.microedition.lcdui.Graphics;

// Track select screen
public final class StageSelectScreen extends GameState {
	public static final String[] stageNames = {"LEG 1", "LEG 2", "LEG 3", "LEG 4", "LEG 5", "LEG 6"};
	public static final String[][] stageInfo = {{"62 km", "Coast"}, {"61 km", "Coast"}, {"61 km", "Desert"}, {"60 km", "Desert"}, {"60 km", "Forest"}, {"60 km", "Forest"}};
	/**
	 * The four marker arrays are matched by index: sprite, position and the partStates entry that
	 * controls its blink.
	 */
	public static final byte[] markerSprites = {56, 57, 58, 59};
	public static byte selectedStage = 0;
	public static final byte[][] markerPositions = {{10, 10}, {30, 10}, {100, 8}, {60, 60}};
	/**
	 * Each pair is a period and an on-length in frames: state 1 uses {4,2}, so the marker shows
	 * when frames%4 is below 2, half the time.
	 */
	public static final byte[][] blinkPatterns = {{2, 1}, {4, 2}, {6, 3}, {8, 4}, {10, 5}};

	public StageSelectScreen(int stage) {
		// Passing -1 starts on the furthest leg unlocked.
		selectedStage = (byte)(stage == -1 ? GameCanvas.furthestLeg : stage);
	}

	public final void paint(Graphics gfx) {
		SpriteRenderer.drawSprite(38, 0, 0);
		SpriteRenderer.drawSprite(381, 0, 52);
		SpriteRenderer.drawSprite(382, 0, 104);
		SpriteRenderer.drawSprite(383, 0, 156);
		for (int m = 0; m < 4; m++) {
			// A state of 5 or more has no pattern, so that marker is not drawn.
			if (RallyScreen.partStates[m] < blinkPatterns.length && ((RenderThread.unpausedFrames %
				blinkPatterns[RallyScreen.partStates[m]][0])) <
				blinkPatterns[RallyScreen.partStates[m]][1]) {
				SpriteRenderer.drawSprite(markerSprites[m], markerPositions[m][0], markerPositions[m][1]);
			}
		}
		// One 18-pixel row per unlocked leg. The selected row's colours change with frames&7, so
		// it pulses through eight steps.
		for (int m = 0; m < GameCanvas.furthestLeg + 1; m++) {
			gfx.setColor(m == selectedStage ? 32912 + (RenderThread.unpausedFrames & 7) * 2570 : 28800);
			gfx.fillRect(15, 97 + m * 18, 50, 15);
			gfx.setColor(m == selectedStage ? 57599 + (RenderThread.unpausedFrames & 7) * 983040 : 61695);
			gfx.drawRect(15, 97 + m * 18, 49, 14);
			SpriteRenderer.drawText(gfx, stageNames[m], 40, 97 + m * 18 + 3, true);
		}
		gfx.setColor(16777215);
		gfx.drawRect(79, 119, 81, 79);
		// Seven 13-pixel bands. Band 0 is the header, one pixel wider on each side. The rest sit 6
		// pixels lower and alternate shading by m&1.
		for (int m = 0; m < 7; m++) {
			gfx.setColor(m == 0 ? 37024 : 12352 + (m & 1) * 8240);
			gfx.fillRect(80 - (m == 0 ? 1 : 0), 101 + m * 13 + (m == 0 ? 0 : 6), 80 + (m == 0 ?
				2 : 0), 13);
		}
		SpriteRenderer.drawText(gfx, "Stage Info", 120, 103, true);
		SpriteRenderer.drawText(gfx, "Distance", 120, 122, true);
		SpriteRenderer.drawText(gfx, stageInfo[selectedStage][0], 120, 135, true);
		SpriteRenderer.drawText(gfx, "Checkpoints", 120, 148, true);
		SpriteRenderer.drawText(gfx, "9", 120, 161, true);
		SpriteRenderer.drawText(gfx, "Climate", 120, 174, true);
		SpriteRenderer.drawText(gfx, stageInfo[selectedStage][1], 120, 187, true);
	}

	public final void handleInput() {
		if (GameCanvas.consumeSoftKey(1)) {
			GameCanvas.playAccept();
			RenderThread.enqueue(new MenuScreen());
			return;
		}
		if (GameCanvas.consumeSoftKey(0) || GameCanvas.isActionPressed(GameCanvas.FIRE, false)) {
			RaceState.trackIndex = selectedStage;
			for (int m = 0; m < 4; m++) {
				// Copies this leg's part values from settings, then raises each by 2, capped at 5;
				// a stored 4 becomes 5 and is then not drawn.
				RallyScreen.partStates[m] = GameCanvas.settings[RaceState.trackIndex][2][m];
				RallyScreen.partStates[m] = (byte)Math.min(5, RallyScreen.partStates[m] + 2);
			}
			GameCanvas.playAccept();
			RenderThread.enqueue(new BoardScreen());
			return;
		}
		if (GameCanvas.isActionPressed(GameCanvas.RIGHT, true) || GameCanvas.isActionPressed(GameCanvas.DOWN, true) || GameCanvas.isKeyPressed('6', true) || GameCanvas.isKeyPressed('8', true)) {
			// Wraps forward: from the furthest leg it returns to leg 0.
			selectedStage = (byte)((selectedStage + 1) % (GameCanvas.furthestLeg + 1));
			RaceState.trackIndex = selectedStage;
			for (int m = 0; m < 4; m++) {
				RallyScreen.partStates[m] = GameCanvas.settings[RaceState.trackIndex][2][m];
				RallyScreen.partStates[m] = (byte)Math.min(5, RallyScreen.partStates[m] + 2);
			}
		} else if (GameCanvas.isActionPressed(GameCanvas.LEFT, true) || GameCanvas.isActionPressed(GameCanvas.UP, true) ||
			GameCanvas.isKeyPressed('2', true) || GameCanvas.isKeyPressed('4', true)) {
			selectedStage--;
			// Wraps backward from leg 0 to the furthest unlocked leg.
			if (selectedStage < 0) {
				selectedStage = GameCanvas.furthestLeg;
			}
			RaceState.trackIndex = selectedStage;
			for (int m = 0; m < 4; m++) {
				RallyScreen.partStates[m] = GameCanvas.settings[RaceState.trackIndex][2][m];
				RallyScreen.partStates[m] = (byte)Math.min(5, RallyScreen.partStates[m] + 2);
			}
		}
	}

	public final void load() {
		SpriteRenderer.loadImages(new byte[]{55, 78, 79, 80, 64});
		// Resets fuelLeft and refreshes partStates for the leg selected on entry.
		RallyScreen.fuelLeft = 5333333L;
		RaceState.trackIndex = selectedStage;
		for (int m = 0; m < 4; m++) {
			RallyScreen.partStates[m] = GameCanvas.settings[RaceState.trackIndex][2][m];
			RallyScreen.partStates[m] = (byte)Math.min(5, RallyScreen.partStates[m] + 2);
		}
	}
}
