/*
 * Holds the shared static state of one race and drives it: a seeded timetable of rival stage times
 * with their ranking, a pooled particle system, checkpoint positions read from the stage grid, and
 * a linked draw list of race objects. startRace resets the particle pool and flag count, builds
 * the stage, collects checkpoints and fixes the target time. update adds weather particles for the
 * current track, advances the stage and ends the race on time, fuel or wreck. It also resets the
 * draw list, which insertActor calls then rebuild for renderActors, while renderParticles draws
 * and ages the particle pool.
 */
import javax.microedition.lcdui.Graphics;

public final class RaceState {
    /**
     * Picks the rankOrder row, the timeTable track slice and the weather in update, so it must
     * stay within 0..5 because those tables have six tracks.
     */
    static int trackIndex = 0;
    public static int[] startPosition = new int[3];
    /**
     * Set by updateWind to 1, -1 or 0 and added to the vertical acceleration of wind particles.
     */
    static byte windDirection;
    /**
     * Cumulative milliseconds for all nine stages of the rival chosen by startRace.
     */
    public static long targetTime;

    /**
     * Head of the draw list, holding the largest distance; following prev leads to smaller
     * distances.
     */
    public static RaceObject firstActor;
    /**
     * When true, the next insertActor drops the old list and starts a new one; update sets it on
     * every call.
     */
    static boolean firstInsert;

    static long nextSplashTime;
    static long nextSandTime;

    /**
     * Permutation of slot indices 0..254: the first particleCount entries are live slots and the
     * rest are free. spawnParticle takes the entry at particleCount, and expiry swaps an entry to
     * the end.
     */
    public static final char[] particleOrder = new char[255];
    public static int particleCount;

    /**
     * Parallel per-slot arrays indexed through particleOrder; age counts the frames a particle has
     * been drawn, and life is its limit.
     */
    static int[] particleAge;
    static int[] particleLife;

    static int[] particleX;
    static int[] particleY;

    static byte[] particleVelX;
    static byte[] particleVelY;

    static byte[] particleAccelX;
    static byte[] particleAccelY;

    static byte[] particleWidth;
    static byte[] particleHeight;

    static int[] particleColor;

    /**
     * rankOrder[track][rank] gives a driver index; rank 0 has the lowest nine-stage total.
     */
    public static byte[][] rankOrder;

    static int flagsPassed = 0;

    // [driver][track][stage][0] = stage time, [1] = cumulative time up to that stage
    public static int[][][][] timeTable;

    /**
     * update shows row 0 on time-out, row 1 on empty fuel and row 2 on a wreck.
     */
    public static final String[][] messages = { { "ELIMINATED", "You came last" }, { "Out of fuel" },
            { "Car is wrecked" }, { "OUT OF LIMITS" } };

    static final byte[][][] spawnTable = {
            { { 2, 2, 0, 12 }, { 0, 1, 12, 15, 15, 14 } },
            { { 0, 1, 14, 12, 12 }, { 2, 3, 11 } },
            { { 8, 9, 9, 13, 4 }, { 13, 10, 11, 4, 5 } },
            { { 4, 4, 13, 8, 9 }, { 6, 6, 10, 11 } },
            { { 10, 11, 2, 13, 13 }, { 10, 11, 6, 6 } },
            { { 10, 11, 4, 3, 4, 4, 15, 15 }, { 7, 7, 15 } }
    };

    static final int[][] horizonSprites = { { 0, 271 }, { 0, 271 }, { 0, 1 }, { 0, 1 }, { 0, 275 }, { 0, 275 } };
    /**
     * One row per track of nine stage times; the static block scales them by 7/6, adds jitter and
     * converts them to milliseconds.
     */
    public static final byte[][] baseTimes;
    public static RaceState instance = null;

    public static final void render(Graphics g) {
        // The stage is painted first, so the rankings appear on top.
        StageRenderer.render(g);
        RaceObject.drawRankings(g);
    }

    public RaceState() {
        // Only the most recently constructed instance is kept.
        instance = this;
    }

