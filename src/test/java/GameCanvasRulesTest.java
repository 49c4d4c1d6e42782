/*
 * Holds the game still on its intro, then calls GameCanvas's static helpers directly. It checks
 * trigonometry and fixed-point arithmetic at a scale of 10000, random ranges, decoding of strings
 * from dataBuffer, text wrapping and its cache, the menu model, key reading and the settings
 * record. Several tests reset the shared static state they read, such as the action state or the
 * buffer, before using it.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

public class GameCanvasRulesTest {
    @BeforeClass
    public static void host() {
        GameHost.startHeld();
    }

    /**
     * Angles are passed as degrees times 10000, so deg(2.5) is 25000.
     */
    static int deg(double d) {
        return (int) Math.round(d * 10000);
    }

    @Test
    public void trigFoldsQuadrantsSignsAndInterpolates() {
        // Results use the same scale: sin 90° is 10000.
        assertEquals(0, GameCanvas.sinFixed(0));
        assertEquals(10000, GameCanvas.sinFixed(deg(90)));
        assertEquals(0, GameCanvas.sinFixed(deg(180)));
        assertEquals(-10000, GameCanvas.sinFixed(deg(270)));
        assertEquals(0, GameCanvas.sinFixed(deg(360)));
        assertEquals(-10000, GameCanvas.sinFixed(deg(-90)));
        // -330 degrees folds to 30, whose sine is 5000.
        assertEquals(5000, GameCanvas.sinFixed(deg(-330)));
        assertEquals(-5000, GameCanvas.sinFixed(deg(210)));
        // Half way between the 0 and 5 degree entries.
        assertEquals(436, GameCanvas.sinFixed(deg(2.5)));
        assertEquals(8660, GameCanvas.sinFixed(deg(120)));
        assertEquals(10000, GameCanvas.cosFixed(0));
        assertEquals(-10000, GameCanvas.cosFixed(deg(180)));
        assertEquals(0, GameCanvas.cosFixed(deg(-90)));
        assertEquals(5000, GameCanvas.cosFixed(deg(-60)));
    }

    @Test
    public void fixedPointArithmeticAndRandomRanges() {
        // The product is divided by 10000: 15000 * 20000 / 10000 = 30000, that is 1.5 * 2.0 = 3.0.
        assertEquals(30000, GameCanvas.mulFixed(15000, 20000));
        assertEquals(-7500, GameCanvas.mulFixed(-15000, 5000));
        // Widened, so a product past int range still comes back right.
        assertEquals(4000000, GameCanvas.mulFixed(200000000, 200));
        // The dividend is scaled up by 10000: 30000 * 10000 / 20000 = 15000.
        assertEquals(15000, GameCanvas.divFixed(30000, 20000));
        assertEquals(-5000, GameCanvas.divFixed(10000, -20000));
        // The intermediate 400000000 * 10000 = 4e12 would overflow an int, yet the result 2e9
        // still fits.
        assertEquals(2000000000, GameCanvas.divFixed(400000000, 2000));
        boolean negative = false, positive = false;
        for (int i = 0; i < 500; i++) {
            // A positive bound gives 0..n-1, and a negative bound gives values on both sides of
            // zero, strictly inside -10..10. Both signs are required to appear in 500 draws.
            int below = GameCanvas.randomBelow(10);
            assertTrue(below >= 0 && below < 10);
            int around = GameCanvas.randomBelow(-10);
            assertTrue(around > -10 && around < 10);
            negative |= around < 0;
            positive |= around > 0;
        }
        assertTrue(negative && positive);
        try {
            // A zero bound is expected to throw ArithmeticException.
            GameCanvas.randomBelow(0);
            fail();
        } catch (ArithmeticException expected) {
        }
    }

    /**
     * Zero-fills the whole buffer first, so bytes past those given read as 0.
     */
    static void buffer(int... bytes) {
        java.util.Arrays.fill(GameCanvas.dataBuffer, (byte) 0);
        for (int i = 0; i < bytes.length; i++) {
            GameCanvas.dataBuffer[i] = (byte) bytes[i];
        }
    }

    @Test
    public void stringFilesDecodeAndStopShortAtTheBufferEnd() {
        // Each string is a two-byte big-endian length and then one byte per character. Here 0,2
        // gives "HI", 0,1,0xE9 gives "é", and 0,0 gives "".
        buffer(0, 2, 'H', 'I', 0, 1, 0xE9, 0, 0);
        assertArrayEquals(new String[] {"HI", "\u00E9", ""}, GameCanvas.readStringArray(3));
        // A length that runs past the buffer leaves that string and the rest null.
        buffer(0, 1, 'A', 0x7F, 0x7F);
        assertArrayEquals(new String[] {"A", null, null}, GameCanvas.readStringArray(3));

        // A table is a byte row count (2), then, for each row, a byte string count followed by
        // strings in the array format. Here row 0 holds "A" and "BC", and row 1 holds "ñ".
        buffer(2, 2, 0, 1, 'A', 0, 2, 'B', 'C', 1, 0, 1, 0xF1);
        String[][] table = GameCanvas.readStringTable();
        assertArrayEquals(new String[] {"A", "BC"}, table[0]);
        assertArrayEquals(new String[] {"\u00F1"}, table[1]);
        // The first row's string overruns the buffer, so it stays null; the second row is never
        // read and stays null, yet the table still has two rows.
        buffer(2, 1, 0x7F, 0x7F);
        table = GameCanvas.readStringTable();
        assertEquals(2, table.length);
        assertNull(table[0][0]);
        assertNull(table[1]);
    }

    @Test
    public void wrapBreaksAtTheLastSpaceBeforeTheWidth() {
        // Capitals advance 6 pixels and a space 4.
        GameCanvas.wrapText(new String[] {"AAAA BBBB CCCC", "DD"}, 60);
        // "AAAA BBBB " measures 6*4 + 4 + 6*4 + 4 = 56, and adding "CCCC" would make 80, past 60.
        // The line therefore breaks after the last space, which stays on the line.
        assertEquals("AAAA BBBB ", GameCanvas.lines[0]);
        assertEquals("CCCC", GameCanvas.lines[1]);
        assertEquals("DD", GameCanvas.lines[2]);
        // A null entry ends the wrapped lines.
        assertNull(GameCanvas.lines[3]);
        // At width 30 only "AAAA " (28) fits, so each word takes a line.
        GameCanvas.wrapText(new String[] {"AAAA BBBB CCCC"}, 30);
        assertEquals("AAAA ", GameCanvas.lines[0]);
        assertEquals("BBBB ", GameCanvas.lines[1]);
        assertEquals("CCCC", GameCanvas.lines[2]);
    }

    @Test
    public void drawnTextIsWrappedAgainWhenItChangesAtTheSameLength() {
        javax.microedition.lcdui.Graphics g = javax.microedition.lcdui.Image.createImage(176, 208).getGraphics();
        // Draws a first text, then two texts of the same length that differ from it. After each
        // drawing, lines must equal a fresh wrapText of that text, so the earlier wrap must not be
        // reused.
        GameCanvas.drawWrappedText(g, new String[] {"We are in position 3", "Hurry!"}, 0, 0, 60, false, -1, 0);
        for (String first : new String[] {"We are in position 4", "Xe are in position 4"}) {
            String[] text = {first, "Hurry!"};
            GameCanvas.drawWrappedText(g, text, 0, 0, 60, false, -1, 0);
            String[] drawn = GameCanvas.lines.clone();
            GameCanvas.wrapText(text, 60);
            assertArrayEquals(GameCanvas.lines, drawn);
        }
    }

    /**
     * Sends the key for a game action, lets updateMenu act on it, then clears the action state so
     * the next call starts with no key pending.
     */
    static void action(int gameAction) {
        GameCanvas.instance.keyPressed(GameCanvas.instance.getKeyCode(gameAction));
        GameCanvas.updateMenu();
        GameCanvas.clearActionState();
    }

    @Test
    public void menuWrapsSkipsNullRowsCyclesColumnsAndLocks() {
        // Row 1 is null and row 2 offers three choices.
        GameCanvas.setMenu(new String[][] {{"a"}, null, {"b", "c", "d"}}, 88, 100, 12, 0);
        // Up from row 0 wraps round to the last row, 2.
        action(Canvas.UP);
        assertEquals(2, GameCanvas.selectedRow);
        action(Canvas.DOWN);
        assertEquals(0, GameCanvas.selectedRow);
        action(Canvas.UP);
        // Left from column 0 wraps to column 2 and marks the menu as changed.
        action(Canvas.LEFT);
        assertEquals(2, GameCanvas.selectedColumn[2]);
        assertTrue(GameCanvas.menuChanged);
        action(Canvas.RIGHT);
        assertEquals(0, GameCanvas.selectedColumn[2]);
        // Fire advances a row of choices, and confirms a row of one.
        action(Canvas.FIRE);
        assertEquals(1, GameCanvas.selectedColumn[2]);
        assertFalse(GameCanvas.menuLocked);
        // Down from row 2 wraps to row 0, which has one choice, so Fire there locks the menu.
        action(Canvas.DOWN);
        action(Canvas.FIRE);
        assertTrue(GameCanvas.menuLocked);
        // While locked, Down leaves the row unchanged.
        action(Canvas.DOWN);
        assertEquals(0, GameCanvas.selectedRow);
    }

    @Test
    public void keysAreReadWithOrWithoutConsumingAndStampTheTimer() {
        GameCanvas.clearActionState();
        // A raw key code, '5', is recorded alongside the game action.
        GameCanvas.instance.keyPressed(GameCanvas.instance.getKeyCode(Canvas.FIRE));
        GameCanvas.instance.keyPressed('5');
        // With false the key is only read; with true it is read and then cleared, so the next read
        // is false.
        assertTrue(GameCanvas.isActionPressed(Canvas.FIRE, false));
        assertTrue(GameCanvas.isActionPressed(Canvas.FIRE, true));
        assertFalse(GameCanvas.isActionPressed(Canvas.FIRE, false));
        assertTrue(GameCanvas.isKeyPressed('5', false));
        assertTrue(GameCanvas.isKeyPressed('5', true));
        assertFalse(GameCanvas.isKeyPressed('5', true));

        // A consuming check of a recent key also clears a pending key, so '6' no longer reads as
        // pressed and the next check is false.
        assertTrue(GameCanvas.keyPressedRecently(false));
        GameCanvas.instance.keyPressed('6');
        assertTrue(GameCanvas.keyPressedRecently(true));
        assertFalse(GameCanvas.isKeyPressed('6', false));
        assertFalse(GameCanvas.keyPressedRecently(false));
    }

    @Test
    public void settingsLoadInTheOrderTheyAreSaved() throws Exception {
        // Settings are filled with rising values from 10, so the save order shows in the record.
        // Byte 0 holds furthestLeg, then the settings follow in leg, row and column order:
        // record[1] is 10 and record[6] is 15.
        GameCanvas.furthestLeg = 4;
        byte value = 10;
        for (byte[][] leg : GameCanvas.settings) {
            for (byte[] row : leg) {
                for (int k = 0; k < row.length; k++) {
                    row[k] = value++;
                }
            }
        }
        GameCanvas.saveSettings();
        // Saving twice still leaves one record in store "C".
        GameCanvas.saveSettings();
        RecordStore store = RecordStore.openRecordStore("C", false);
        assertEquals(1, store.getNumRecords());
        store.closeRecordStore();
        byte[] record = GameCanvas.readRecord("C");
        assertEquals(4, record[0]);
        assertEquals(10, record[1]);
        assertEquals(15, record[6]);
        for (byte[][] leg : GameCanvas.settings) {
            for (byte[] row : leg) {
                java.util.Arrays.fill(row, (byte) 0);
            }
        }
        GameCanvas.furthestLeg = 0;
        GameCanvas.loadSettings();
        assertEquals(4, GameCanvas.furthestLeg);
        assertEquals(12, GameCanvas.settings[0][2][0]);
        // The last byte written in the fill order comes back in the last slot, settings[5][2][3],
        // so loading follows the same order.
        assertEquals(value - 1, GameCanvas.settings[5][2][3]);

        // Both a missing store and a store with no records give null. The test also expects the
        // empty store to be gone from the list afterwards.
        assertNull(GameCanvas.readRecord("none"));
        RecordStore.openRecordStore("empty", true).closeRecordStore();
        assertNull(GameCanvas.readRecord("empty"));
        assertFalse(java.util.Arrays.asList(RecordStore.listRecordStores()).contains("empty"));
    }
}
