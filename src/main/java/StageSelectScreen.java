import javax.microedition.lcdui.Graphics;

// Track select screen
public final class StageSelectScreen extends Screen {
	public static final String[] stageNames = {"", "", "", "", "", ""};
	public static final String[][] stageInfo = {{"", "Coast"}, {"", "Coast"}, {"", "Desert"}, {"", "Desert"}, {"", "Forest"}, {"", "Forest"}};
	public static final byte[] markerSprites = {56, 57, 58, 59};
	public static byte selectedStage = 0;
	public static final byte[][] markerPositions = {};
	public static final byte[][] blinkPatterns = {};

	public StageSelectScreen(int stage) {
		selectedStage = (byte)(stage == -1 ? Game.saveVersion : stage);
	}

	public final void paint(Graphics gfx) {
		Renderer.drawSprite(38, 0, 0);
		Renderer.drawSprite(381, 0, 52);
		Renderer.drawSprite(382, 0, 104);
		Renderer.drawSprite(383, 0, 156);
		for (int m = 0; m < 4; m++) {
			if (Race.checkpointStates[m] < blinkPatterns.length && ((MainCanvas.unpausedFrames %
				blinkPatterns[Race.checkpointStates[m]][0])) <
				blinkPatterns[Race.checkpointStates[m]][1]) {
				Renderer.drawSprite(markerSprites[m], markerPositions[m][0], markerPositions[m][1]);
			}
		}
		for (int m = 0; m < Game.saveVersion + 1; m++) {
			gfx.setColor(m == selectedStage ? 32912 + (MainCanvas.unpausedFrames & 7) * 2570 : 28800);
			gfx.fillRect(15, 97 + m * 18, 50, 15);
			gfx.setColor(m == selectedStage ? 57599 + (MainCanvas.unpausedFrames & 7) * 983040 : 61695);
			gfx.drawRect(15, 97 + m * 18, 49, 14);
			Renderer.drawText(gfx, stageNames[m], 40, 97 + m * 18 + 3, true);
		}
		gfx.setColor(16777215);
		gfx.drawRect(79, 119, 81, 79);
		for (int m = 0; m < 7; m++) {
			gfx.setColor(m == 0 ? 37024 : 12352 + (m & 1) * 8240);
			gfx.fillRect(80 - (m == 0 ? 1 : 0), 101 + m * 13 + (m == 0 ? 0 : 6), 80 + (m == 0 ?
				2 : 0), 13);
		}
		Renderer.drawText(gfx, "Stage Info", 120, 103, true);
		Renderer.drawText(gfx, "Distance", 120, 122, true);
		Renderer.drawText(gfx, stageInfo[selectedStage][0], 120, 135, true);
		Renderer.drawText(gfx, "Checkpoints", 120, 148, true);
		Renderer.drawText(gfx, "9", 120, 161, true);
		Renderer.drawText(gfx, "Climate", 120, 174, true);
		Renderer.drawText(gfx, stageInfo[selectedStage][1], 120, 187, true);
	}

	public final void handleInput() {
		if (Game.consumeSoftKey(1)) {
			Game.playSound0();
			MainCanvas.enqueue(new MenuScreen());
			return;
		}
		if (Game.consumeSoftKey(0) || Game.isActionPressed(8, false)) {
			Level.trackIndex = selectedStage;
			for (int m = 0; m < 4; m++) {
				Race.checkpointStates[m] = Game.settings[Level.trackIndex][2][m];
				Race.checkpointStates[m] = (byte)Math.min(5, Race.checkpointStates[m] + 2);
			}
			Game.playSound0();
			MainCanvas.enqueue(new GameScreen());
			return;
		}
		if (Game.isActionPressed(5, true) || Game.isActionPressed(6, true) || Game.isKeyPressed('6', true) || Game.isKeyPressed('8', true)) {
			selectedStage = (byte)((selectedStage + 1) % (Game.saveVersion + 1));
			Level.trackIndex = selectedStage;
			for (int m = 0; m < 4; m++) {
				Race.checkpointStates[m] = Game.settings[Level.trackIndex][2][m];
				Race.checkpointStates[m] = (byte)Math.min(5, Race.checkpointStates[m] + 2);
			}
		} else if (Game.isActionPressed(2, true) || Game.isActionPressed(1, true) ||
			Game.isKeyPressed('2', true) || Game.isKeyPressed('4', true)) {
			selectedStage--;
			if (selectedStage < 0) {
				selectedStage = Game.saveVersion;
			}
			Level.trackIndex = selectedStage;
			for (int m = 0; m < 4; m++) {
				Race.checkpointStates[m] = Game.settings[Level.trackIndex][2][m];
				Race.checkpointStates[m] = (byte)Math.min(5, Race.checkpointStates[m] + 2);
			}
		}
	}

	public final void loadContent() {
		Renderer.loadImages(new byte[]{});
		Race.fuelLeft = 5333333L;
		Level.trackIndex = selectedStage;
		for (int m = 0; m < 4; m++) {
			Race.checkpointStates[m] = Game.settings[Level.trackIndex][2][m];
			Race.checkpointStates[m] = (byte)Math.min(5, Race.checkpointStates[m] + 2);
		}
	}
}