    /**
     * Resets particles and the flags passed, builds the stage, then scans its 16x16 tile grid for
     * checkpoint markers before fixing the target time.
     */
    public final void startRace() {
        particleCount = 0;
        flagsPassed = 0;
        new StageRenderer(trackIndex).initStage();
        touchClock();
        int i = 0;
        do {
            if (i >= 16)
                break;
            int j = 0;
            do {
                if (j >= 16)
                    break;
                int bonus = 0;
                // Grid values 20 to 30 are checkpoint markers, and a value v is stored in slot v -
                // 20.
                if ((bonus = StageRenderer.bonusTypes[j][i]) >= 20 && bonus <= 30) {
                    // tile centre in fixed-point world coordinates
                    if (bonus == 30) {
                        // A 30 also writes slot 9, so slots 9 and 10 share that tile's position.
                        checkpointX[bonus - 21] = i * StageRenderer.SEGMENT_SIZE_UNITS + 131072;
                        checkpointY[bonus - 21] = j * StageRenderer.SEGMENT_SIZE_UNITS + 131072;
                    }
                    checkpointX[bonus - 20] = i * StageRenderer.SEGMENT_SIZE_UNITS + 131072;
                    checkpointY[bonus - 20] = j * StageRenderer.SEGMENT_SIZE_UNITS + 131072;
                }
                j++;
            } while (true);
            i++;
        } while (true);
        // Picks the rival whose rank is 5 - trackIndex: on track 0 the slowest (rank 5), on track
        // 5 the fastest (rank 0). Index 8 with [1] is that rival's cumulative time after the last
        // of the nine stages.
        targetTime = timeTable[rankOrder[trackIndex][5 - trackIndex]][trackIndex][8][1];
        GameCanvas.playRaceStart();
    }

    public static final void touchClock() {
        System.currentTimeMillis();
    }

    public static final void spawnParticle(int x, int y, byte vx, byte vy, byte ax,
            byte ay, byte width, byte height, byte life, int color) {
        // A spawn is dropped silently once 254 particles are live, so one slot is never filled.
        if (particleCount + 1 >= 255)
            return;
        char idx = particleOrder[particleCount];
        particleAge[idx] = 0;
        particleLife[idx] = life;
        particleX[idx] = x;
        particleY[idx] = y;
        particleVelX[idx] = vx;
        particleVelY[idx] = vy;
        particleAccelX[idx] = ax;
        particleAccelY[idx] = ay;
        particleWidth[idx] = width;
        particleHeight[idx] = height;
        particleColor[idx] = color;
        particleCount++;
    }

    static final void spawnExplosion(int cx, int cy) {
        // Runs 17 passes of four particles each, 68 in all, with lifetimes spread by i.
        for (int i = 16; i >= 0; i--) {
            spawnParticle(cx + GameCanvas.randomBelow(-3), cy + GameCanvas.randomBelow(-3) + 0,
                    (byte) GameCanvas.randomBelow(-2), (byte) GameCanvas.randomBelow(-2), (byte) 0, (byte) 0, (byte) 1,
                    (byte) 1, (byte) (7 + i % 5), 13811270);
            spawnParticle(cx + GameCanvas.randomBelow(-5), cy + GameCanvas.randomBelow(-5) + 0,
                    (byte) GameCanvas.randomBelow(-2), (byte) GameCanvas.randomBelow(-2), (byte) 0, (byte) 0, (byte) 2,
                    (byte) 2, (byte) (10 + i % 5), 13786668);
            // The vertical speed is shifted by -6 with an acceleration of +1, so on screen, where
            // y grows downward, these rise and then fall.
            for (int j = 0; j < 2; j++)
                spawnParticle(cx + GameCanvas.randomBelow(-8), cy + GameCanvas.randomBelow(-8) + 0,
                        (byte) GameCanvas.randomBelow(-3), (byte) (GameCanvas.randomBelow(-2) - 6), (byte) 0, (byte) 1,
                        (byte) 2, (byte) 2, (byte) (12 + i % 6), 5521462);
        }
    }

    public static final void renderParticles(Graphics g) {
        int i = 0;
        do {
            if (i >= particleCount)
                break;
            char p = particleOrder[i];
            g.setColor(particleColor[p]);
            g.fillRect(particleX[p], particleY[p], particleWidth[p], particleHeight[p]);
            // Age is tested before it is incremented. A particle with life 20 is drawn at ages 0
            // to 21, which is 22 frames, and is removed after its last draw.
            if (particleAge[p]++ > particleLife[p]) {
                // expired: swap with the last live slot and shrink the list
                char tmp = particleOrder[i];
                // i is not advanced, so the particle swapped in from the end is drawn and moved in
                // this same call.
                particleOrder[i] = particleOrder[particleCount - 1];
                particleOrder[particleCount - 1] = tmp;
                particleCount--;
            } else {
                // Acceleration is added to the velocity and the velocity to the position, so motion
                // speeds up each frame. The velocity is a byte and wraps past 127.
                particleX[p] += (particleVelX[p] += particleAccelX[p]);
                particleY[p] += (particleVelY[p] += particleAccelY[p]);
                i++;
            }
        } while (true);
    }

