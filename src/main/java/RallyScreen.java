/*
 * Simulates and draws the player's rally car. Each call to act runs one physics step: steering,
 * fuel drain, speed, the jump bounce, movement clamped to a 4194304-unit square, and ground
 * scroll. drawSprite and updateScreen project the car and its shadow onto the screen from the
 * inherited laneOffset and distance; drawMinimap draws a 49-pixel map around the car, and drawHud
 * draws the speed bar, speedometer, flags left, countdown, part markers and fuel gauge. Most state
 * is static and shared with StageRenderer, RaceState and ResultScreen. resetRace must run before
 * act so that position, heading and view start consistent.
 */
import javax.microedition.lcdui.Graphics;

public final class RallyScreen extends RaceObject{
	/**
	 * Top speed, indexed by partStates[1]; an intact part (5) allows 450.
	 */
	public static final short[]   topSpeeds      = { 45*5, 54*5, 63*5, 72*5, 81*5, 90*5 };

	/**
	 * Acceleration per step, indexed by partStates[3].
	 */
	public static final short[]   accelRates     = {  2, 2, 3, 3, 4, 4 };
	
	/**
	 * Launch speed of a jump, indexed by partStates[0].
	 */
	public static final byte[]    jumpSpeeds     = {   5,   5,   4,   4,   3,  3 };
	
	/**
	 * jumpSpeed and jumpHeight drive the vertical bounce; jumpHeight is subtracted from the car's
	 * sprite y.
	 */
	static int   jumpSpeed   = 0;
	
	static int   jumpHeight = 0;

	/**
	 * Most negative speed allowed, indexed by partStates[1].
	 */
	public static final short[]   reverseSpeeds  = { -15*5, -18*5, -21*5, -24*5, -27*5, -30*5};
	
	/**
	 * turnLimits and turnRanges bound steerAngle above and below for each partStates[2] value;
	 * turnLimits[5] (5) also scales the sprite frame.
	 */
	static final byte[]    turnLimits     = {  2, 2, 3, 4, 4, 5 };

	static final byte[]    turnRanges     = { -2, -2, -3, -4, -4, -5 };

	/**
	 * Degrees added to heading each step.
	 */
	static int   steerAngle       = 0;
	
	/**
	 * Four part conditions, where 5 is intact. Index 0 drives jumps, 1 top and reverse speed, 2
	 * steering range and 3 acceleration. ResultScreen reads them when a leg is won.
	 */
	public static byte[] partStates = new byte[ 4 ];
	static {
		for ( int i = 0 ; i < partStates.length ; ++i )
			partStates[ i ] = 5;
	}
	
	public final static byte[] hudOrigin   = {  23, 19 };

	/**
	 * Per-part countdowns; drawHud decrements them and blinks a marker while its count is
	 * positive.
	 */
	public static byte[]   markerBlink  = new byte[ 4 ];
	
	/**
	 * Base sprite index per part state; drawHud adds the part index.
	 */
	public static final char[] markerIcons = { 239, 0x144, 0x144, 320, 320 };

	public static final byte[][]   markerOffsets = { { 5, 5 }, { 20, 4 },
	                                                 { 20, 5 }, {  4, 8 },
	                                                 };
	
	/**
	 * One state per car overlay piece, cycling 0 to 2; state 2 hides that piece.
	 */
	public static byte[]   crowdStates    = new byte[ 3 ];
	public static boolean  raceActive;
	
	static boolean steeringChanged;

	static int   heading;
	
	/**
	 * Four speed bar segments, whose widths sum to 55 pixels, the full bar at speed 450.
	 */
	static final int[]   speedBarColors       = { 0x66FE32, 0xFEFE00, 0xFE9832, 0xFE0000 };
	static final byte[]    speedBarWidths       = {   22,   14,   11,   8  };

	/**
	 * Remaining fuel; it starts at 5333333, a third of that (1777777) is the low-fuel threshold,
	 * and a sixth (888888) speeds up the icon blink.
	 */
	static long fuelLeft;
	
