/*
 * Keeps up to three message boxes in parallel static arrays indexed by slot, though show only ever
 * fills slot 0. show loads a slot and sizes its box. tick advances counters, expires slots and
 * holds the race still while an image banner is up. paint draws each active slot every frame. A
 * banner closes only after its wall-clock deadline has passed and the shared remaining counter has
 * run down, so long texts outlast a short duration.
 */
import javax.microedition.lcdui.Graphics;

public final class MessageBanner {
    static final byte[] BLINK_PATTERN;
    static int index;
    public static boolean[] active;
    public static boolean[] centeredFlags;
    public static byte boxHeight;
    /**
     * Per-slot sprite frame list, or null for a text-only banner; entry 0 also picks the layout,
     * with 46 and 55 handled specially.
     */
    public static byte[][] kinds;
    public static byte[] tickCounts;
    public static byte slot = 0;
    public static byte shakeX;
    public static byte shakeY;
    public static byte[] boxX;
    public static byte[] boxY;
    /**
     * One counter shared by all slots: show sets it to 10 plus the total characters of the text,
     * and tick lowers it once per active slot.
     */
    public static byte remaining;
    /**
     * Absolute System.currentTimeMillis times, which RaceScreen.resume pushes forward by the
     * length of a pause.
     */
    public static long[] deadlines;
    public static String[][] messages;
    public static String[] titles;

    static {
        active = new boolean[3];
        titles = new String[3];
        messages = new String[3][];
        boxX = new byte[3];
        boxY = new byte[3];
        deadlines = new long[3];
        kinds = new byte[3][];
        tickCounts = new byte[3];
        centeredFlags = new boolean[3];
        BLINK_PATTERN = new byte[]{47, 47, 48, 47, 48, 47, 47, 48, 48, 47, 47, 48, 47, 47, 47, 47, 48, 47, 47};
    }