    static final void spawnSpray() {
        // Drops fall from the top strip across the 176-pixel width with downward speed near 12 and
        // a life of 20 frames.
        for (int i = GameCanvas.randomBelow(4); i >= 0; i--)
            spawnParticle(GameCanvas.randomBelow(176), GameCanvas.randomBelow(5), (byte) 1,
                    (byte) (GameCanvas.randomBelow(-4) + 12), (byte) 0, (byte) 1, (byte) 1, (byte) (3 + i % 3), (byte) 20,
                    4214948);

    }

    static final void spawnSplash(int cx, int cy) {
        // A burst fires at most once every 2500 ms; later calls within that window do nothing.
        if (nextSplashTime < System.currentTimeMillis()) {
            nextSplashTime = System.currentTimeMillis() + 2500L;
            // 25 passes of two particles each give 50 drops in two colours and spreads.
            for (int i = 24; i >= 0; i--) {
                spawnParticle(cx + GameCanvas.randomBelow(-8),
                        cy + GameCanvas.randomBelow(-4) + 0, (byte) GameCanvas.randomBelow(-3),
                        (byte) (GameCanvas.randomBelow(-2) - 6), (byte) 0, (byte) 1, (byte) 2, (byte) 2,
                        (byte) (15 + i % 5), 6188738);
                spawnParticle(cx + GameCanvas.randomBelow(-10),
                        cy + GameCanvas.randomBelow(-5) + 0, (byte) GameCanvas.randomBelow(-3),
                        (byte) (GameCanvas.randomBelow(-2) - 6), (byte) 0, (byte) 1, (byte) 2, (byte) 2,
                        (byte) (18 + i % 7), 4214948);
            }
        }
    }

    static final void spawnDust(int cx, int cy, int speed) {
        // No dust while the car is in the air, and none below speed 75.
        if (RallyScreen.jumpHeight != 0)
            return;
        if (speed < 75)
            return;
        // The count grows with speed through integer division: 6 * 75 / 450 = 1, 6 * 300 / 450 = 4
        // and 6 * 450 / 450 = 6, and two particles are spawned per pass.
        for (int j = GameCanvas.randomBelow(6 * speed / 450); j >= 0; j--) {
            // Puffs come from points 13 left and 12 right of the centre, and steering pushes them
            // sideways by steerAngle / 3, truncated toward zero.
            spawnParticle(cx + GameCanvas.randomBelow(-3) - 13,
                    cy + GameCanvas.randomBelow(-2) + 3, (byte) (GameCanvas.randomBelow(-2) - RallyScreen.steerAngle / 3),
                    (byte) (GameCanvas.randomBelow(-2) - 4), (byte) 0, (byte) 1, (byte) (1 + j % 2),
                    (byte) (1 + RenderThread.unpausedFrames % 2), (byte) (8 + RenderThread.unpausedFrames % 5), 7895140);
            spawnParticle(cx + GameCanvas.randomBelow(-3) + 12,
                    cy + GameCanvas.randomBelow(-2) + 3, (byte) (GameCanvas.randomBelow(-2) - RallyScreen.steerAngle / 3),
                    (byte) (GameCanvas.randomBelow(-2) - 4), (byte) 0, (byte) 1, (byte) (1 + RenderThread.unpausedFrames % 2),
                    (byte) (1 + j % 2), (byte) (8 + RenderThread.unpausedFrames % 5), 7895140);
        }

    }

