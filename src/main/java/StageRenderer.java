import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class StageRenderer
{	
	static final int HALF_VIEW_ANGLE = 14; // degrees to each side of the heading
	static final int MAX_LATERAL_OFFSET = 98; // max lateral screen offset of drawn objects
	static final int FAR_DISTANCE = 625000;
	static final int NEAR_LIMIT = 275000;
	/**
	 * One segment is one map cell, and the map is 16 by 16 cells, so cell indices always come from
	 * world coordinates divided by this value.
	 */
	static final int SEGMENT_SIZE_UNITS = 512 << 9; // 262 144
	static final int SCATTER_COUNT = 92;
	static final int TRANSITION_LEN = 450;
	static final int FOG_BANDS = 10; // distinct ground color steps
	static final byte[] bandOffsets = { 0, 80, 98 }; // y offsets of the horizon layers
	// start RGB (x16) and per-step deltas of the ground gradient, per pair of tracks
	static final short[][] colorTable = new short[][]
	{
		{3104,2800,2352,-46,-46,-46 },
		{3824,3440,2496,1, -70, -92 },
		{2880,2592,1888,-65, -60, -51 }, };

	/**
	 * Scratch values that render reuses for each object, kept static so no locals are allocated
	 * per frame.
	 */
	static int relX, relY, depth, lateralOffset;
	static byte activeCount;
	static RaceObject[][] objects;
	static byte[] cellXIndex;
	static byte[] cellYIndex;
	static byte[] cellObjectCount;
	static StageRenderer instance;
	static byte[][][] cellSlots;
	static int groundScroll;
	static public int currentSegment; // index into neighborOffsets
	static public int viewX, viewY; // view position in world units
	static int[] groundColors; // ground band colors, mirrored gradient
	static short[] bandHeights = new short[40]; // heights of the ground bands
	static byte bandCount;
	static int leftCos; 
	static int leftSin;
	static int rightCos;
	static int rightSin;
	static byte[][] objectCounts=new byte[16][16];
	static byte[][] bonusTypes = new byte[16][16];
	static void updateSinCos()
	{
		// Headings are whole degrees, and adding 360 before the modulo keeps the angle
		// non-negative. For example, heading 5 gives (5+360-14)%360 = 351, which is passed as
		// 3510000.
		leftCos = GameCanvas.cosFixed(((RallyScreen.heading+360- HALF_VIEW_ANGLE) % 360)*10000);
		leftSin = GameCanvas.sinFixed(((RallyScreen.heading+360- HALF_VIEW_ANGLE) % 360)*10000);
		rightCos = GameCanvas.cosFixed(((RallyScreen.heading+ HALF_VIEW_ANGLE) % 360)*10000);
		rightSin = GameCanvas.sinFixed(((RallyScreen.heading+ HALF_VIEW_ANGLE) % 360)*10000);
	}
	static byte[][] cullBounds = new byte[][] { { 0,0 }, { 0, 0 } };
	static byte[][] loadedBounds = new byte[][] { { 0,0 },{ 0, 0 }};
	// cell box offsets + sizes: col1, row1, cols, rows per heading segment
	static final byte[][] neighborOffsets = {
		{ 0,-1, 2, 3 }, { 0,-1, 2, 3 }, { 0, 0, 2, 2 }, {-1, 0, 3, 2 },
		{-1, 0, 3, 2 }, {-1, 0, 3, 2 }, {-1, 0, 2, 2 }, {-1, 0, 2, 2 },
		{-1,-1, 2, 3 }, {-1,-1, 2, 2 }, {-1,-1, 2, 2 }, {-1,-1, 3, 2 },
		{-1,-1, 3, 2 }, {-1,-1, 3, 2 }, { 0,-1, 2, 2 }, { 0,-1, 2, 3 },
	};
	static final int[] scatterX = new int[SCATTER_COUNT];
	static final int[] scatterY = new int[SCATTER_COUNT];
	static final char[][] tintColors = new char[][] 
	{
		{0x7F, 0x82, 0x77},
		{0x7F, 0x82, 0x77},
		{0xC6, 0xA7, 0x85},
		{0xC6, 0xA7, 0x85},
		{0x5D, 0x61, 0x36},
		{0x5D, 0x61, 0x36}
	};
	/**
	 * The scatter pattern is built once and shared by every cell, so every cell shows the same dot
	 * layout shifted by its cell origin.
	 */
	static
	{
		for (int i = 0; i < SCATTER_COUNT; i++)
		{
			scatterX[i] = GameCanvas.randomBelow(SEGMENT_SIZE_UNITS);
			scatterY[i] = GameCanvas.randomBelow(SEGMENT_SIZE_UNITS);
		}
	}

	public StageRenderer(int unused)
	{
		instance = this;
		loadStage(RaceState.trackIndex);
	}
	
	/**
	 * Draws the view from the car: scenery objects, horizon layers, ground bands,
	 * ground scatter, actors, the arrow to the next checkpoint and the dashboard.
	 */
	public static final void render(Graphics graphics)
	{
		try
		{
			int carX = RallyScreen.instance.worldX;
			int carY = RallyScreen.instance.worldY;
			// The eye point sits behind the car along its direction, so the car itself lands at a
			// positive depth in front of the view.
			int eyeX = carX - (((3 * RallyScreen.dirX) >> 8) << 10);
			int eyeY = carY - (((3 * RallyScreen.dirY) >> 8) << 10);
			updateLoadedArea(false);
			if (RallyScreen.steerAngle != 0)
			{
				updateSinCos();
			}
			long nearX = (RallyScreen.instance.worldX - eyeX) >> 7;
			long nearY = (RallyScreen.instance.worldY - eyeY) >> 7;
			
			long rotY =  RallyScreen.dirX *nearY - RallyScreen.dirY *nearX;
			long rotX = RallyScreen.dirX * nearX + RallyScreen.dirY * nearY;
			// The car is inserted like any scenery object, using its rotated offset from the eye
			// point, so it sorts by depth with the other actors.
			RaceState.insertActor(RallyScreen.instance,  (int)(rotX/10000), (int)(rotY/10000));
		
			for (int i = 0 ; i < activeCount; i++) 
			{
				for (int k = 0; k < cellObjectCount[i]; k++)
				{
					RaceObject object = objects[i][k];
					relX = object.worldX-eyeX >> 7;
					relY = object.worldY-eyeY >> 7;
					depth = RallyScreen.viewDirX* relX + RallyScreen.viewDirY* relY;
					// Objects closer than this depth are drawn as sprites. Farther fuel and repair
					// items (types 31 and 32) stay listed so they can still blink as markers.
					object.inFront = depth < 2928750;
					// Objects with a depth of 937500 or less are skipped, and so are those not in
					// front unless they are of type 31 or 32. Skipping these objects also keeps
					// zero and negative depths away from the division that follows.
					if (depth <= 937500 || !object.inFront && object.type != 31 && object.type != 32)
					{
						continue;
					}
					lateralOffset = (400 * (RallyScreen.viewDirX * relY - RallyScreen.viewDirY * relX)) / depth;
					if (Math.abs(lateralOffset) < MAX_LATERAL_OFFSET) 
					{
						RaceState.insertActor(object, depth / 1250, lateralOffset);
					}
				}
			}
			// The far layer moves 4 pixels per degree of heading and tiles every 88 pixels. The
			// near layer is taken modulo its tile width of 132 pixels, so it wraps without a jump.
			for (int i = -RallyScreen.heading * 4; i < 176; i += 88)
			{
				SpriteRenderer.drawSprite(RaceState.horizonSprites[RaceState.trackIndex][0], i, bandOffsets[0]);
			}
			for (int i = -(RallyScreen.heading * 4) % 132; i < 176; i += 132)
			{
				SpriteRenderer.drawSprite(RaceState.horizonSprites[RaceState.trackIndex][1], i, bandOffsets[1] + 13);
			}
			graphics.setColor(0xd3d7da);
			graphics.fillRect(0, bandOffsets[0] + 60, 176, 35);
			// The first band color is picked from groundScroll, and each band below steps back one
			// entry through the mirrored table, wrapping around at the start.
			int colorIndex = groundScroll / TRANSITION_LEN;
			int bandY = 118+ bandOffsets[0];
		
			for (byte i = 0; i < bandCount; i++) 
			{
				graphics.setColor(groundColors[colorIndex]);
				graphics.fillRect(0, bandY, 176, bandHeights[i]);
				bandY += bandHeights[i];
				colorIndex = (colorIndex + ( groundColors.length - 1)) % groundColors.length;
			}
			renderScatter(graphics, eyeX, eyeY);
			RaceState.renderActors( graphics);
			RaceState.renderParticles( graphics);
			if (RallyScreen.raceActive)
			{
				RallyScreen.instance.drawMinimap(graphics);
			}
			// The checkpoint offset is shifted down by 13 bits so the dot and cross products of
			// direction and offset stay small. The state + 1 index means the arrays need one more
			// entry than the last state that shows an arrow.
			long arrowX = (RaceState.checkpointX[RaceState.flagsPassed + 1] - RallyScreen.instance.worldX) >> 13;
			long arrowY = (RaceState.checkpointY[RaceState.flagsPassed + 1] - RallyScreen.instance.worldY) >> 13;
			long arrowDepth;
			if ((arrowDepth = RallyScreen.dirX * arrowX + RallyScreen.dirY * arrowY) != 0 && RaceState.flagsPassed < 9)
			{
				long offset;
				offset = RallyScreen.dirX * arrowY - RallyScreen.dirY * arrowX;
				// Screen x is 88 at the view centre, and the offset is scaled by 400 over depth,
				// using the same projection as the scenery.
				long screenPos = 88 + 400 * offset / arrowDepth;
				int arrowSprite = 0;
				int posX = 0;
				int blinkMask = 0;
				if (arrowDepth < 0)
				{
					// checkpoint behind: blink an arrow at the side
					if (offset < 0) 
					{
						posX = 3;
						arrowSprite = 302;
					} else 
					{
						posX = 145;
						arrowSprite = 303;
					}
					
					// The arrow for a checkpoint behind the car is drawn on 3 of every 4 frames,
					// so it blinks.
					if ((RenderThread.unpausedFrames & 0x3) !=0 )
						SpriteRenderer.drawSprite(arrowSprite, posX, 74);
					arrowSprite = 0;
				} else if (screenPos < 0) 
				{
					blinkMask = 0x3;
					// point left
					posX = 1;
					arrowSprite = 302;
				} else if (screenPos >= 176) 
				{
					blinkMask = 0x3;
					posX = 147;
					arrowSprite = 303;
				} else if (screenPos < 42) 
				{
					posX = (int)screenPos;
					arrowSprite = 302;
					// A mask of -1 makes the arrow steady while the checkpoint sits near a screen
					// edge. A mask of 3 makes it blink when the checkpoint is off screen. Between
					// x 42 and 133 no arrow is drawn.
					blinkMask = -1;
				} else if (screenPos >= 134) {
					blinkMask = -1;
					posX = (int)screenPos - 28;
					arrowSprite = 303;
				}
				if (arrowSprite!=0)
				{
					if ((RenderThread.unpausedFrames & blinkMask) !=0 )
						SpriteRenderer.drawSprite(arrowSprite, posX, 74);
				}
			}
			SpriteRenderer.drawSprite(371,  1, 195);
			if (RallyScreen.raceActive)
			{
				RallyScreen.drawHud(graphics);
			}
			return;
		}
		catch (Exception e)
		{
			return;
		}
	}
	/**
	 * Draws the ground scatter dots of the loaded cells, sized and tinted by distance.
	 */
	static final void renderScatter(Graphics graphics, int eyeX, int eyeY)
	{
		int r = tintColors[RaceState.trackIndex][0];
		int g = tintColors[RaceState.trackIndex][1];
		int b = tintColors[RaceState.trackIndex][2];
		for (int i = 0; i < activeCount; i++)
		{
			int baseX = cellXIndex[i]*SEGMENT_SIZE_UNITS;
			int baseY = cellYIndex[i]*SEGMENT_SIZE_UNITS;

			for (int j = 0; j < SCATTER_COUNT; j++)
			{
				int dx = (baseX+scatterX[j] - eyeX)>>9;
				int dy = (baseY+scatterY[j] - eyeY)>>9;
				int depth, x;
				// Dots are kept only where 275000 < depth < 625000 and the lateral offset is
				// within 88 pixels. The near bound also keeps depth positive before it is used as
				// a divisor.
				if ((depth = RallyScreen.viewDirX* dx + RallyScreen.viewDirY* dy) <= NEAR_LIMIT || depth >= FAR_DISTANCE || Math.abs((x = (400 * (RallyScreen.viewDirX * dy - RallyScreen.viewDirY * dx)) / depth)) >= 88)
				{
					continue;
				}
				long distNorm = 732500 - depth;
				// This is a quadratic depth-to-row mapping. At depth 625000, distNorm is 107500,
				// which gives y of about 4, so the dot sits near the horizon. At smaller depths y
				// grows, pushing the dot down the screen.
				int y = (int)(225L * distNorm * distNorm / 536556250000L);
				int screenY = 118 + y;
				x += 88;
				// The low two bits of the dot index vary each dot's size and shade from one to
				// four steps.
				int width = 2 + ((y * (1 + (j & 3)) >> 7));
				int height = 1 + ((y * (1 + (j & 3)) >> 8));
				graphics.setColor(r + ((j&3)<<0), g - ((j&3)<<1), b - ((j&3)<<0));
				graphics.fillRect(x, screenY, width, height);
			}
		}
	}
	/**
	 * Frees a cell's slot by moving the last active slot into its place.
	 */
	public static final void releaseCell(byte col, byte row)
	{
		try
		{
			byte[] slot;
			byte index;
			// Each slot entry holds the active slot index in [0], or -1 if the cell is not loaded.
			// Entries [1] and [2] hold the cell's own column and row.
			if ((index = (slot = cellSlots[col][row])[0]) == -1)
			{
				return;
			}
			byte lastSlot = (byte)(activeCount - 1);
			slot[0] = -1;
			// The last active slot is moved into the freed place so slots 0 to activeCount-1 stay
			// contiguous. The object arrays are swapped rather than dropped, so the pooled
			// RaceObjects are reused.
			if (index != lastSlot)
			{
				cellSlots[cellXIndex[lastSlot]][cellYIndex[lastSlot]][0] = index;
				cellXIndex[index] = cellXIndex[lastSlot];
				cellYIndex[index] = cellYIndex[lastSlot];
				RaceObject[] tmp = objects[index];
				objects[index] = objects[lastSlot];
				objects[lastSlot] = tmp;
				cellObjectCount[index] = cellObjectCount[lastSlot];
			}
			cellObjectCount[lastSlot] = 0;
			activeCount--;
		}
		catch (Exception e)
		{
		}
	}
	/**
	 * Allocates the cell pools, resets the car and builds the ground band heights and colors.
	 */
	public final void initStage()
	{
		// There are 9 cell slots with 10 objects each. A view box covers at most 3 by 3 cells, so
		// 9 slots are enough.
		objects = new RaceObject[SCATTER_COUNT/10][10];
		cellObjectCount = new byte[SCATTER_COUNT/10];
		for (int i = 0; i < SCATTER_COUNT/10; i++)
		{
			cellObjectCount[i] = 0;
		}
		cellXIndex = new byte[SCATTER_COUNT/10];
		cellYIndex = new byte[SCATTER_COUNT/10];
		activeCount = 0;
		cellSlots = new byte[16][16][5];
		for (int i = 0; i < 16; i++)
		{
			for (int j = 0; j < 16; j++)
			{
				cellSlots[i][j][0] = -1;
				cellSlots[i][j][1] = (byte)i;
				cellSlots[i][j][2] = (byte)j;
			}
		}
		
		new RallyScreen();
		RallyScreen.instance.resetRace();

		updateLoadedArea(true);
		updateSinCos();
		// The first band starts at screen row 118 plus the layer offset, tracked in 1/16 pixel
		// units.
		int bandBottom = (bandOffsets[0]+118)<<4;
		int step = 16;
		int bandTop = 0;
		bandCount = 0;
		// Each band is 9/8 the height of the one above it, until the bands reach row 208. Starting
		// at 16/16 gives heights of 0, 1, 1, 1, 1, 1, ... pixels growing downward.
		bandTop = bandBottom >> 4; while (bandTop < 208)
		{
			bandHeights[bandCount] =(short) ((bandBottom >> 4) - bandTop);
			bandTop = bandBottom >> 4;
			bandBottom += step;
			step = step * 9 / 8;
			bandCount++;
		}
		// The ten gradient steps are written forwards and mirrored backwards, so cycling through
		// the table gives a smooth back-and-forth fade.
		groundColors = new int[FOG_BANDS * 2];
		int r = colorTable[RaceState.trackIndex>>1][0];
		int g = colorTable[RaceState.trackIndex>>1][1];
		int b = colorTable[RaceState.trackIndex>>1][2];
		short dr = colorTable[RaceState.trackIndex>>1][3];
		short dg = colorTable[RaceState.trackIndex>>1][4];
		short db = colorTable[RaceState.trackIndex>>1][5];
		for (int i = 0; i < FOG_BANDS; i++)
		{
			// The colour channels are kept times 16 so that small per-step deltas accumulate. They
			// are shifted back to 8 bits when each colour is packed.
			int color = (r>>4)<<16 | (g>>4)<<8 | (b>>4);
			groundColors[i] = color;
			groundColors[19-i] = color;
			r += dr;
			g += dg;
			b += db;
		}
		groundScroll = 0;
	}
	public static final void updateCells()
	{
		int col = viewX / SEGMENT_SIZE_UNITS;
		int row = viewY / SEGMENT_SIZE_UNITS;
		int segment = currentSegment;
		// The bounds are clamped to the range 0 to 16. The upper bounds are exclusive, so loops
		// never index past cell 15.
		byte x1 = (byte) Math.min(Math.max(0, ((col + neighborOffsets[segment][0]))), 16);
		byte y1 = (byte) Math.min(Math.max(0, ((row + neighborOffsets[segment][1]))), 16);
		byte x2 = (byte) Math.min(Math.max(0, ((col + neighborOffsets[segment][0] + neighborOffsets[segment][2]))), 16);
		byte y2 = (byte) Math.min(Math.max(0, ((row + neighborOffsets[segment][1] + neighborOffsets[segment][3]))), 16);
		loadedBounds[0][0] = x1;
		loadedBounds[0][1] = y1;
		loadedBounds[1][0] = x2;
		loadedBounds[1][1] = y2;
		// byte cullX1, byte cullY1, byte cullX2, byte cullY2
		cullBounds[0][0] = x1;
		cullBounds[0][1] = y1;
		cullBounds[1][0] = x2;
		cullBounds[1][1] = y2;
		activeCount = 0;
		for (byte x = x1; x < x2; x++)
		{
			for (byte y = y1; y < y2; y++)
			{
				if (cellSlots[x][y][0] == -1)
				{
					populateCell(x, y);
				}
			}
		}
		lastViewX = viewX;
		lastViewY = viewY;
	}
	/**
	 * Returns the next object of an active cell slot, growing the slot's pool by four when full.
	 */
	static final RaceObject allocObject(int slot)
	{
		try
		{
			byte objIdx = cellObjectCount[slot];
			// The pool grows before the last entry is used, so there is always at least one spare
			// entry. Existing RaceObjects are carried over into the larger array.
			if (objIdx + 1 >= objects[slot].length)
			{
				RaceObject[] tmp = new RaceObject[objects[slot].length + 4];
				int i = 0; while (i < objects[slot].length)
				{
					tmp[i] = objects[slot][i];
					i++;
				}
				objects[slot] = tmp;
			}
			if (objects[slot][objIdx] == null)
			{
				objects[slot][objIdx] = new RaceObject();
			}
			cellObjectCount[slot]++;
			return objects[slot][objIdx];
		}
		catch (Exception e)
		{
		}
		return null;
	}
	public static final void loadStage(int track)
	{
		DataInputStream is=null;
		try
		{
			// The stage file holds the start x, y and heading as three ints, then a 16 by 16 table
			// of object counts, then a 16 by 16 table of bonus types.
			is=new DataInputStream(GameCanvas.instance.getClass().getResourceAsStream("stage"+track+".png"));
			// start position and heading
			for(int x=0; x < 3; x++)
			{
				RaceState.startPosition[x]=is.readInt();
			}
			// get map
			for(int y=0; y<16; y++)
			{
				is.readFully(objectCounts[y]);
			}
			for(int y=0; y<16; y++)
			{
				is.readFully(bonusTypes[y]);
			}
			is.close();
			is=null;
			System.gc();
			Thread.yield();
		}
		catch (Exception e)
		{
			try
			{
				is.close();
			}
			catch (Exception e2)
			{
			}
		}
	}
	/**
	 * Fills a cell with seeded random scenery and its bonus object, if any.
	 */
	public static final void populateCell(byte col, byte row)
	{
		try
		{
			// The seed depends only on the cell, so a cell that is released and later populated
			// again gets the same scenery every time.
			GameCanvas.random.setSeed((col + row*16)<<4);
			// Unused slot — pick one
			byte index = activeCount;
			byte[] slot;
			(slot = cellSlots[col][row])[0] = index;
			cellXIndex[index] = col;
			cellYIndex[index] = row;
			cellObjectCount[index] = 0;
			int counts = objectCounts[row][col];
			// Each count byte carries two 4-bit counts, one for each spawn table group. The low
			// nibble is used first.
			for (int i = 0; i < 2; i++)
			{
				if ((counts&15)>0)
				{
					// Each attempt count is capped at 12. Three attempts are made per count, and
					// spots near the cell centre are rejected so the bonus object sits alone.
					int count =( counts&15) + (GameCanvas.randomBelow( counts&15)>>1);
					if (count >12)
					{
						count=12;
					}
					for (int j = 0; j < count*3; j++)
					{
						int tx = GameCanvas.randomBelow(SEGMENT_SIZE_UNITS);
						int ty = GameCanvas.randomBelow(SEGMENT_SIZE_UNITS);
						if (Math.abs(tx - (SEGMENT_SIZE_UNITS / 2)) > SEGMENT_SIZE_UNITS / 16 && Math.abs(ty - (SEGMENT_SIZE_UNITS / 2)) > SEGMENT_SIZE_UNITS / 16)
						{
							byte randomObject = RaceState.spawnTable[RaceState.trackIndex][i][GameCanvas.randomBelow(RaceState.spawnTable[RaceState.trackIndex][i].length)];
							int offsetX = tx + (slot[1] * SEGMENT_SIZE_UNITS);
							int offsetY = ty + (slot[2] * SEGMENT_SIZE_UNITS);
							allocObject(index).place(randomObject, offsetX, offsetY);
						}
					}
				}
				counts>>=4;
			}
			if (bonusTypes[row][col]!=0)
			{
				int offsetX = SEGMENT_SIZE_UNITS/2 + (slot[1] * SEGMENT_SIZE_UNITS);
				int offsetY = SEGMENT_SIZE_UNITS/2 + (slot[2] * SEGMENT_SIZE_UNITS);
				allocObject(index).place(bonusTypes[row][col], offsetX, offsetY);
			}
			activeCount++;
			return;
		}
		catch (Exception e)
		{
		}
	}
	// heading segment and view position of the last cell update
	static public int lastSegment;
	static public int lastViewX;
	static public int lastViewY;
	/**
	 * Releases and populates cells when the view cell or the heading segment has changed.
	 * @return Whether the heading segment has changed.
	 */
	public static final boolean updateLoadedArea(boolean force)
	{
		boolean changedSegment = false;
		int oldCol = lastViewX/SEGMENT_SIZE_UNITS;
		int oldRow = lastViewY/SEGMENT_SIZE_UNITS;

		int newCol = viewX/SEGMENT_SIZE_UNITS;
		int newRow = viewY/SEGMENT_SIZE_UNITS;

		currentSegment = RallyScreen.instance.headingSegment();
		int oldSegment = lastSegment;
		int segment = currentSegment;
		if (oldSegment != segment)
		{
			changedSegment = true;
		}
		// Cells in the old box that are missing from the new box are released first, so their
		// slots are free before the new box is populated.
		if (changedSegment || oldCol != newCol || oldRow != newRow || force)
		{
			lastSegment = segment;
			byte x1 = (byte) Math.min(Math.max(0, ((oldCol + neighborOffsets[oldSegment][0]))), 16);
			byte y1 = (byte) Math.min(Math.max(0, ((oldRow + neighborOffsets[oldSegment][1]))), 16);
			byte x2 = (byte) Math.min(Math.max(0, ((oldCol + neighborOffsets[oldSegment][0] + neighborOffsets[oldSegment][2]))), 16);
			byte y2 = (byte) Math.min(Math.max(0, ((oldRow + neighborOffsets[oldSegment][1] + neighborOffsets[oldSegment][3]))), 16);
			// now coords to populate
			byte x3 = (byte) Math.min(Math.max(0, ((newCol + neighborOffsets[segment][0]))), 16);
			byte y3 = (byte) Math.min(Math.max(0, ((newRow + neighborOffsets[segment][1]))), 16);
			byte x4 = (byte) Math.min(Math.max(0, ((newCol + neighborOffsets[segment][0] + neighborOffsets[segment][2]))), 16);
			byte y4 = (byte) Math.min(Math.max(0, ((newRow + neighborOffsets[segment][1] + neighborOffsets[segment][3]))), 16);
			loadedBounds[0][0] = x3;
			loadedBounds[0][1] = y3;
			loadedBounds[1][0] = x4;
			loadedBounds[1][1] = y4;
			// byte cullX1, byte cullY1, byte cullX2, byte cullY2
			cullBounds[0][0] = x1;
			cullBounds[0][1] = y1;
			cullBounds[1][0] = x2;
			cullBounds[1][1] = y2;
			// free up old
			for (byte x = x1; x < x2; x++)
			{
				for (byte y = y1; y < y2; y++)
				{
					// Cells that are in both boxes keep their objects, so their done flags are
					// preserved.
					if (x >= x3 && x < x4 && y >= y3 && y < y4)
					{
						continue;
					}
					// release cell, it's not on new map
					releaseCell(x, y);
				}
			}
			// now setup the ones that are not there
			for (byte x = x3; x < x4; x++)
			{
				for (byte y = y3; y < y4; y++)
				{
					if (cellSlots[x][y][0] == -1)
					{
						populateCell(x, y);
					}
				}
			}
			lastViewX = viewX;
			lastViewY = viewY;
			return changedSegment;
		}
		return changedSegment;
	}
	public static final void update()
	{
		RallyScreen.instance.act();
		for (int i = 0; i < activeCount; i++)
		{
			if (objects [i] !=null)
			{
				for (int k = 0; k < cellObjectCount[i]; k++)
				{
					RaceObject object = objects[i][k];
					object.act();				}
			}
		}
	}
}