    static final void paint(Graphics graphics) {
        index = 0;
        while (index < 3) {
            if (MessageBanner.active[index]) {
                if (MessageBanner.kinds[index] != null) {
                    // The frame list is cycled by unpausedFrames, so a three-entry list shows
                    // entries 0, 1, 2, 0 on successive frames; a zero entry draws nothing that
                    // frame.
                    if (MessageBanner.kinds[index][RenderThread.unpausedFrames % MessageBanner.kinds[index].length] != 0) {
                        SpriteRenderer.drawSprite(MessageBanner.kinds[index][RenderThread.unpausedFrames % MessageBanner.kinds[index].length], MessageBanner.boxX[index], MessageBanner.boxY[index]);
                    }
                } else if (MessageBanner.titles[index] != null) {
                    SpriteRenderer.drawText(graphics, MessageBanner.titles[index], MessageBanner.boxX[index], MessageBanner.boxY[index] + 1, MessageBanner.centeredFlags[index]);
                }
                if (MessageBanner.messages[index] != null) {
                    if (MessageBanner.kinds[index] != null) {
                        // Kind 55 draws a backing sprite and the image inside three nested black
                        // outlines, both shifted by the shake offsets set in tick.
                        if (MessageBanner.kinds[index][0] == 55) {
                            SpriteRenderer.drawSprite(370, 128 + shakeX - 3, MessageBanner.boxY[index] + shakeX);
                            SpriteRenderer.drawSprite(MessageBanner.kinds[index][0], 124 + shakeX, MessageBanner.boxY[index] + shakeY + 6);
                            graphics.setColor(0);
                            graphics.drawRect(123, MessageBanner.boxY[index] - 2, 50, 55);
                            graphics.drawRect(124, (MessageBanner.boxY[index] - 2) - 1, 48, 57);
                            graphics.drawRect(125, (MessageBanner.boxY[index] - 2) + 1, 46, 53);
                        } else if (MessageBanner.kinds[index][0] == 46) {
                            SpriteRenderer.drawSprite(MessageBanner.kinds[index][0], 124 + shakeX, MessageBanner.boxY[index] + shakeY);
                        }
                        // While remaining is above zero the overlay sprite alternates between ids
                        // 47 and 48 as BLINK_PATTERN dictates; once remaining reaches zero it
                        // stays on 47.
                        if (MessageBanner.kinds[index][0] == 46) {
                            if (remaining > 0) {
                                if (MessageBanner.BLINK_PATTERN[RenderThread.unpausedFrames % MessageBanner.BLINK_PATTERN.length] == 47) {
                                    SpriteRenderer.drawSprite(MessageBanner.kinds[index][0] + 1, 128 + shakeX + 14, MessageBanner.boxY[index] + shakeY + 27);
                                } else {
                                    SpriteRenderer.drawSprite(MessageBanner.kinds[index][0] + 2, 128 + shakeX + 14, MessageBanner.boxY[index] + shakeY + 27);
                                }
                            } else {
                                SpriteRenderer.drawSprite(47, 128 + shakeX + 14, MessageBanner.boxY[index] + shakeY + 27);
                            }
                            // Sprite 301 is shown for 2 frames out of every 40.
                            if (RenderThread.unpausedFrames % 40 < 2) {
                                SpriteRenderer.drawSprite(301, 128 + shakeX + 13, MessageBanner.boxY[index] + shakeY + 21);
                            }
                        }
                    }
                    // Text-only banners flash, drawn on 8 of every 12 frames, while banners with a
                    // kind list draw every frame; the box is a light fill with dark 2-pixel edges
                    // and corner sprites 296 to 299.
                    if (MessageBanner.kinds[index] != null || (MessageBanner.kinds[index] == null && RenderThread.unpausedFrames % 12 < 8)) {
                        graphics.setColor(235, 235, 235);
                        graphics.fillRect(MessageBanner.boxX[index], MessageBanner.boxY[index], 116, MessageBanner.boxHeight);
                        graphics.setColor(50, 50, 50);
                        graphics.fillRect(MessageBanner.boxX[index] + 3, MessageBanner.boxY[index] - 2, 110, 2);
                        graphics.fillRect(MessageBanner.boxX[index] + 3, MessageBanner.boxY[index] + MessageBanner.boxHeight, 110, 2);
                        graphics.fillRect(MessageBanner.boxX[index] - 2, MessageBanner.boxY[index] + 1, 2, MessageBanner.boxHeight - 3);
                        graphics.fillRect(MessageBanner.boxX[index] + 116, MessageBanner.boxY[index] + 1, 2, MessageBanner.boxHeight - 3);
                        SpriteRenderer.drawSprite(296, MessageBanner.boxX[index] - 2, MessageBanner.boxY[index] - 2);
                        SpriteRenderer.drawSprite(297, (MessageBanner.boxX[index] + 116) - 3, MessageBanner.boxY[index] - 2);
                        SpriteRenderer.drawSprite(298, MessageBanner.boxX[index] - 2, (MessageBanner.boxY[index] + MessageBanner.boxHeight) - 3);
                        SpriteRenderer.drawSprite(299, (MessageBanner.boxX[index] + 116) - 3, (MessageBanner.boxY[index] + MessageBanner.boxHeight) - 3);
                    }
                    // Text-only text is centred on x 88 in the same blink phase as its box, while
                    // kind banners draw left-aligned text with the slot's tick count and add
                    // sprite 300 near the right edge.
                    if (MessageBanner.kinds[index] == null) {
                        if (RenderThread.unpausedFrames % 12 < 8) {
                            GameCanvas.drawWrappedText(graphics, MessageBanner.messages[index], 88, MessageBanner.boxY[index] + 2, 116, true, -1, 0);
                        }
                    } else if (MessageBanner.kinds[index] != null) {
                        GameCanvas.drawWrappedText(graphics, MessageBanner.messages[index], MessageBanner.boxX[index] + 4, MessageBanner.boxY[index] + 2, 116, false, MessageBanner.tickCounts[index], 0);
                        SpriteRenderer.drawSprite(300, (MessageBanner.boxX[index] + 116) - 2, MessageBanner.boxY[index] + 24);
                    }
                }
            }
            index++;
        }
    }

