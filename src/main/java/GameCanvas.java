/*
 * Holds the game's shared static state and services: input bitmasks, menu state, fonts, text
 * loading, sound triggers, saved settings and fixed-point trigonometry. The constructor loads
 * saved settings, starts the RenderThread, reads the text strings, preloads audio bytes and
 * enqueues the intro screen; paint and key events are then forwarded to RenderThread.current. Key
 * events set bits in actionState and keyCodeState and flags in softKeyState, which screens poll
 * through isActionPressed, isKeyPressed and consumeSoftKey, the menu doing so once per frame in
 * updateMenu. Text files are read into dataBuffer and then parsed; settings travel through
 * saveBuffer into a single-record store.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Only one instance is expected, kept in the static field instance; nearly every member is static
 * so screens and threads call them without a reference.
 */
public final class GameCanvas extends FullCanvas
{
    // Sine of 0..90 degrees in 5 degree steps, scaled by 10000
    private static final short sinTable[] = {
        0, 872, 1736, 2588, 3420, 4226, 5000, 5736, 6428, 7071,
        7660, 8192, 8660, 9063, 9397, 9659, 9848, 9962, 10000
    };
    /**
     * One row per sound, indexed like resourcePaths: column 0 is the type that SoundThread
     * switches on (1 is preloaded by loadResources), column 1 is the number of bytes read and
     * column 2 the number skipped before reading.
     */
    public static short resourceInfo[][] = {
        {1, 17, 0, 200, 0},
        {1, 39, 0, 128, 0},
        {1, 22, 0, 128, 0},
        {1, 15, 0, 200, 0},
        {1, 22, 0, 128, 0},
        {1, 39, 0, 128, 0},
        {1, 48, 0, 128, 0}
    };
    /**
     * Set first in the constructor; loadResources, loadDataFile and SoundThread open resources
     * through instance.getClass(), so they need a constructed canvas.
     */
    public static GameCanvas instance = null;
    /**
     * Seeded with 0 in the static block, so every run produces the same random sequence.
     */
    public static Random random;
    /**
     * Persisted settings. saveSettings writes them in i, j, k order after furthestLeg and
     * loadSettings reads them back in the same order, so any change to this shape changes the
     * record layout. The 1 + 4 + 5 * 6 = 35 bytes fit in the 64-byte saveBuffer.
     */
    public static byte settings[][][] = {
        {
            {
                0
            },
            {
                0
            },
            {
                5, 5, 5, 5
            }
        }, {
            {
                0
            },
            {
                6
            },
            {
                0, 0, 0, 0
            }
        }, {
            {
                0
            },
            {
                6
            },
            {
                0, 0, 0, 0
            }
        }, {
            {
                0
            },
            {
                6
            },
            {
                0, 0, 0, 0
            }
        }, {
            {
                0
            },
            {
                6
            },
            {
                0, 0, 0, 0
            }
        }, {
            {
                0
            },
            {
                6
            },
            {
                0, 0, 0, 0
            }
        }
    };
    /**
     * Written as the first byte of the saved record, ahead of settings.
     */
    public static byte furthestLeg = 0;
    public static byte lineSpacing;
    /**
     * Bumped once per drawMenu call and wraps around as a byte.
     */
    public static byte frameCounter = 0;
    /**
     * Bitmask of held game actions: keyPressed sets the bit for getGameAction's code in word code
     * >> 6, keyReleased and consuming reads clear it.
     */
    public static long actionState[] = {
        0L, 0L
    };
    /**
     * Shared read buffer: loadDataFile fills it and readStringArray and readStringTable parse it
     * from offset 0, so a file is parsed before the next one is loaded.
     */
    static byte dataBuffer[] = new byte[1700];
    static int fontMediumHeight;
    static int fontSmallHeight;
    static Font fontLarge = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_LARGE);
    static Font fontLargeBold = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
    static Font fontSmall;
    static Font fontMedium;
    static Font fontMediumBold;
    /**
     * Wrapped-line cache filled by wrapText; the first null entry marks the end of the lines.
     */
    static String lines[] = new String[16];
    /**
     * True only for the updateMenu call that changed a row's choice; reset at the start of every
     * call.
     */
    static boolean menuChanged;
    static boolean steeringLeft;
    static boolean steeringRight;
    static boolean accelerating;
    static byte resourceData[][];
    /**
     * Frame number of the latest key press, compared with RenderThread.unpausedFrames by
     * keyPressedRecently.
     */
    static int lastKeyFrame;
    /**
     * Set by playSound and cleared at the end of SoundThread.run; while it is true new sound
     * requests are dropped.
     */
    static boolean soundBusy;
    public static boolean soundEnabled;
    static Player musicPlayer;
    static Sound sfxSound;
    static byte optionCount;
    /**
     * One-element array so readByte can advance the caller's position in place; readRecord resets
     * it to 0.
     */
    static int readCursor[] = new int[1];
    static byte selectedRow;
    private static RecordStore recordStore = null;
    static byte saveBuffer[] = new byte[64];
    static boolean braking;
    /**
     * Set when FIRE confirms a single-choice row; updateMenu then ignores input until setMenu
     * clears it.
     */
    static boolean menuLocked;
    /**
     * Horizontal centre of the menu text; drawMenu centres the highlight around it.
     */
    static short centerX;
    /**
     * Y of the first menu row after setMenu has moved it up by half the menu height.
     */
    static short originY;

    /**
     * Chosen index into menuItems[row] for each row.
     */
    static byte selectedColumn[];
    static String menuItems[][];
    /**
     * Indices 0, 1 and 2 are set by key codes -6, -7 and -8; the other entries are not written by
     * the shown code.
     */
    static boolean softKeyState[] = new boolean[5];
    /**
     * Bitmask of held raw key codes (non-negative codes only), laid out like actionState.
     */
    public static long keyCodeState[] = {
        0L, 0L, 0L, 0L
    };
    public static String textStrings[];

    static {
        fontSmall = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        fontMedium = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        fontMediumBold = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        // Heights are cached once so layout code need not query the fonts each frame.
        fontMediumHeight = fontMedium.getHeight();
        fontSmallHeight = fontSmall.getHeight();
        random = new Random(0L);
        soundEnabled = true;

        // Starts two seconds' worth of frames in the past, so keyPressedRecently reports false
        // until a key press sets lastKeyFrame.
        lastKeyFrame = -2000;
    }

    /**
     * Indexed like resourceInfo; entries 5 and 6 read the same file.
     */
    public static String resourcePaths[] = {
        "/Accept.png",
        "/Win.png",
        "/Lose.png",
        "/Crash.png",
        "/GetItem.png",
        "/RaceStart.png",
        "/RaceStart.png"
    };

    public GameCanvas() {
        // Must come first: loadSettings, loadStringArray and loadResources all reach resources
        // through instance.
        instance = this;
        loadSettings();
        steeringRight = false;
        steeringLeft = false;
        braking = false;
        accelerating = false;
        // The render thread is running before text and sounds are loaded, so it can tick while the
        // constructor continues.
        RenderThread.instance = new RenderThread();
        RenderThread.frameDelay = 100;
        RenderThread.instance.start();
        // Reads 12 length-prefixed strings; textStrings is null if the file cannot be opened.
        textStrings = loadStringArray("/text.png", 12);
        loadResources();
        // The intro screen is queued only after text and sounds are ready, so it can use both.
        RenderThread.enqueue(new IntroScreen());
    }

    /**
     * True when the last key press happened within one unpaused frame of now. With reset,
     * lastKeyFrame is moved back two frames so the same press cannot satisfy the check again, and
     * all held input is cleared.
     */
    public static final boolean keyPressedRecently(boolean reset) {
        boolean ready = false;
        if(RenderThread.instance != null) {
            // Example: lastKeyFrame 50 and unpausedFrames 51 gives true, 52 gives false; after a
            // reset lastKeyFrame is 48, so at 51 it is false.
            ready = Math.abs(lastKeyFrame - RenderThread.unpausedFrames) <= 1;
            if(reset) {
                lastKeyFrame -= 2;
                clearActionState();
            }
        }
        return ready;
    }

    /**
     * Clears game actions and raw key codes but leaves softKeyState untouched.
     */
    static final void clearActionState()
    {
        for(int i = 0; i < actionState.length; i++) {
            actionState[i] = 0L;
        }

        for(int i = 0; i < keyCodeState.length; i++) {
            keyCodeState[i] = 0L;
        }

    }

    /**
     * Parses count strings from dataBuffer, each a two-byte length (high byte first) followed by
     * one byte per character. Example: bytes 0, 3, 'a', 'b', 'c' give "abc" and move the offset to
     * 5. If parsing runs past the buffer, the exception is swallowed and the array is returned
     * with the unread entries null.
     */
    static final String[] readStringArray(int count)
    {
        String names[] = null;
        int offset = 0;
        try
        {
            names = new String[count];
            for(int i = 0; i < count; i++) {
                char length = (char)((char)(dataBuffer[offset] << 8) + (char)dataBuffer[offset + 1]);
                offset += 2;
                StringBuffer strBuffer = new StringBuffer(length);
                for(int j = 0; j < length; j++) {
                    // Bytes read as negative are shifted by 256, so byte values 128 to 255 become
                    // chars 128 to 255 instead of negative numbers.
                    strBuffer.append((char)(dataBuffer[offset] >= 0 ? dataBuffer[offset] : dataBuffer[offset] + 256));
                    offset++;
                }

                names[i] = new String(strBuffer);
            }
            return names;
        } catch(Exception ignored) { }
        return names;
    }

    /**
     * Layout: one byte with the row count, then for each row one byte with its string count
     * followed by that many strings, each in the length-prefixed form readStringArray uses. On a
     * parse error the rows not yet reached stay null.
     */
    static final String[][] readStringTable()
    {
        String names[][] = null;
        int offset = 0;
        try
        {
            names = new String[dataBuffer[0]][];
            offset++;
            for(int i = 0; i < names.length; i++)
            {
                names[i] = new String[dataBuffer[offset]];
                offset++;
                for(int j = 0; j < names[i].length; j++)
                {
                    char length = (char)((char)(dataBuffer[offset] << 8) + (char)dataBuffer[offset + 1]);
                    offset += 2;
                    StringBuffer strBuffer = new StringBuffer(length);
                    for(int k = 0; k < length; k++)
                    {
                        strBuffer.append((char)(dataBuffer[offset] < 0 ? 0x100 + dataBuffer[offset] : dataBuffer[offset]));
                        offset++;
                    }

                    names[i][j] = new String(strBuffer);
                }

            }

            return names;
        }
        catch(Exception exception) { }
        return names;
    }

    /**
     * Opens the store (creating it if absent) and then deletes it, so it ends up absent. Returns
     * true on a RecordStoreException as well; only other exceptions give false, which is the only
     * case where writeRecord gives up.
     */
    static final boolean resetRecordStore(String storeName)
    {
        recordStore = null;
        try
        {
            recordStore = RecordStore.openRecordStore(storeName, true);
            if(recordStore != null)
            {
                recordStore.closeRecordStore();
                RecordStore.deleteRecordStore(storeName);
                recordStore = null;
            }
            return true;
        }
        catch(RecordStoreException storeException)
        {
            return true;
        }
        catch(Exception ex)
        {
            return false;
        }
    }

    /**
     * Draws the first cursorPos characters of the wrapped text, counting across lines; a negative
     * cursorPos, or one past the end, shows everything. Lines before startLine are counted but not
     * drawn.
     */
    static final void drawWrappedText(Graphics g, String text[], int x, int y, int maxWidth, boolean rightAlign, int cursorPos, int startLine)
    {
        int startCursor = cursorPos;
        int cursorY = y;
        int totalChars = 0;
        for(int i = 0; i < text.length; i++)
            totalChars += text[i].length();

        if(startCursor < 0)
        {
            startCursor = totalChars;
        } else
        if(startCursor > totalChars)
            startCursor = totalChars;
        int currentChar = 0;

        // Re-wrap only when the cached lines no longer match the text
        if(!joinText(text).equals(joinText(GameCanvas.lines)))
            wrapText(text, maxWidth);
        for(int i = 0; i < GameCanvas.lines.length; i++)
        {
            if(GameCanvas.lines[i] == null)
                return;
            // Partly revealed line. Example: lines "Hello " (6) and "world" (5) with cursor 8: the
            // first line is drawn whole since 8 >= 6, the second draws "wo" since 8 lies between 6
            // and 11. A cursor exactly at a line's start draws nothing of that line.
            if(startCursor > currentChar && startCursor < currentChar + GameCanvas.lines[i].length())
            {
                int cursorOffset = startCursor - currentChar;
                if(i >= startLine)
                    SpriteRenderer.drawText(g, GameCanvas.lines[i].substring(0, cursorOffset), x, cursorY, rightAlign);
            } else
            if(startCursor >= currentChar + GameCanvas.lines[i].length() && i >= startLine)
                SpriteRenderer.drawText(g, GameCanvas.lines[i], x, cursorY, rightAlign);
            // Rows step by glyphHeight + 1 pixels whether or not the line was drawn, so startLine
            // keeps later lines in place.
            cursorY += SpriteRenderer.glyphHeight - 1 + 2;
            currentChar += GameCanvas.lines[i].length();
        }

    }

    /**
     * The strings one after another, up to the first null.
     */
    static final String joinText(String text[])
    {
        StringBuffer joined = new StringBuffer();
        for(int i = 0; i < text.length && text[i] != null; i++)
            joined.append(text[i]);
        return joined.toString();
    }

    /**
     * Type-1 rows are read into memory now so SoundThread can play them without file access; other
     * rows stay null. If a read fails, the message is printed and the allocated, zero-filled array
     * is kept, so the entry is not null.
     */
    public static final void loadResources()
    {
        resourceData = new byte[resourceInfo.length][];
        for(int i = 0; i < resourceData.length; i++)
        {
            if(resourceInfo[i][0] == 1)
            {
                resourceData[i] = new byte[resourceInfo[i][1]];
                try
                {
                    InputStream stream = instance.getClass().getResourceAsStream(resourcePaths[i]);
                    // Skips resourceInfo[i][2] leading bytes, then readFully takes exactly
                    // resourceInfo[i][1] bytes.
                    stream.skip(resourceInfo[i][2]);
                    new DataInputStream(stream).readFully(resourceData[i], 0, resourceData[i].length);
                    stream.close();
                }
                catch(Exception exception)
                {
                    System.out.println("Error precargando archivo " + resourcePaths[i]);
                }
            }
            else
                resourceData[i] = null;
        }
    }

    /**
     * Returns null when the file cannot be loaded, otherwise the parsed strings.
     */
    public static final String[] loadStringArray(String fileName, int count)
    {
        if(loadDataFile(fileName))
            return readStringArray(count);
        else
            return null;
    }

    /**
     * Returns null when the file cannot be loaded, otherwise the parsed rows.
     */
    public static final String[][] loadStringTable(String fileName)
    {
        if(loadDataFile(fileName))
            return readStringTable();
        else
            return null;
    }

    /**
     * Makes one read of up to 1700 bytes into dataBuffer and returns false on any exception,
     * including a resource that is not found; the stream is closed on both paths.
     */
    static final boolean loadDataFile(String fileName)
    {
        InputStream in = null;
        boolean success = true;
        try
        {
            in = new DataInputStream(instance.getClass().getResourceAsStream(fileName));
            in.read(dataBuffer, 0, dataBuffer.length);
            in.close();
        }
        catch(Exception ex)
        {
            try
            {
                if(in != null)
                    in.close();
            }
            catch(Exception ignored) { }
            success = false;
        }
        return success;
    }

    /**
     * Restores furthestLeg and settings from store "C" in the order saveSettings writes them; when
     * there is no record the defaults stay in place.
     */
    static final void loadSettings()
    {
        byte record[];
        if((record = readRecord("C")) != null)
        {
            furthestLeg = readByte(record, readCursor);
            for(int i = 0; i < settings.length; i++)
            {
                for(int j = 0; j < settings[i].length; j++)
                    for(int k = 0; k < settings[i][j].length; k++)
                    {
                        settings[i][j][k] = readByte(record, readCursor);
                    }

            }

            return;
        }
    }

    /**
     * Draws the rows and brackets the selected one with sprites 373 and 374. Example: text 40
     * pixels wide gives width 50, x = centerX - 25, the left sprite at x - 1 and the right one at
     * x + 50.
     */
    public static final void drawMenu(Graphics g)
    {
        frameCounter = (byte)(frameCounter + 1);
        int width = SpriteRenderer.measureText(menuItems[selectedRow][selectedColumn[selectedRow]]) + 10;
        int x = centerX - (width >> 1);
        int y = originY + selectedRow * lineSpacing;
        SpriteRenderer.drawSprite(373, x - 1, y - 3);
        SpriteRenderer.drawSprite(374, x + width, y - 3);
        for(int i = 0; i < optionCount; i++)
        {
            if(menuItems[i] == null)
                continue;
            int itemY = originY + i * lineSpacing;
            // The selected row blinks: drawn when unpausedFrames % 4 is 0, 1 or 2, hidden on 3.
            if(i != selectedRow || RenderThread.unpausedFrames % 4 <= 2)
                SpriteRenderer.drawText(g, menuItems[i][selectedColumn[i]], centerX, itemY, true);
        }

    }

    /**
     * Installs a menu and resets its state. startRow should name a non-null row, since drawMenu
     * reads menuItems[selectedRow] before skipping null rows.
     */
    public static final void setMenu(String items[][], int x, int y, int spacing, int startRow)
    {
        menuItems = items;
        centerX = (short)x;
        originY = (short)y;
        lineSpacing = (byte)spacing;
        optionCount = (byte)items.length;
        selectedRow = (byte)startRow;
        menuLocked = false;
        menuChanged = false;
        // Centres the menu on y. Example: y 100, spacing 20, 5 rows and glyphHeight 10 give a
        // height of 70, so originY becomes 65.
        int menuHeight = lineSpacing * (items.length - 2) + SpriteRenderer.glyphHeight;
        originY -= menuHeight / 2;
        selectedColumn = new byte[items.length];
        for(int i = 0; i < items.length; i++)
            if(items[i] != null)
                selectedColumn[i] = 0;

    }

    /**
     * Handles one input per frame. UP and DOWN move between rows with wraparound, skipping null
     * rows; at least one row must be non-null or the loop never ends. LEFT and RIGHT cycle the
     * current row's choices. FIRE or soft key 0 either locks a single-choice row (a confirm) or
     * advances its choice.
     */
    public static final void updateMenu()
    {
        menuChanged = false;
        if(menuLocked)
            return;
        if(isActionPressed(UP, true))
        {
            // Wraps through the top: with 4 rows, row 0 becomes (4 + 0 - 1) % 4 = 3.
            do
                selectedRow = (byte)((optionCount + selectedRow - 1) % optionCount);
            while(menuItems[selectedRow] == null);
            return;
        }
        if(isActionPressed(DOWN, true))
        {
            do
                selectedRow = (byte)((optionCount + selectedRow + 1) % optionCount);
            while(menuItems[selectedRow] == null);
            return;
        }
        byte prevColumn;
        if(isActionPressed(LEFT, true))
        {
            prevColumn = selectedColumn[selectedRow];
            selectedColumn[selectedRow] = (byte)((menuItems[selectedRow].length + selectedColumn[selectedRow] - 1) % menuItems[selectedRow].length);
            if(prevColumn != selectedColumn[selectedRow])
                menuChanged = true;
            return;
        }
        if(isActionPressed(RIGHT, true))
        {
            prevColumn = selectedColumn[selectedRow];
            selectedColumn[selectedRow] = (byte)((menuItems[selectedRow].length + selectedColumn[selectedRow] + 1) % menuItems[selectedRow].length);
            if(prevColumn != selectedColumn[selectedRow])
                menuChanged = true;
            return;
        }
        // Reached only when no arrow was pressed, since each branch above returns, so one input is
        // handled per call.
        if(isActionPressed(FIRE, true) || consumeSoftKey(0))
        {
            if(menuItems[selectedRow].length == 1)
            {
                menuLocked = true;
                return;
            }
            // A multi-choice row advances like RIGHT, but menuChanged is set even when the row has
            // one choice less than expected.
            selectedColumn[selectedRow] = (byte)((menuItems[selectedRow].length + selectedColumn[selectedRow] + 1) % menuItems[selectedRow].length);
            menuChanged = true;
        }
    }

    /**
     * Opens the store without creating it and returns its last record, or null. An empty or
     * unreadable store is deleted through resetRecordStore. Records are fetched by ids 1 to n and
     * only the last is kept; writeRecord normally leaves just one.
     */
    static final byte[] readRecord(String storeName)
    {
        byte record[] = null;
        readCursor[0] = 0;
        recordStore = null;
        try
        {
            recordStore = RecordStore.openRecordStore(storeName, false);
            int totalRecords;
            if((totalRecords = recordStore.getNumRecords()) == 0)
            {
                recordStore.closeRecordStore();
                resetRecordStore(storeName);
                return null;
            }
            for(int i = 0; i < totalRecords; i++)
                record = recordStore.getRecord(i + 1);

            recordStore.closeRecordStore();
            return record;
        }
        catch(Exception ex)
        {
            resetRecordStore(storeName);
        }
        return record;
    }

    /**
     * Each play method passes a resource index and a loop count of 1.
     */
    public static final void playAccept()
    {
        playSound(0, 1);
    }

    public static final void playCrash()
    {
        playSound(3, 1);
    }

    public static final void playGetItem()
    {
        playSound(4, 1);
    }

    public static final void playLose()
    {
        playSound(2, 1);
    }

    public static final void playRaceStart()
    {
        playSound(5, 1);
    }

    /**
     * Drops the request when sound is off or a SoundThread is still running, so this path runs one
     * at a time. mode reaches SoundThread.playResource as its loop count.
     */
    public static final void playSound(int index, int mode)
    {
        if(!soundEnabled || soundBusy)
            return;
        soundBusy = true;
        new SoundThread((byte)index, (byte)mode).start();
    }

    public static final void playWin()
    {
        playSound(1, 1);
    }

    /**
     * span = |max - min + 1|; the remainder takes the sign of nextInt, so the result lies between
     * min - span + 1 and min + span - 1. Example: min 2, max 5 gives span 4 and results from -1 to
     * 5.
     */
    static final int randomRange(int min, int max)
    {
        return min + random.nextInt() % Math.abs(1 + max - min);
    }

    /**
     * A positive limit gives 0 to limit - 1, a negative limit gives -(|limit| - 1) to |limit| - 1,
     * and a zero limit throws ArithmeticException.
     */
    static final int randomBelow(int limit)
    {
        if(limit < 0)
            return random.nextInt() % -limit;
        else
            return Math.abs(random.nextInt()) % limit;
    }

    /**
     * Greedy word wrap into lines: each input string starts a new line, and widths are summed from
     * SpriteRenderer glyph advances for char - 32. A line breaks at a space once the width reaches
     * maxWidth, cut at the last space seen while still under it. Text needing more than 16 lines
     * overruns lines and throws.
     */
    static final void wrapText(String text[], int maxWidth)
    {
        int i = 0;
        int start = 0;
        int lastSpace = 0;
        int pos = 0;
        int lineNum = 0;
        int lineWidth = 0;
        for(int line = 0; line < lines.length; line++)
            lines[line] = null;

        while(pos < text.length) 
        {
            while(i < text[pos].length()) 
            {
                // Records the cut point just after a space, or at the string's end, but only while
                // the line still fits.
                if((text[pos].charAt(i) == ' ' || i + 1 == text[pos].length()) && lineWidth < maxWidth)
                    lastSpace = i + 1;
                if(text[pos].charAt(i) == ' ' && lineWidth >= maxWidth || i + 1 == text[pos].length()) 
                {
                    lines[lineNum] = text[pos].substring(start, lastSpace);
                    lineWidth = 0;
                    // Width of the characters already passed after the cut is carried into the new
                    // line's running width.
                    for(int j = lastSpace; j < i; j++)
                        lineWidth += SpriteRenderer.glyphAdvance(SpriteRenderer.glyphIndex(text[pos].charAt(j) - 32));

                    lineNum++;
                    start = lastSpace;
                    lastSpace = i + 1;
                }
                if(i < text[pos].length())
                    lineWidth += SpriteRenderer.glyphAdvance(SpriteRenderer.glyphIndex(text[pos].charAt(i) - 32));
                i++;
                // Emits the remaining tail once the string is exhausted and not all of it has been
                // placed.
                if(i >= text[pos].length() && start < i) 
                {
                    lines[lineNum] = text[pos].substring(start, i);
                    lineNum++;
                }
            }
            pos++;
            i = 0;
            start = 0;
            lastSpace = 0;
            lineWidth = 0;
        }
    }


    /**
     * Serialises furthestLeg followed by settings in i, j, k order. This must match the read order
     * in loadSettings.
     */
    static final void saveSettings() {
        int bytesWritten = 0;
        bytesWritten += writeByte(furthestLeg, saveBuffer, 0);
        for(int i = 0; i < settings.length; i++)
        {
            for(int j = 0; j < settings[i].length; j++)

                for(int k = 0; k < settings[i][j].length; k++)
                    bytesWritten += writeByte(settings[i][j][k], saveBuffer, bytesWritten);

        }

        // 1 + 34 bytes at the current settings shape.
        writeRecord("C", bytesWritten);
    }

    /**
     * Deletes the store first so the new record is the only one, skips the write if the store
     * reports too little space, and deletes the store again if writing throws.
     */
    static final void writeRecord(String storeName, int bytesWritten)
    {
        if(!resetRecordStore(storeName))
            return;
        recordStore = null;
        try
        {
            recordStore = RecordStore.openRecordStore(storeName, true);
            if(bytesWritten > recordStore.getSizeAvailable())
            {
                recordStore.closeRecordStore();
                return;
            }
            recordStore.addRecord(saveBuffer, 0, bytesWritten);
            recordStore.closeRecordStore();
            return;
        }
        catch(Exception exception)
        {
            resetRecordStore(storeName);
        }
    }

    /**
     * Lets a screen preselect a choice after setMenu, which starts every row at 0.
     */
    public static final void setSelectedColumn(int row, int column)
    {
        selectedColumn[row] = (byte)column;
    }

    /**
     * Read-and-clear, so one press is answered once even if the key is still held.
     */
    public static final boolean consumeSoftKey(int keyIndex)
    {
        boolean pressed = softKeyState[keyIndex];
        softKeyState[keyIndex] = false;
        return pressed;
    }

    /**
     * Example: action 5 tests word 0 with mask 1 << 5 = 32, and -1L - 32 clears only that bit.
     * Consuming makes a held key report once until keyPressed sets it again.
     */
    public static final boolean isActionPressed(int actionCode, boolean consume)
    {
        boolean pressed = (actionState[actionCode >> 6] & 1 << actionCode % 64) != 0L;
        if(consume) {
            actionState[actionCode >> 6] &= -1L - (1 << actionCode % 64);
        }
        return pressed;
    }

    /**
     * Same bit layout and consume rule as isActionPressed, applied to raw key codes.
     */
    public static final boolean isKeyPressed(int keyCode, boolean consume)
    {
        boolean pressed = (keyCodeState[keyCode >> 6] & 1 << keyCode % 64) != 0L;
        if(consume)
            keyCodeState[keyCode >> 6] &= -1L - (1 << keyCode % 64);
        return pressed;
    }

    /**
     * Returns the count written so callers add it to a running offset.
     */
    static final int writeByte(byte value, byte buffer[], int offset)
    {
        buffer[offset] = value;
        return 1;
    }

    static final byte readByte(byte buffer[], int offset[])
    {
        byte value = buffer[offset[0]];
        offset[0]++;
        return value;
    }

    /**
     * Fixed-point with scale 10000: 90 degrees becomes 900000.
     */
    public static final int toFixed(int value)
    {
        return value * 10000;
    }

    public static final int cosFixed(int angle)
    {
        // Uses cos(a) = sin(a + 90); sinFixed brings any remaining negative angle into range.
        return sinFixed((angle + toFixed(90)) % toFixed(360));
    }

    /**
     * Angle in fixed-point degrees, as toFixed gives them; the result is scaled by 10000.
     * Angles are folded into 0..90 using sign and symmetry, then interpolated between 5-degree
     * table entries.
     */
    public static final int sinFixed(int angle)
    {
        // Adds 360 degrees until the angle is non-negative, then reduces it below 360.
        for(; angle < 0; angle += toFixed(360));
        angle %= toFixed(360);
        int sign = 1;
        // Angles from 180 to 360 use sin(a) = -sin(a - 180).
        if(angle >= toFixed(180))
        {
            angle -= toFixed(180);
            sign = -1;
        }
        // Angles from 90 to 180 use sin(a) = sin(180 - a).
        if(angle >= toFixed(90))
            angle = toFixed(180) - angle;
        // Handled early because the table index would be 18 and the next entry would be read past
        // the end.
        if(angle == toFixed(90))
            return 10000 * sign;
        if(angle == 0)
            return 0;
        // Linear interpolation between neighbouring table entries
        int index = divFixed(angle, toFixed(90 / (sinTable.length - 1))) / 10000;
        int value = sinTable[index];
        int delta = sinTable[index + 1];
        value = mulFixed(delta - value, divFixed(angle - mulFixed(toFixed(90 / (sinTable.length - 1)), toFixed(index)), toFixed(90 / (sinTable.length - 1))));
        return sign * (sinTable[index] + value);
    }

    /**
     * The long intermediate keeps a * 10000 from overflowing int; b of 0 throws
     * ArithmeticException.
     */
    public static final int divFixed(int a, int b)
    {
        return (int)((long)a * 10000L / b);
    }

    /**
     * Multiplies in long so products such as 900000 * 900000 do not overflow before dividing by
     * the scale.
     */
    public static final int mulFixed(int a, int b)
    {
        return (int)(((long)a * b) / 10000L);
    }

    /**
     * Stops frame updates while the canvas is hidden; during a race it also sets
     * RenderThread.pauseRequested and clears a pending exit confirmation.
     */
    protected final void hideNotify()
    {
        RenderThread.paused = true;
        if(RaceScreen.active)
        {
            RenderThread.pauseRequested = true;
            if(RaceScreen.confirmingExit)
                RaceScreen.confirmingExit = false;
        }
    }

    /**
     * Leaves RenderThread.paused as hideNotify set it.
     */
    protected final void showNotify()
    {
    }

    /**
     * Negative key codes -6, -7 and -8 go to the soft key flags and are not mapped to game
     * actions. Every press also stamps lastKeyFrame for keyPressedRecently.
     */
    public final void keyPressed(int keyCode)
    {
        super.keyPressed(keyCode);
        boolean isSpecialKey = false;
        if(keyCode >= 0)
        {
            // Raw codes are recorded before the game action, so both lookups see the same press.
            keyCodeState[keyCode >> 6] |= 1 << keyCode % 64;
        } else
        {
            switch(keyCode)
            {
            case -6:
                softKeyState[0] = true;
                isSpecialKey = true;
                break;

            case -7:
                softKeyState[1] = true;
                isSpecialKey = true;
                break;

            case -8:
                softKeyState[2] = true;
                isSpecialKey = true;
                break;
            }
        }
        if(!isSpecialKey)
        {
            // Every other key, negative ones included, is mapped through getGameAction.
            int gameAction = getGameAction(keyCode);
            actionState[gameAction >> 6] |= 1 << gameAction % 64;
        }
        if(RenderThread.instance != null)
        {
            lastKeyFrame = RenderThread.unpausedFrames;
            // Input is passed straight to the current screen only while RenderThread.pendingFlush
            // is set; otherwise screens read the bitmasks on their own schedule.
            if(RenderThread.current != null && RenderThread.pendingFlush)
                RenderThread.current.handleInput();
        }
    }

    /**
     * Clears the raw, soft-key and game-action state for the key, then tells the current screen
     * through releaseKeys.
     */
    public final void keyReleased(int keyCode)
    {
        super.keyReleased(keyCode);
        if(keyCode >= 0)
        {
            keyCodeState[keyCode >> 6] &= -1L - (1 << keyCode % 64);
        } else
        {
            switch(keyCode)
            {
            case -6:
                softKeyState[0] = false;
                break;

            case -7:
                softKeyState[1] = false;
                break;

            case -8:
                softKeyState[2] = false;
                break;
            }
        }
        // Runs for soft keys too, so a release also clears whatever game action getGameAction
        // gives for that code.
        int gameAction = getGameAction(keyCode);
        actionState[gameAction >> 6] &= -1L - (1 << gameAction % 64);
        if(RenderThread.current != null)
            RenderThread.current.releaseKeys();
    }

    /**
     * The renderer gets the Graphics first, and exceptions from the screen's paint are swallowed
     * so they do not propagate out of paint.
     */
    public final void paint(Graphics g)
    {
        SpriteRenderer.setGraphics(g);
        try
        {
            if(RenderThread.current != null)
                RenderThread.current.paint(g);
        }
        catch(Exception exception) { }
    }

}