    public static final void update() {
        // Tracks 0 and 5 get falling spray and track 2 gets wind; the other tracks spawn no
        // weather here.
        if (trackIndex == 0 || trackIndex == 5)
            spawnSpray();
        else if (trackIndex == 2)
            updateWind();
        StageRenderer.update();
        if (RaceScreen.started && !RaceScreen.raceOver) {
            // Uses the same rival total as startRace's targetTime and compares it with the
            // milliseconds elapsed since RallyScreen.clockStart.
            if (timeTable[rankOrder[trackIndex][5 - trackIndex]][trackIndex][8][1] < System.currentTimeMillis()
                    - RallyScreen.clockStart) {
                RaceScreen.raceOver = true;
                RaceScreen.finished = false;
                RaceScreen.endedAt = System.currentTimeMillis();
                MessageBanner.show(messages[0], new byte[] { 46 }, 4000, false);
                GameCanvas.playLose();
            }
            if (RallyScreen.fuelLeft <= 0L) {
                RaceScreen.raceOver = true;
                RaceScreen.finished = false;
                RaceScreen.endedAt = System.currentTimeMillis();
                MessageBanner.show(messages[1], new byte[] { 46 }, 4000, false);
                GameCanvas.playLose();
            } else {
                // The wreck check only runs while fuel remains.
                int i = 0;
                // Ends with the wreck message when every part state is zero.
                while (i < RallyScreen.partStates.length && RallyScreen.partStates[i] == 0)
                    i++;
                if (i == RallyScreen.partStates.length) {
                    RaceScreen.raceOver = true;
                    RaceScreen.finished = false;
                    RaceScreen.endedAt = System.currentTimeMillis();
                    MessageBanner.show(messages[2], new byte[] { 46 }, 4000, false);
                    GameCanvas.playLose();
                }
            }
        }
        // Waits 4000 ms after the race ends, as long as the banner shows, then chooses the result
        // screen from finished.
        if (RaceScreen.raceOver && System.currentTimeMillis() - RaceScreen.endedAt >= 4000L)
            if (RaceScreen.finished)
                RenderThread.enqueue(new ResultScreen(true));
            else
                RenderThread.enqueue(new ResultScreen(false));
        // Resetting this makes the next insertActor start a fresh draw list.
        firstInsert = true;
    }

    static final void updateWind() {
        // Uses 120-frame cycles: frames 0..29 blow with 1, 61..89 with -1, and the rest with 0.
        // For example, frame 250 gives 250 % 120 = 10, so 1.
        if (RenderThread.unpausedFrames % 120 < 30)
            windDirection = 1;
        else if (RenderThread.unpausedFrames % 120 > 60 && RenderThread.unpausedFrames % 120 < 90)
            windDirection = -1;
        else
            windDirection = 0;
        for (int j = GameCanvas.randomBelow(4); j >= 0; j--) {
            // Streaks enter at the left edge across the 208-pixel height and move rightward.
            spawnParticle(GameCanvas.randomBelow(5), GameCanvas.randomBelow(208),
                    (byte) (GameCanvas.randomBelow(-2) + 5), (byte) (GameCanvas.randomBelow(1) + 1),
                    (byte) GameCanvas.randomBelow(3), (byte) (windDirection + GameCanvas.randomBelow(1)), (byte) 2, (byte) 1,
                    (byte) 20, 13806190);
            // The second band starts near y = 69 and is shifted up by 10 for wind 1 or down by 10
            // for wind -1.
            spawnParticle(GameCanvas.randomBelow(5),
                    GameCanvas.randomBelow(104) + 69 - windDirection * 10, (byte) (GameCanvas.randomBelow(-2) + 7),
                    (byte) (GameCanvas.randomBelow(-1) + 2), (byte) GameCanvas.randomBelow(3), (byte) (windDirection + GameCanvas.randomBelow(1)), (byte) 2, (byte) 2,
                    (byte) 20, 13148260);
        }

    }

    static final void spawnSand(int cx, int cy) {
        // Like spawnSplash, this fires at most once per 2500 ms, as 37 passes of one grain.
        if (nextSandTime < System.currentTimeMillis()) {
            nextSandTime = System.currentTimeMillis() + 2500L;
            for (int i = 36; i >= 0; i--) {
                spawnParticle(cx + GameCanvas.randomBelow(-15),
                        cy + GameCanvas.randomBelow(-6), (byte) GameCanvas.randomBelow(-6),
                        (byte) (GameCanvas.randomBelow(-2) - 7), (byte) 0, (byte) 1, (byte) 2, (byte) 2,
                        (byte) (12 + i % 8), 11832405);
            }
        }
    }

