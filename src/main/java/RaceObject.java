/*
 * A scenery, bonus or checkpoint object placed in world units, which also holds the shared ranking
 * display state. updateScreen turns the object's distance into a size frame and screen position,
 * and drawSprite draws from those values. act tests the object against the car, passed in as a
 * RaceObject, and applies the response for its type: bump, slow down, jump, flag, finish, fuel or
 * repair. Passing a flag in order records a ranking snapshot, which drawRankings then shows for
 * six seconds.
 */
import javax.microedition.lcdui.Graphics;

public class RaceObject 
{
	static final byte[] radiusScale = // collision radius per object type
	{
	     8, 8, 8, 8, 8, 8, 10, 10, 14, 14, 6,// 11
	     6, 5, 8, 8, 10, 0, 0, 0, 0, 60, 60,// 22
	    60,60,60,60,60,60,60, 0,60,20,20,    	     
	    0
	};

	// collision response per object type: 1 = push back, 2 = slow down, 3 = jump
	static final byte[] behaviorKind = 
	{
	     1, 1, 2, 2, 2, 2, 1, 1, 3, 3, 1,// 11
	     1, 1, 1, 1, 2, 0, 0, 0, 0, 0, 0,// 22
	     0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 
	     0
	};
	static final int[] spriteFrames = // base sprite frame per object type
	{
		112,126, 98,105,
		140,147,243,257,
		 24, 31, 63, 77,
		161, 91,154,277,
		  0,  0,  0,  0,
		196,285,285,285,
		285,285,285,285,
		285,
		  0,217,175,182
	};
	
	public static String[] hudMessages;
	public static String[] encouragements;
	/**
	 * Passes when the squared distance is strictly below radius squared. For example, with radius
	 * 8192, dx 5000 and dy 7000 pass the box test, but 74,000,000 is not below 67,108,864, so it
	 * returns false.
	 */
	public final boolean isNear(final RaceObject object, final int radius)
	{
		// bounding box, then full-radius check
		long x;
		if (Math.abs((x = worldX - object.worldX)) > radius)
		{
			return false;
		}
		long y;
		if (Math.abs((y = worldY - object.worldY)) > radius)
		{
			return false;
		}
		// The sum is computed in long because radius arrives pre-shifted by 10 bits, and squaring
		// it would overflow an int.
		if (x * x + y * y < (long)radius * radius)
		{
			return true;
		}
		return false;
	}
	RaceObject next;
	RaceObject prev;
	byte frame; // size frame by distance, 0-6
	short screenX, screenY;
	int distance; // along-axis distance
	int laneOffset; // lateral screen offset

	int worldX;
	int worldY;
	byte type = -1;
	boolean inFront; // within drawing distance; set each frame by StageRenderer.render
	boolean done; // already collected or passed
	public RaceObject() 
	{
		done = false;
	}

	public void updateScreen(Graphics g) 
	{
		try
		{
			long relDistance = distance - (3 * RallyScreen.instance.distance>>2);
			long relHorizon = 2343 - (3* RallyScreen.instance.distance>>2);
			if (type == 6 || type == 7) 
			{ 
				relDistance = (relDistance * 3) / 4;
			}
			frame =(byte) Math.max(0, Math.min(6, (int)( (28 * relDistance * relDistance) / (3 * relHorizon * relHorizon))));
			// 5489649 is 2343 squared, so distance 2343 maps to y 118 and distance 0 maps to y
			// 343.
			screenY = (short)(118 + (short)(225 * (2343-distance) * 
					(2343-distance) / 5489649L));
			screenX = (short)(88 + laneOffset);
		}
		catch (Exception e)
		{
		}
	}
	static	byte messageCounter = 0;
	public static final String[][] messageTable=new String[][]
	{
	    {"On to the next one!" },
		{"Wrong flag" },
	    {"Fuel!" },
	    {"Repair!" },
	    {"Congratulations!","Leg finished!!"},
	    {"Look for fuel" },
	    {"Be careful!!" },
	};
	
