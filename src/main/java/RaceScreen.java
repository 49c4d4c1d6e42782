/*
 * Runs the race phase: load loads the images the current track needs, clears banners and starts a
 * fresh RaceState with go three seconds away. Each update steps the race, ticks banners and, 1.4 s
 * after go, starts the race clock. paint shows the countdown and banners or a pause overlay, and
 * handleInput maps soft keys to pause, resume and exit while setting driving flags that
 * releaseKeys clears.
 */
import javax.microedition.lcdui.Graphics;

public final class RaceScreen extends GameState {
    static final String[] introMessages = {"Good luck on your first race"};
    public static boolean confirmingExit;
    public static boolean raceOver;
    public static boolean active;
    public static boolean started;
    public static boolean finished;
    public static long endedAt;
    static long goTime;

    /**
     * Moves active banner deadlines and the race clock start forward by the time spent paused, so
     * a pause neither expires banners nor counts as race time; a pauseStart of 0 skips the shift.
     */
    public final void resume() {
        if (RenderThread.pauseStart != 0) {
            for (int i = 0; i < 3; i++) {
                if (MessageBanner.active[i]) {
                    MessageBanner.deadlines[i] = MessageBanner.deadlines[i] + (System.currentTimeMillis() - RenderThread.pauseStart);
                }
            }
            RallyScreen.clockStart += System.currentTimeMillis() - RenderThread.pauseStart;
        }
        RenderThread.pauseRequested = false;
    }

    public final void release() {
        active = false;
    }

    public final void paint(Graphics g) {
        if (!RenderThread.paused) {
            if (RaceState.instance != null) {
                RaceState.render(g);
            }
            if (goTime > System.currentTimeMillis()) {
                // goTime is load time plus 3000, so 2500 ms left shows 2 + 1 = 3 and 300 ms shows
                // 1.
                if (goTime - System.currentTimeMillis() < 4000) {
                    SpriteRenderer.drawText(g, String.valueOf((goTime - System.currentTimeMillis()) / 1000 + 1), 88, 87, true);
                }
            } else if (goTime + 1400 > System.currentTimeMillis() && RenderThread.unpausedFrames % 2 == 0) {
                SpriteRenderer.drawText(g, "GO !!", 88, 87, true);
            }
            MessageBanner.paint(g);
        } else if (confirmingExit) {
            BoardScreen.drawBoard(g, true);
            GameState.setRenderingEnabled(false);
        } else if (RenderThread.paused) {
            // The overlay is a central panel plus two bottom tabs under YES and NO, whose inner
            // edges are stairs of one-pixel rows widening by one pixel per step.
            g.setColor(0, 0, 0);
            g.fillRect(22, 84, 132, SpriteRenderer.glyphHeight + 54);
            g.fillRect(0, 208 - SpriteRenderer.glyphHeight - 4, 58, SpriteRenderer.glyphHeight + 4);
            g.fillRect(118, 208 - SpriteRenderer.glyphHeight - 4, 58, SpriteRenderer.glyphHeight + 4);
            for (int i = 0; i < SpriteRenderer.glyphHeight + 4; i++) {
                g.fillRect(58, 208 - SpriteRenderer.glyphHeight - 4 + i, i + 1, 1);
                g.fillRect(118 - (i + 1), 208 - SpriteRenderer.glyphHeight - 4 + i, i + 1, 1);
            }
            g.setColor(255, 255, 0);
            SpriteRenderer.drawText(g, "YES", 35, 208 - SpriteRenderer.glyphHeight - 1, true);
            SpriteRenderer.drawText(g, "NO", 141, 208 - SpriteRenderer.glyphHeight - 1, true);
            SpriteRenderer.drawText(g, "GAME PAUSED!", 88, 99, true);
            if (RenderThread.pausedFrames % 16 < 10) {
                SpriteRenderer.drawText(g, "Exit?", 88, 123, true);
            }
        }
    }

