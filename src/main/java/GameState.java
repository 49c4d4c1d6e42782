import javax.microedition.lcdui.Graphics;

/**
 * Base of every screen. RenderThread holds the current screen, updates it each unpaused frame and
 * loads and releases it on a switch; GameCanvas paints it and hands it keys. A hook a screen does
 * not write does nothing.
 */
public abstract class GameState {
    static boolean ready;
    static boolean renderingEnabled;

    public void paint(Graphics g) {
    }

    public void update() {
    }

    public void load() {
    }

    public void release() {
    }

    public void handleInput() {
    }

    public void releaseKeys() {
    }

    static final void setReady(boolean value) {
        ready = value;
    }

    static final void setRenderingEnabled(boolean value) {
        renderingEnabled = value;
    }

    /**
     * Draws the right soft key's tab, shaped like the pause panel's NO tab, with the back label.
     */
    static final void drawSoftKeys(boolean show) {
        if (!show) {
            return;
        }
        Graphics g = SpriteRenderer.graphics;
        g.setColor(0, 0, 0);
        // The box runs from x 118 to 176 and up from y 208, one glyph height plus 4 tall, which
        // puts it in the bottom-right corner.
        g.fillRect(118, 208 - SpriteRenderer.glyphHeight - 4, 58, SpriteRenderer.glyphHeight + 4);
        for (int i = 0; i < SpriteRenderer.glyphHeight + 4; i++) {
            // Row i gets a strip i+1 pixels wide ending at x 117, so the left edge slants outward
            // toward the bottom.
            g.fillRect(118 - (i + 1), 208 - SpriteRenderer.glyphHeight - 4 + i, i + 1, 1);
        }
        g.setColor(255, 255, 0);
        SpriteRenderer.drawText(g, GameCanvas.textStrings[3], 141, 208 - SpriteRenderer.glyphHeight - 1, true);
    }
}