	/**
	 * Each size set spans seven frames (0–6). This is why types 20 and 30 stack two more layers at
	 * +7 and +14.
	 */
	public void drawSprite(Graphics g)
	{
		try
		{
			if (screenY < 337 && !done)
			{
				if (inFront == true)
				{
					SpriteRenderer.drawSprite(spriteFrames[type] + frame, screenX, screenY);
					if (type== 20 || type == 30)
					{
						SpriteRenderer.drawSprite(spriteFrames[type] + frame+7, screenX, screenY);
						SpriteRenderer.drawSprite(spriteFrames[type] + frame+14, screenX, screenY);
					}
				}
				else
				{
					// Fuel (31) and repair (32) items that are out of drawing range still show a
					// marker at y 84. It appears on two of every four frames.
					if (type == 31)
					{
						if ((RenderThread.unpausedFrames &3) <=1)
						{
							SpriteRenderer.drawSprite(284, screenX, 84);
						}
					}
					else if (type == 32)
					{
						if ((RenderThread.unpausedFrames &3) <=1)
						{
							SpriteRenderer.drawSprite(319, screenX, 84);
						}
					}
				}
			}
		}
		catch (Exception e)
		{
		}
	}
	public final void place(byte objType, int px, int py)
	{
		type = objType;
		worldX = px;
		worldY = py;
		done = false;
	}
	public void act()
	{
		// The collision radius is radiusScale shifted into world units. Any collision response
		// needs jumpHeight at most 3.
		int radius = radiusScale[type]<<10;
		if (isNear(RallyScreen.instance, radius) && RallyScreen.jumpHeight <= 3)
		{
			switch (behaviorKind[type])
			{
				case 1:
					// bump: push the car back out to the collision ring and stop it
					if (!RaceScreen.raceOver)
					{
						// The banner shows when bit 2 of the pre-increment counter is clear, which
						// is four bumps out of every eight.
						if (((messageCounter++) & 4) == 0)
						{
							MessageBanner.show(messageTable[6],new byte[]{55},4000,false);
						}
						if (Math.abs(RallyScreen.speed)> 64)
						{
							// damage a random part
							byte part = (byte)GameCanvas.randomBelow(4);
							RallyScreen.partStates[part] =(byte) Math.max(0, RallyScreen.partStates[part] -1); 
							RaceState.spawnExplosion(88, RallyScreen.instance.screenY-12);
							RallyScreen.markerBlink[part]=12;
						}
					}
					long objectDistanceWorldX;
					long objectDistanceWorldY;
					objectDistanceWorldX = RallyScreen.instance.worldX - worldX;
					objectDistanceWorldY = RallyScreen.instance.worldY - worldY;
					// The offset is rescaled so its |dx|+|dy| equals radiusScale<<11, twice the
					// collision radius. With radiusScale 8 and an offset of (3000, 1000), the car
					// moves to (12288, 4096). Its Euclidean length is then at least 16384/√2 ≈
					// 11585, outside the 8192 ring.
					RallyScreen.instance.worldX = worldX + (int)(((radiusScale[type]<<11) * objectDistanceWorldX)/(Math.abs(objectDistanceWorldX)+Math.abs(objectDistanceWorldY)));
					RallyScreen.instance.worldY = worldY + (int)(((radiusScale[type]<<11) * objectDistanceWorldY)/(Math.abs(objectDistanceWorldX)+Math.abs(objectDistanceWorldY)));
					RallyScreen.speed = 0;
					GameCanvas.playCrash();
					break;
				case 2:
					// slow down by 10%
					RallyScreen.speed = ((RallyScreen.speed*9) / 10);
					break;
				case 3:
					// jump: launch speed proportional to speed
					RallyScreen.jumpSpeed =  ((RallyScreen.jumpSpeeds[0]* RallyScreen.speed)/450);
					RallyScreen.jumpHeight += RallyScreen.jumpSpeed;
					break;
			}
			switch (type)
			{
				case	8:
				case	9:
				if (RallyScreen.speed>64)
				{
					RaceState.spawnSand(88, RallyScreen.instance.screenY);
				}
				break;
				case 15:
				if (RallyScreen.speed>64)
				{
					RaceState.spawnSplash(88, RallyScreen.instance.screenY);
				}
				break;
				// checkpoint flags
				case	21:
				case 	22:
				case	23:
				case	24:
				case	25:
				case	26:
				case	27:
				case	28:
				if (!RaceScreen.raceOver && !done)
				{
					// Flags count only in order. With flagsPassed 2, only type 23 is taken, and
					// any other flag gives the wrong-flag banner at most once per 8000 ms.
					int correctFlagIndex = type - 21;
					if (RaceState.flagsPassed == correctFlagIndex)
					{
						done = true;
						rankTime = (int)((System.currentTimeMillis())-RallyScreen.clockStart);
						rankFlag = RaceState.flagsPassed;
						rankTrack = RaceState.trackIndex;
						rankExpiry = System.currentTimeMillis()+ 6*1000;
						// Clearing the bonus entry at the car's cell stops populateCell from
						// placing this flag again when the cell is reloaded.
						StageRenderer.bonusTypes[RallyScreen.instance.worldY/StageRenderer.SEGMENT_SIZE_UNITS][RallyScreen.instance.worldX/StageRenderer.SEGMENT_SIZE_UNITS] = 0;
						GameCanvas.playGetItem();
						RaceState.flagsPassed++;
					}
					else
					{
						if (System.currentTimeMillis()-RallyScreen.wrongFlagTime>8000)
						{
							RallyScreen.wrongFlagTime = System.currentTimeMillis();
							MessageBanner.show(messageTable[1],new byte[]{55},4000,false);
							GameCanvas.playGetItem();
						}
					}
					return;
				}
				break;
				case 30:
				// Finishing needs all eight flags (21–28). The increment to 9 makes
				// StageRenderer.render stop drawing the checkpoint arrow.
				if (RaceState.flagsPassed >= 8)
				{
					if (!RaceScreen.raceOver)
					{
						RaceScreen.finished = true;
						RaceScreen.raceOver = true;
						RaceScreen.endedAt = System.currentTimeMillis();
						RaceState.flagsPassed++;
						MessageBanner.show(messageTable[4],null ,4000,true);
						GameCanvas.playWin();
					}
					return;
				}
				break;
				case 31:// fuel
				if (!RaceScreen.raceOver && !done)
				{
					done = true;
					// Refuelling adds 3199999, capped at 5333333.
					RallyScreen.fuelLeft = Math.min( 5333333L, RallyScreen.fuelLeft+ 3199999L);
					StageRenderer.bonusTypes[RallyScreen.instance.worldY/StageRenderer.SEGMENT_SIZE_UNITS][RallyScreen.instance.worldX/StageRenderer.SEGMENT_SIZE_UNITS] = 0;
					MessageBanner.show(messageTable[2], null,4000,true);
					GameCanvas.playGetItem();
				}
				return;
				case 32:
				if (!RaceScreen.raceOver && !done)
				{
					done = true;	
					StageRenderer.bonusTypes[RallyScreen.instance.worldY/StageRenderer.SEGMENT_SIZE_UNITS][RallyScreen.instance.worldX/StageRenderer.SEGMENT_SIZE_UNITS] = 0;
					for (int i = 0; i < RallyScreen.partStates.length ; i++)
					{
						// Each part gains 2, capped at 5.
						RallyScreen.partStates[i] = (byte)Math.min( 5, (RallyScreen.partStates[i] + 2));
					}
					MessageBanner.show(messageTable[3], null, 4000,true);
					GameCanvas.playGetItem();
				}
			}
		}
	}
	/** place of each competitor */
	static byte[] rankPositions;
	/** competitor at each place; the slot left at -1 is the player's place */
	static byte[] rankOrder;
	static boolean needsRefresh=true;
	static	int rankFlag;
	static	int rankTrack;
	static	int rankTime;
	static	long rankExpiry = 0;
	/**
	 * Shows the ranking banner once per snapshot and only until rankExpiry. After expiry,
	 * needsRefresh is set so the next snapshot is recomputed.
	 */
	static final void drawRankings(Graphics g)
	{
		if (System.currentTimeMillis()> rankExpiry)
		{
			needsRefresh=true;
			return;
		}
		if (needsRefresh)
		{
			for (int i = 0; i < rankPositions.length; i++)
			{
				rankPositions[i] = -1; 
				rankOrder[i] = -1;
			}
			// A competitor's place is the count of others with a lower time at this track and
			// flag. Ties go to the lower index. The player, with rankTime, goes ahead of any
			// competitor whose time is equal or higher. For example, with times 10–60 in steps of
			// 10 and a player time of 25, competitors take places 0, 1 and 3–6.
			for (byte x = 0; x < 6; x++)
			{
				byte myPlace = 0;
				int myTime = RaceState.timeTable[x][rankTrack][rankFlag][1];
				for (byte y = 0; y < 6; y++)
				{
					if (x !=y)
					{
						int hisTime = RaceState.timeTable[y][rankTrack][rankFlag][1];
						if (((myTime > hisTime) || (myTime == hisTime && x > y)))
						{
							myPlace++;
						}
					}
				}
				if (myTime >= rankTime)
				{
					myPlace++;
				}
				rankPositions[x] = myPlace;
				rankOrder[myPlace] = x;
			}
			needsRefresh=false;
			int place =0;
			// The one slot of the seven left at -1 is the player's place. In the example above
			// that is slot 2, shown as "position 3".
			for (int i = 0; i < rankOrder.length; i++)
			{
				if (rankOrder[i] == -1)
				{
					place =i;
				}
			}
			hudMessages[0]= ("We are in position "+(place+1));
			// The message threshold tightens on later tracks. With rankTrack 2, zero-based places
			// 5 and 6 get "Hurry!", place 4 gets "Stay focussed", and lower places get "We are
			// doing well".
			if (place > 6 - rankTrack)
			{
				hudMessages[1] = encouragements[2];	
			}
			else
			{
				if (place== 6 - rankTrack)
				{
					hudMessages[1] = encouragements[1];	
				}
				else
				{
					hudMessages[1] = encouragements[0];	
				}
			}
			MessageBanner.show(hudMessages, new byte[] { 55 }, 4000, false);
		}
		return;
		
	}
	static { rankPositions =new byte[7]; rankOrder=new byte[rankPositions.length]; needsRefresh=true; }
	static { messageCounter = 0; }
	static { hudMessages=new String[]{null, null}; }
	static {	encouragements = new String[]{"We are doing well","Stay focussed","Hurry!"}; }
};