    /**
     * Fills slot 0 only if it is free, so a call while a banner is showing is dropped; duration is
     * milliseconds from now.
     */
    public static final void show(String[] texts, byte[] kind, int duration, boolean centered) {
        if (!MessageBanner.active[0]) {
            MessageBanner.slot = 0;
            MessageBanner.titles[MessageBanner.slot] = null;
            MessageBanner.messages[MessageBanner.slot] = texts;
            MessageBanner.kinds[MessageBanner.slot] = kind;
            MessageBanner.boxX[MessageBanner.slot] = 4;
            MessageBanner.boxY[MessageBanner.slot] = 50;
            MessageBanner.deadlines[MessageBanner.slot] = System.currentTimeMillis() + duration;
            MessageBanner.centeredFlags[MessageBanner.slot] = centered;
            MessageBanner.tickCounts[MessageBanner.slot] = 0;
            MessageBanner.active[MessageBanner.slot] = true;
            if (MessageBanner.kinds[MessageBanner.slot] == null) {
                // boxX was just set to 4, so x becomes 88 - (116 + 4 - 6) / 2 = 31, and the height
                // is glyphHeight per line plus 3, e.g. 3 lines of height 10 give 33.
                MessageBanner.boxX[MessageBanner.slot] = (byte) (88 - ((116 + MessageBanner.boxX[MessageBanner.slot] - 6) / 2));
                MessageBanner.boxHeight = (byte) (3 + (SpriteRenderer.glyphHeight * MessageBanner.messages[MessageBanner.slot].length));
                MessageBanner.boxY[MessageBanner.slot] = 76;
            } else if (MessageBanner.kinds[MessageBanner.slot][0] == 46) {
                // Kinds 46 and 55 use a fixed box near the top and stop the race at once, before
                // the next tick.
                MessageBanner.boxHeight = 48;
                MessageBanner.boxY[MessageBanner.slot] = 5;
                RallyScreen.raceActive = false;
            } else if (MessageBanner.kinds[MessageBanner.slot][0] == 55) {
                MessageBanner.boxHeight = 52;
                MessageBanner.boxY[MessageBanner.slot] = 5;
                RallyScreen.raceActive = false;
            }
            // For a single 9-character text remaining starts at 10 + 9 = 19, so at least 19 ticks
            // pass before the banner can close even if its deadline comes earlier.
            MessageBanner.remaining = 10;
            for (int i = 0; i < texts.length; i++) {
                MessageBanner.remaining = (byte) (MessageBanner.remaining + texts[i].length());
            }
        }
    }

    public static final void clear() {
        for (int i = 0; i < 3; i++) {
            MessageBanner.active[i] = false;
        }
    }

    /**
     * Runs once per update: it marks the race active, then any still-active slot of kind 46 or 55
     * clears that flag again, so the race moves only while no such banner is up.
     */
    static final void tick() {
        RallyScreen.raceActive = true;
        for (int i = 0; i < 3; i++) {
            if (MessageBanner.active[i]) {
                MessageBanner.tickCounts[i] = (byte) (MessageBanner.tickCounts[i] + 1);
                MessageBanner.remaining--;
                // Expiry needs both a past deadline and remaining at or below zero; with several
                // active slots remaining falls by one per slot each tick.
                if (System.currentTimeMillis() > MessageBanner.deadlines[i] && MessageBanner.remaining <= 0) {
                    MessageBanner.active[i] = false;
                }
                if (MessageBanner.messages[i] != null && MessageBanner.kinds[i] != null) {
                    if (MessageBanner.kinds[i][0] == 46) {
                        shakeX = 0;
                        shakeY = 0;
                        if (MessageBanner.active[i]) {
                            RallyScreen.raceActive = false;
                        }
                    } else if (MessageBanner.kinds[i][0] == 55) {
                        if (MessageBanner.active[i]) {
                            RallyScreen.raceActive = false;
                        }
                        // Above speed 2 a kind 55 banner jitters, with shakeY being a value from 0
                        // to 50 divided by 30, so 0 or 1; kind 46 always resets both offsets to
                        // zero.
                        if (RallyScreen.speed > 2) {
                            shakeX = (byte) GameCanvas.randomRange(-1, 0);
                            shakeY = (byte) (GameCanvas.randomRange(0, 50) / 30);
                        } else {
                            shakeX = 0;
                            shakeY = 0;
                        }
                    }
                }
            }
        }
    }
}