    // inserts the actor into the draw list, kept sorted by position (descending)
    static final void insertActor(RaceObject actor, int pos, int zone) {
        actor.distance = pos;
        actor.laneOffset = zone;
        // The first actor after a reset becomes the whole list; any old links are cut here.
        if (firstInsert) {
            actor.prev = null;
            actor.next = null;
            firstActor = actor;
            firstInsert = false;
            return;
        }
        actor.prev = null;
        actor.next = null;
        RaceObject n;
        // Walks from the head toward smaller distances until one is not larger than pos. With 50
        // -> 30 and pos 40, it stops at 30 and then splices 40 between them.
        for (n = firstActor; n != null && pos < n.distance; n = n.prev) {
            // pos is smaller than every entry, so the actor becomes the new tail.
            if (n.prev == null) {
                n.prev = actor;
                actor.next = n;
                return;
            }
        }

        // Splices the actor just ahead of n. If n was the head, the actor becomes the head. Ties
        // go ahead of existing equal distances.
        if (n.next != null)
            n.next.prev = actor;
        else
            firstActor = actor;
        actor.next = n.next;
        n.next = actor;
        actor.prev = n;
    }

    static int[] checkpointX = new int[11];
    static int[] checkpointY = new int[11];

    static final void renderActors(Graphics g) {
        // All updateScreen calls finish before any sprite is drawn. Both passes go from the
        // largest distance down, so nearer-distance sprites paint over farther ones.
        for (RaceObject obj = firstActor; obj != null; obj = obj.prev)
            obj.updateScreen(g);

        for (RaceObject obj = firstActor; obj != null; obj = obj.prev)
            obj.drawSprite(g);

    }

    static {
        baseTimes = new byte[][] { { 40, 23, 42, 23, 30, 41, 24, 30, 33 },
                { 29, 29, 37, 37, 22, 27, 30, 36, 27 }, { 52, 65, 29, 46, 43, 51, 52, 55, 35 },
                { 39, 55, 42, 39, 50, 69, 80, 45, 38 }, { 67, 93, 39, 65, 43, 27, 43, 24, 91 },
                { 72, 88, 85, 96, 94, 76, 46, 50, 50 } };
        timeTable = new int[6][6][11][2];
        rankOrder = new byte[6][6];
        // Reseeds the shared generator with a fixed value, so draws from it below repeat on every
        // run.
        GameCanvas.random.setSeed(0L);
        for (int i = 0; i < 6; i++) {
            for (int j = 0; j < 6; j++) {
                for (int k = 0; k < 9; k++) {
                    // Worked for a base of 40: 40 * 7 / 6 = 46, and 46 >> 3 = 5, so the jitter
                    // call gets -6 before the sum is multiplied by 1000.
                    timeTable[i][j][k][0] = ((baseTimes[j][k] * 7) / 6
                            + GameCanvas.randomBelow(-(1 + ((baseTimes[j][k] * 7) / 6 >> 3))))
                            * 1000;
                    timeTable[i][j][k][1] = timeTable[i][j][k][0];
                    // Slot [1] accumulates stage times, so stage 8 holds the full total, and
                    // stages 9 and 10 stay zero.
                    if (k > 0)
                        timeTable[i][j][k][1] += timeTable[i][j][k - 1][1];
                }

            }

        }
        for (int i = 0; i < 6; i++) {
            for (byte j = 0; j < 6; j++) {
                int rank = 0;
                // A driver's rank counts the rivals with a smaller total; equal totals rank the
                // lower driver index first, so each rank 0..5 is used once.
                int mine = timeTable[j][i][8][1];
                for (byte k = 0; k < 6; k++) {
                    if (j != k) {
                        int opp = timeTable[k][i][8][1];
                        if (mine > opp || (mine == opp && j > k))
                            rank++;
                    }
                }

                rankOrder[i][rank] = j;
            }

        }

        firstActor = null;
        firstInsert = true;

        // Starts with every slot free, in index order.
        for (char i = 0; i < 255; i++) {
            particleOrder[i] = i;
        }
        particleCount = 0;
        particleAge = new int[255];
        particleLife = new int[255];
        particleX = new int[255];
        particleY = new int[255];
        particleVelX = new byte[255];
        particleVelY = new byte[255];
        particleAccelX = new byte[255];
        particleAccelY = new byte[255];
        particleWidth = new byte[255];
        particleHeight = new byte[255];
        particleColor = new int[255];

        // Lets the first splash or sand burst fire as soon as it is asked for.
        nextSplashTime = System.currentTimeMillis();
        nextSandTime = System.currentTimeMillis();
    }

}