	/**
	 * The mm:ss text is rewritten in place by updateClock.
	 */
	static char[] timerText = { '0', '0', ':', '0', '0' };
	static long lastSeconds = 0, lastMinutes = 0;
	
	public static long wrongFlagTime, clockStart;
	/**
	 * Heading unit vector from cosFixed/sinFixed; act moves the car by it scaled by speed.
	 */
	static int dirX, dirY;
	static int viewDirX, viewDirY;
	static int deltaX, deltaY;
	/**
	 * Either 0 or -1, a one-pixel shake added to the car sprite's y.
	 */
	static int slide;
	static int markerX, markerY;
	static int speed;
	static RallyScreen instance;
	/**
	 * Registers the instance, fills the tank and gives each overlay piece a random starting state.
	 */
	public RallyScreen() {
	  instance = this;
	  fuelLeft = 5333333;
	  wrongFlagTime = 0;
	  clockStart = 0;
	  for ( int i = 0 ; i < crowdStates.length ; ++i )
	    crowdStates[ i ] = ( byte ) GameCanvas.randomBelow( 3 );
	}

	/**
	 * t is in milliseconds, and only digits that changed are rewritten. For t = 125000, seconds is
	 * 5000 / 1000 = 5 and minutes is 2, giving "02:05". Minutes wrap through % 99.
	 */
	static final void updateClock( long t ) {
		long seconds = t % 60000 / 1000 % 60;
		long minutes = t / 60000 % 99;
		if ( lastSeconds != seconds )
		{
			lastSeconds = seconds;
			timerText[ 3 ] = ( char ) ( '0' + seconds / 10 );
			timerText[ 4 ] = ( char ) ( '0' + seconds % 10 );
		}
		if ( lastMinutes != minutes )
		{
			lastMinutes = minutes;
			timerText[ 0 ] = ( char ) ( '0' + minutes / 10 );
			timerText[ 1 ] = ( char ) ( '0' + minutes % 10 );
		}
	}
	public final void updateScreen( Graphics g ) {
		try {
		  // Shadow and car share this projection: x grows with laneOffset over distance, y drops
		  // toward 118 as distance nears 2343, e.g. distance 2343 gives 118 and distance 0 gives
		  // 343.
		  screenX = ( short ) ( 88 + 400 * laneOffset / distance );
		  screenY = ( short ) ( 118 + ( short ) ( 225 * ( 2343 - distance ) * ( 2343 - distance ) / ( 2343 * 2343 ) ) );
		  // steerAngle -5..5 maps to -2..2 (for example 5 * 5 / 10 = 2), so the shadow uses frames
		  // 11 to 15. A zero distance throws on division and the catch skips the draw for that
		  // frame.
		  final int steerFrame = 13 + steerAngle * 5 / ( 2 * turnLimits[ 5 ] );
		  SpriteRenderer.drawSprite( steerFrame, 88, screenY );
		} catch ( Exception e ) { }
	}
	public final void drawSprite( Graphics g ) {
		try {
		  screenX = ( short ) ( 88 + 400 * laneOffset / distance );
		  screenY = ( short ) ( 118 + ( 225 * ( 2343 - distance ) * ( 2343 - distance ) / ( 2343 * 2343 ) ) );
		  final int steerFrame = steerAngle * 5 / ( 2 * turnLimits[ 5 ] );
		  int wear;
		  // Each part state counts up to 5, so the sum is 20 when all are 5; particles start
		  // once the total lost reaches 5, and wear / 5 sets how many.
		  if ( ( wear = 20 - 
				  ( partStates[ 0 ] + 
				    partStates[ 1 ] +
				    partStates[ 2 ] +
				    partStates[ 3 ] ) ) >= 5 )
		    spawnParticles( 88, screenY - 26, steerFrame,
			        steerAngle, speed, wear / 5 );
		  // The car uses frames 4 to 8 at x 88, raised by jumpHeight and shifted by slide.
		  SpriteRenderer.drawSprite( 6 + steerFrame, 88, screenY - jumpHeight + slide );
		  for ( int i = 0 ; i < crowdStates.length ; ++i )
		    if ( crowdStates[ i ] < 2 )
		      SpriteRenderer.drawSprite( 328 + ( steerFrame + 3 ) * 6 + i * 2 + crowdStates[ i ],
			  88, screenY - jumpHeight + slide );
		  RaceState.spawnDust( 88, screenY - 4, speed );
		} catch ( Exception e ) { }
	}
	final void drawMinimap( Graphics g )
	{
		final int squareSize = 24;
		final int arrowOrigin = 32;
		final int cellSize = squareSize / 4;
		// Only grid cells within 1048576 units of the car are visited, with indices clipped to
		// 0..15.
		final int startIndexX = Math.max( 0, ( worldX - 1048576 ) / StageRenderer.SEGMENT_SIZE_UNITS );
		final int startIndexY = Math.max( 0,
				( worldY - 1048576 ) / StageRenderer.SEGMENT_SIZE_UNITS );
		final int endIndexX = Math.min( 15,
				( worldX + 1048576 ) / StageRenderer.SEGMENT_SIZE_UNITS );
		final int endIndexY = Math.min( 15,
				( worldY + 1048576 ) / StageRenderer.SEGMENT_SIZE_UNITS );
		int currentX, currentY = 0;
		g.setColor( 0x002800 );
		g.fillRect( 120, 8, 49, 49 );
		// Pixel offset of the first row from the map centre (144, 32): 24 pixels span 1048576
		// world units.
		currentY = squareSize *
				( startIndexY * StageRenderer.SEGMENT_SIZE_UNITS - worldY ) / 1048576;
		for ( int i = startIndexY ; i <= endIndexY ; ++i )
		{
			currentX = squareSize *
					( startIndexX * StageRenderer.SEGMENT_SIZE_UNITS - worldX ) /
						1048576;
			for ( int j = startIndexX ; j <= endIndexX ; ++j )
			{
				// Each cell's green brightness rises with the low four bits of its object count.
				g.setColor( 0, 96 + ( StageRenderer.objectCounts[ i ][ j ] & 0x0F ) * 3, 0 );
				g.fillRect( 144 + currentX, arrowOrigin + currentY, cellSize, cellSize );
				currentX += cellSize;
			}
			currentY += cellSize;
		}
		g.setColor( 0x002800 );
		// grid lines, positions kept in 1/16 pixel
		currentX = ( ( 1048576 - ( worldX % 1048576 ) ) *
				49 << 4 ) / 2097152;
		currentY = ( ( 1048576 - ( worldY % 1048576 ) ) * 
				49 << 4 ) / 2097152;
		while( currentX < 49 << 4 )
		{
			g.fillRect( 120 + ( currentX >> 4 ), 8, 1, 49 );
			currentX +=
					( ( 49 << 4 ) / 2 );
		}
		while( currentY < 49 << 4 )
		{
			g.fillRect( 120, 8 + ( currentY >> 4 ), 49, 1 );
			currentY +=
					( ( 49 << 4 ) / 2 );
		}
		// Markers sit 131072 units into their cell.
		currentX = squareSize * ( startIndexX * StageRenderer.SEGMENT_SIZE_UNITS + 131072 - worldX ) /
				1048576;
		currentY = squareSize * ( startIndexY * StageRenderer.SEGMENT_SIZE_UNITS + 131072 - worldY ) /
				1048576;
		byte object;
		for ( int i = startIndexY ; i <= endIndexY ; ++i )
		{
			for ( int j = startIndexX ; j <= endIndexX ; ++j )
			{
				if ( ( object = StageRenderer.bonusTypes[ i ][ j ] ) ==
						0 )
					continue;
				int frameTop, frameBottom;
				// blinking markers skip some frames
				if ( object == 31 )
				{
					frameTop = 51;
					frameBottom = 52;
					if ( ( RenderThread.unpausedFrames & 3 ) == 0x00 )
						continue;
				}
				else if ( object == 32 )
				{
					frameTop = frameBottom = 50;
					if ( ( RenderThread.unpausedFrames & 3 ) == 0x00 )
						continue;
				}
				else if ( RaceState.flagsPassed == 8 &&
							object == 30 ||
						RaceState.flagsPassed == object - 21 )
				{
					frameTop = 292;
					frameBottom = 293;
					if ( ( RenderThread.unpausedFrames & 1 ) == 0x00 )
						continue;
				}
				else
				{
					frameTop = 294;
					frameBottom = 295;
				}
				// Each cell step adds 98 >> 4, about 6 pixels, on top of the start offset.
				markerY = ( currentY + arrowOrigin ) +
						( ( i - startIndexY ) * 98 >> 4 );
				markerX = ( currentX + 144 ) +
						( ( j - startIndexX ) * 98 >> 4 );
				// The top half is drawn only from y 8 and the bottom half only below 57, so
				// markers near the panel edges are cut.
				if ( markerY < 60 )
				{
					if ( markerY >= 8 )
					{
						SpriteRenderer.drawSprite( frameTop,
								markerX, markerY );
					}
					if ( markerY < 57 )
					{
						SpriteRenderer.drawSprite( frameBottom,
								markerX, markerY );
					}
				}
			}
		}
		g.setColor( 0x00FF00 );
		// Heading line from the map centre, length dir >> 11.
		g.drawLine( 144, 32, 144 + ( dirX >> 11 ),
				32 + ( dirY >> 11 ) );
		g.setColor( 0xFFFFFF );
		g.fillRect( 144, 32, 1, 1 );
		SpriteRenderer.drawSprite( 17, 115, 2 );
	}
	static final void drawHud( Graphics g ) {
		// Lit bar length in pixels. At speed 225, w is 27: segment 0 fills 27 pixels from its
		// start, then segment 1 fills the remaining 5 in its own colour.
		int w = speed <= 0 ? 0 : speed * 55 / 450;
		for ( int i = 0, sx = 5 ; i < speedBarColors.length ; sx += speedBarWidths[ i ], ++i )
		{
			g.setColor( speedBarColors[ i ] / 2 );
			g.fillRect( sx + 55 / speedBarColors.length + 2, 8, speedBarWidths[ i ], 7 );
			if ( w > 0 )
			{
				g.setColor( speedBarColors[ i ] );
				g.fillRect( sx + 55 / speedBarColors.length, 10,
						w, 7 );
				w -= speedBarWidths[ i ];
			}
		}
		g.setColor( 0x000000 );
		g.fillRect( 80, 4, 24, 15 );
		g.setColor( 0x6A5E9A );
		g.fillRect( 81, 5, 22, 7 );
		g.setColor( 0x9782C2 );
		g.fillRect( 81, 12, 22, 6 );
		// Speedometer reads |speed| * 220 / 450, so 450 shows 220. Three digits are drawn right to
		// left from x 96, 7 pixels apart, as sprites 305 + digit.
		w = Math.abs( speed * 220 / 450 );
		for ( int i = 0 ; i < 3 ; ++i )
		{
			SpriteRenderer.drawSprite( 305 + w % 10, 94 - i * 7 + 2,
					6 );
			w /= 10;
		}
		g.setColor( 0x009000 );
		// Flags still to pass, out of 9.
		SpriteRenderer.drawText( g, String.valueOf( 9 - RaceState.flagsPassed ), 21, 52, false );
		SpriteRenderer.drawSprite( 372, 30, 51 );
		// Remaining time counts down from RaceState.targetTime once the timer has started and never
		// shows below zero.
		long m = RaceState.targetTime;
		if ( RaceScreen.started )
			m -= System.currentTimeMillis() - clockStart;
		updateClock( m < 0 ? 0 : m );
		g.setColor( 0 );
		SpriteRenderer.drawText( g, new String( timerText ), 23, 39, false );
		SpriteRenderer.drawSprite( 238, hudOrigin[ 0 ], hudOrigin[ 1 ] );
		for ( int i = 0 ; i < markerOffsets.length ; ++i )
		{
			// A part state of 5 indexes past the end of markerIcons' used range and hides
			// the marker.
			if ( partStates[ i ] >= 5 )
				continue;
			if ( markerBlink[ i ] > 0 )
				markerBlink[ i ]--;
			if ( markerBlink[ i ] <= 0 || ( RenderThread.unpausedFrames % 4 ) < 2 )
				SpriteRenderer.drawSprite(
						markerIcons[ partStates[ i ] ] + i,
						hudOrigin[ 0 ] + markerOffsets[ i ][ 0 ],
						hudOrigin[ 1 ] + markerOffsets[ i ][ 1 ] );
		}
		// Gauge height is fuelLeft * 40 / 5333333; for example 1777777 gives 13 pixels, and the
		// red level mark sits at 44 - w.
		w = ( int ) ( fuelLeft * 40 / 5333333L );
		g.setColor( fuelLeft > 1777777 ? 0x99CC00 : 0xCC6000 );
		g.fillRect( 5, 5 + ( 40 - w ), 6, w );
		g.setColor( 0xFFFFFF );
		g.drawRect( 5, 5, 6, 40 );
		g.setColor( 0xFF0000 );
		g.fillRect( 4, 44 - w, 7 + 2, 2 );
		// fuel icon blinks faster as the tank empties
		if ( fuelLeft > 1777777 || fuelLeft > 888888 &&
				( RenderThread.unpausedFrames & 3 ) <= 0x02 ||
				( RenderThread.unpausedFrames & 1 ) < 0x01 )
			SpriteRenderer.drawSprite( 284, 9, 48 );
	}
	final int speedEnergy()
	{
		// Fuel used per step: (speed² + 50625) >> 5. At speed 450 that is 253125 >> 5 = 7910, so a
		// full tank lasts about 674 steps; negative speeds cost the same as positive ones.
		return speed == 0x0000 ? 0x0000 : ( ( speed * speed ) +
				50625 ) >> 5;
	}
	final int headingSegment() {
		// Rounds heading to the nearest of N sectors, N = neighborOffsets.length. With 8 entries,
		// heading 350 gives (350 + 22) / 45 % 8 = 0.
		return ( heading + 360 / ( StageRenderer.neighborOffsets.length * 2 ) ) /
				( 360 / StageRenderer.neighborOffsets.length ) %
				StageRenderer.neighborOffsets.length;
	}
	public final void resetRace() {
		worldX = RaceState.startPosition[ 0 ];
		worldY = RaceState.startPosition[ 1 ];
		heading = RaceState.startPosition[ 2 ];
		// The first leg resets every part to 5; later legs keep earlier losses but clamp to
		// 5.
		if ( RaceState.trackIndex == 0 ) {
			for ( int i = 0 ; i < partStates.length ; ++i )
				partStates[ i ] = 5;
		}
		else {
			for ( int i = 0 ; i < partStates.length ; ++i )
				partStates[ i ] = ( byte ) Math.min( 5, partStates[ i ] );
		} 
		steerAngle = 0;
		jumpSpeed = 0;
		jumpHeight = 0;
		speed = 1;
		steeringChanged = true;
		slide = 0;
		raceActive = true;
		// The current and last view, and the current and last segment, are set equal so that
		// updateCells starts from one consistent position.
		StageRenderer.viewX = worldX;
		StageRenderer.viewY = worldY;
		StageRenderer.lastViewX = StageRenderer.viewX;
		StageRenderer.lastViewY = StageRenderer.viewY;
		StageRenderer.currentSegment = headingSegment();
		StageRenderer.lastSegment = StageRenderer.currentSegment;
		StageRenderer.updateCells();
	}
	static final void spawnParticles( final int x, final int y, final int steerFrame,
			final int angle, final int speed, final int n ) {
		// Only grounded cars emit particles; the loop runs from n + randomBelow(1) down to 0
		// inclusive.
		if ( jumpHeight == 0 )
			for ( int i = n + GameCanvas.randomBelow( 1 ) ; i >= 0 ; --i )
				RaceState.spawnParticle(
						x + steerFrame * 6 + GameCanvas.randomBelow( 8 ) - 4, y - 2 - i % 2,
						( byte ) -( angle / 2 + GameCanvas.randomBelow( 3 ) - 1 ),
						( byte ) ( -2 - GameCanvas.randomBelow( 3 ) - ( angle == 0 ? 0 : 1 ) ),
						( byte ) 0, ( byte ) ( speed / 180 ),
						( byte ) ( angle == 0 ? 1 : 1 + ( RenderThread.unpausedFrames % 2 ) ),
						( byte ) ( angle == 0 ? 1 + ( RenderThread.unpausedFrames % 2 ) : 1 ),
						( byte ) ( 3 + GameCanvas.randomBelow( 3 ) + ( angle == 0 ? 0 : 2 ) ),
						GameCanvas.randomBelow( 2 ) == 0 ? 0x282010 : 0x2A2A2A );
	}
	public final void act() {
		try
		{
			boolean hitEdge = false;
			// Steering is clamped to the range allowed by partStates[2]; while grounded it
			// also self-centres by one each step, twice when inside range.
			if ( steerAngle <= turnLimits[ partStates[ 2 ] ] )
			{
				if ( steerAngle < turnRanges[ partStates[ 2 ] ] )
					steerAngle = turnRanges[ partStates[ 2 ] ];
				else if ( jumpHeight <= 2 )
				{
					if ( steerAngle > 0 )
						steerAngle--;
					else if ( steerAngle < 0 )
						steerAngle++;
				}
			}
			else
			{
				steerAngle = turnLimits[ partStates[ 2 ] ];
			}
			if ( jumpHeight <= 2 )
			{
				if ( steerAngle > 0 )
					steerAngle--;
				else if ( steerAngle < 0 )
					steerAngle++;
			}
			// Adding 360 before the remainder keeps heading in 0..359 when steerAngle is negative.
			heading += 360 + steerAngle;
			heading %= 360;
			if ( speed != 0x0000 )
			{
				if ( fuelLeft > 0 )
				{
					long last = fuelLeft;
					fuelLeft -= speedEnergy();
					// The low-fuel banner appears once, on the step fuel crosses 1777777.
					if ( last > 1777777 &&
							fuelLeft <= 1777777 )
					{
						MessageBanner.show( RaceObject.messageTable[ 5 ],
								new byte[] { 55 }, 1000 * 4, false );
					}
					if ( fuelLeft < 0 )
						fuelLeft = 0;
				}
				// With an empty tank the car stops at once; otherwise steering input changes the
				// angle by 3, only when near the ground and above speed 3.
				if ( fuelLeft <= 0 )
					speed = 0x0000;
				else
				{
					if ( jumpHeight <= 2 && Math.abs( speed ) > 3 )
					{
						if ( GameCanvas.steeringLeft )
						{
							steerAngle -= 3 ;
							steeringChanged = true;
						}
						else if ( GameCanvas.steeringRight )
						{
							steerAngle += 3 ;
							steeringChanged = true;
						}
					}
					if ( steeringChanged || steerAngle != 0x0000 )
					{
						// Direction is recomputed only when steering changed or the car is
						// turning.
						dirX = GameCanvas.cosFixed( ( heading * 10000 ) );
						dirY = GameCanvas.sinFixed( ( heading * 10000 ) );
						viewDirX = dirX >> 3;
						viewDirY = dirY >> 3;
					}
					steeringChanged = false;
				}
			}
			if ( fuelLeft > 0 )
			{
				if (jumpHeight <=2) {
				// Acceleration shrinks as speed nears the top speed for partStates[1];
				// braking is five times the acceleration rate.
				if ( GameCanvas.accelerating )
					speed += accelRates[ partStates[ 3 ] ] + GameCanvas.randomBelow( 1 ) +
							Math.abs( 4 * ( topSpeeds[
					                  partStates[ 1 ] ] - speed ) /
					                  topSpeeds[ partStates[ 1 ] ] );
				else if ( GameCanvas.braking )
					speed -= 5 * accelRates[ partStates[ 3 ] ] +
							GameCanvas.randomBelow( 1 );
				}
				if ( speed > topSpeeds[ partStates[ 1 ] ] )
					speed = topSpeeds[ partStates[ 1 ] ];
				else if ( speed < reverseSpeeds[ partStates[ 1 ] ] )
					speed = reverseSpeeds[ partStates[ 1 ] ];
			}
			else
				speed = 9 * speed / 10;
			// Fixed-point direction times speed, shifted down by 9, gives world units per step.
			deltaX = dirX * speed >> 9;
			deltaY = dirY * speed >> 9;
			worldX += deltaX;
			worldY += deltaY;
			StageRenderer.viewX = worldX;
			StageRenderer.viewY = worldY;
			if ( jumpHeight == 0 && jumpSpeed == 0 )
			{
				if ( slide != 0 )
					slide = 0;
				else if ( Math.abs( speed ) > 45 &&
					Math.abs( ( GameCanvas.random.nextInt() %
					  50 ) ) <
					Math.abs( speed * 100 ) / 450 )
					slide = -1;
				for ( int i = 0 ; i < crowdStates.length ; ++i )
					if ( Math.abs( ( GameCanvas.random.nextInt() % 100 ) ) <
							Math.abs( speed * 100 ) / 450 )
						crowdStates[ i ] = ( byte ) ( ( crowdStates[ i ] +
								1 ) % 3 );
				// Above speed 370 a jump may start, more likely nearer 455, only while
				// partStates[0] is below 4.
				if ( partStates[ 0 ] < 4 &&
					speed > 370 &&
					GameCanvas.randomBelow( 455 - speed ) == 0 )
				{
					jumpSpeed = jumpSpeeds[ partStates[ 0 ] ];
					jumpHeight += jumpSpeed;
				}
			}
			else
			{
				// bounce: the phase halves and flips sign at each landing
				slide = 0;
				// Traced from a launch speed of 3: height climbs 3, 6, 8, 9, 9 and falls to -1. It
				// then rebounds with speed 2 from height 1, each later bounce is lower, and the
				// bounce ends when speed halves to 0.
				jumpHeight += jumpSpeed;
				if ( jumpHeight <= 0 ) {
					jumpSpeed /= -2;
					if ( jumpSpeed != 0 )
						jumpHeight *= -1;
					else
						jumpHeight = 0;
				} else
					jumpSpeed--;
			}
			// Position is clamped to 0..4194303 on each axis, and hitting an edge shows the
			// banner.
			if ( worldX < 0 ) {
				worldX = 0;
				hitEdge = true;
			} else if ( worldX >= 4194304 ) {
				hitEdge = true;
				worldX = 4194304 - 1;
			}
			if ( worldY < 0 ) {
				worldY = 0;
				hitEdge = true;
			} else if ( worldY >= 4194304 ) {
				hitEdge = true;
				worldY = 4194304 - 1;
			}
			// Ground scroll wraps at 9000 and adding 9000 first keeps it positive when reversing.
			if ( speed > 0 )
				StageRenderer.groundScroll =
						( StageRenderer.groundScroll + speed ) %
							9000;
			else
				StageRenderer.groundScroll =
						( StageRenderer.groundScroll + 9000 +
								speed ) %
									9000;
			if ( hitEdge )
			{
				MessageBanner.show(
						RaceState.messages[ 3 ],
						null, 1000 * 4, true );
			}
		} catch ( Exception e ) { }
		return;
	}
}