    public final void handleInput() {
        // Input is ignored through the countdown and GO flash, until update sets started.
        if (!started) {
            return;
        }
        if (GameCanvas.consumeSoftKey(1)) {
            if (!confirmingExit) {
                if (!RenderThread.paused) {
                    GameCanvas.playAccept();
                    RenderThread.pauseRequested = true;
                } else {
                    GameCanvas.playAccept();
                    resume();
                }
            }
        } else if ((confirmingExit && GameCanvas.consumeSoftKey(0)) || GameCanvas.isActionPressed(GameCanvas.FIRE, true) || GameCanvas.isKeyPressed('5', true)) {
            // consumeSoftKey(0) is only called here when confirmingExit is set, so otherwise that
            // key falls through to the next branch; fire or 5 also resumes and clears any pending
            // pause.
            resume();
        } else if (GameCanvas.consumeSoftKey(0)) {
            // Soft key 0 while paused leaves for the menu; during play it opens the exit
            // confirmation and requests a pause.
            if (RenderThread.paused) {
                resume();
                GameCanvas.playAccept();
                RenderThread.enqueue(new MenuScreen());
            } else {
                GameCanvas.playAccept();
                confirmingExit = true;
                RenderThread.pauseRequested = true;
            }
        } else if (GameCanvas.isActionPressed(GameCanvas.UP, false)) {
            GameCanvas.accelerating = true;
        } else if (GameCanvas.isActionPressed(GameCanvas.DOWN, false)) {
            GameCanvas.braking = true;
        } else if (GameCanvas.isActionPressed(GameCanvas.LEFT, false)) {
            GameCanvas.steeringLeft = true;
        } else if (GameCanvas.isActionPressed(GameCanvas.RIGHT, false)) {
            GameCanvas.steeringRight = true;
        }
    }

    public final void releaseKeys() {
        if (!GameCanvas.isActionPressed(GameCanvas.UP, false)) {
            GameCanvas.accelerating = false;
        }
        if (!GameCanvas.isActionPressed(GameCanvas.DOWN, false)) {
            GameCanvas.braking = false;
        }
        if (!GameCanvas.isActionPressed(GameCanvas.LEFT, false)) {
            GameCanvas.steeringLeft = false;
        }
        if (!GameCanvas.isActionPressed(GameCanvas.RIGHT, false)) {
            GameCanvas.steeringRight = false;
        }
    }

    public final void load() {
        finished = false;
        raceOver = false;
        started = false;
        // Although listed first here, these shared ids are copied after the track's spawn sprites;
        // one entry is the image of the current track's horizon sprite.
        byte[] sharedImages = new byte[]{53, 15, 16, 64, 50, (byte) SpriteRenderer.spriteData[RaceState.horizonSprites[RaceState.trackIndex][1]][0], 26, 68, 69, 63, 70, 12, 14, 13, 27, 28, 30, 54, 58, 65, 67};
        // Sized exactly to both spawn groups of the track plus the shared list, so the two loops
        // fill every entry.
        byte[] imageIds = new byte[(RaceState.spawnTable[RaceState.trackIndex][0].length + RaceState.spawnTable[RaceState.trackIndex][1].length + sharedImages.length)];
        int pos = 0;
        for (int group = 0; group < 2; group++) {
            for (int index = 0; index < RaceState.spawnTable[RaceState.trackIndex][group].length; index++) {
                imageIds[pos] = (byte) SpriteRenderer.spriteData[RaceObject.spriteFrames[RaceState.spawnTable[RaceState.trackIndex][group][index]]][0];
                pos++;
            }
        }
        for (int t = 0; t < sharedImages.length; t++) {
            imageIds[pos] = sharedImages[t];
            pos++;
        }
        SpriteRenderer.loadImages(imageIds);
        MessageBanner.clear();
        active = true;
        RaceState.instance = new RaceState();
        RaceState.instance.startRace();
        goTime = System.currentTimeMillis() + 3000;
    }

    public final void update() {
        try {
            // Any exception from the race step is discarded, so banner ticking and the start check
            // still run this frame.
            RaceState.update();
        } catch (Exception ignored) {
        }
        MessageBanner.tick();
        if (!started && goTime + 1400 < System.currentTimeMillis()) {
            // On track 0 the kind 46 intro banner opens as the clock starts, which holds
            // RallyScreen.raceActive false until it closes.
            if (RaceState.trackIndex == 0) {
                MessageBanner.show(introMessages, new byte[]{46}, 5000, false);
            }
            RallyScreen.clockStart = System.currentTimeMillis();
            started = true;
        }
        if (!RenderThread.pauseRequested) {
            confirmingExit = false;
        }
    }
}
