/*
 * Shows either the credits or the help pages, chosen by the flag passed to the constructor, and
 * every method branches on that flag first. load reads the string table for the chosen mode and
 * resets the page index, paint draws the current page, update advances the credits slide-in, and
 * handleInput moves between pages. Leaving past either end, or pressing soft key 1, queues a
 * MenuScreen. release then nulls the table. All state is static and shared between these calls, so
 * construction must come before load, and load must come before paint or handleInput.
 */
import javax.microedition.lcdui.Graphics;

public final class CreditsHelpScreen extends GameState {

  /**
   * Vertical distance between credits lines, equal to one glyph of the sprite font.
   */
  public static final byte rowSpacing = SpriteRenderer.glyphHeight;
  
  /**
   * Pages of help text; row 0 of each page is its title, drawn in the header bar, while the whole
   * row array is passed to drawWrappedText.
   */
  static String[][] helpLines = null;
  
  static boolean creditsMode;
  
  /**
   * Frames since the current credits page appeared; update increments it and paint turns it into
   * the slide-in x position.
   */
  public static int creditsSlide;

  static int helpPage;
  
  static int animFrame;
  
  /**
   * Index i belongs to credits page i; a 1 makes navigation in both directions step past that
   * page.
   */
  static byte[] skipEntry = { 0x00, 0x01, 0x00, 0x01, 0x00 };

  public static byte creditsIndex;

  public static String[][] creditsLines;
  
  /**
   * Time in milliseconds of the last accepted page change; presses within 250 ms of it are
   * ignored.
   */
  static long lastKeyTime;

  public CreditsHelpScreen( final boolean shouldShowCredits ) {
    // The flag is static, so it governs every method of the class until the next construction.
    CreditsHelpScreen.creditsMode = shouldShowCredits;
  }

  /**
   * Clears data that is to be cleared on transition to another state.
   */
  public final void release() {
	if ( creditsMode )
      { 
		// Each string is nulled before the table itself is dropped.
		for ( int i = 0 ; i < creditsLines.length ; ++i )
			for ( int j = 0 ; j < creditsLines[ i ].length ; ++j )
				creditsLines[ i ][ j ] = null;
        creditsLines = null;
        return; 
	  }
    for ( int i = 0 ; i < helpLines.length ; ++i )
      for ( int j = 0 ; j < helpLines[ i ].length ; ++j )
        helpLines[ i ][ j ] = null;
    helpLines = null;
  }
  
  /**
   * Draws the current state of the reactive object.
   *
   * @param g the <code>Graphics</code> object to be used for rendering
   *          the reactive object
   */
  public final void paint( final Graphics g )
  {
	if ( creditsMode )
	{
	  SpriteRenderer.fillBackground( 0 );
	  // Centres the block of lines about y 104: with a spacing of 8 and 4 lines, y0 is 104 - 16 =
	  // 88.
	  final int y0 = 
        104 - ( rowSpacing *
        creditsLines[ creditsIndex ].length / 2 );
	  for ( int i = 0 ; i < creditsLines[ creditsIndex ].length ; ++i )
	    SpriteRenderer.drawText(
	      g, creditsLines[ creditsIndex ][ i ],
          Math.min( 88, creditsSlide * 35 -
		      88 - ( i * 17 ) ),
	      y0 + rowSpacing * i, true );
	  GameState.drawSoftKeys( true );
	  return;
	}
	// handleInput zeroes animFrame on each help-mode call. While it is below 32, the sprite at
	// (147, 25) cycles through MessageBanner.BLINK_PATTERN; after that, sprite 47 is shown.
	++animFrame;
	SpriteRenderer.fillBackground( 0 );
	g.setColor( 0xFF );
	g.fillRect( 0, 0, 176, 44 );
    SpriteRenderer.drawSprite( 46, 129, -2 );
    if ( animFrame < 32 ) SpriteRenderer.drawSprite(
        MessageBanner.BLINK_PATTERN[ animFrame  % MessageBanner.BLINK_PATTERN.length ], 147
        , 25 );
    else SpriteRenderer.drawSprite( 47, 147, 25 );
    // Sprite 301 overlays for 3 of every 36 unpaused frames.
    if ( ( RenderThread.unpausedFrames % 36 ) < 3 )
      SpriteRenderer.drawSprite( 301, 146,
    		  19 );
    g.setColor( 0x000000 );
    g.fillRect( 0, 44, 176, 5 );
    g.setFont( GameCanvas.fontLargeBold );
    g.setColor( 0x000000 );
    // The title is drawn in black one pixel left, right, down and up of x 7, then in white at x 7,
    // giving an outline. (44 - fontMediumHeight) / 2 centres it vertically in the 44-pixel header.
    g.drawString( helpLines[ helpPage ][ 0 ], 8, (
        ( 44 - GameCanvas.fontMediumHeight ) >> 1 ),
		  Graphics.TOP | Graphics.LEFT );
    g.drawString( helpLines[ helpPage ][ 0 ],  6,
		        (
		          ( 44 - GameCanvas.fontMediumHeight ) >> 1 ), 
		         Graphics.TOP | Graphics.LEFT );
    g.drawString( helpLines[ helpPage ][ 0 ],  7,
		        ( (
		          ( 44 - GameCanvas.fontMediumHeight ) >> 1 ) + 1 ), 
		         Graphics.TOP | Graphics.LEFT );
    g.drawString( helpLines[ helpPage ][ 0 ],  7,
		        ( (
		          ( 44 - GameCanvas.fontMediumHeight ) >> 1 ) - 1 ), 
		         Graphics.TOP | Graphics.LEFT );
    g.setColor( 0xFFFFFF );
    g.drawString( helpLines[ helpPage ][ 0 ],  7,
	        ( (
	          ( 44 - GameCanvas.fontMediumHeight ) >> 1 ) + 0 ), 
	         Graphics.TOP | Graphics.LEFT );
    GameCanvas.drawWrappedText( g, helpLines[ helpPage ],
        5, 40, 161, false, -1,
        1 );
    GameState.drawSoftKeys( true );
  }

  /**
   * Services user input.
   */
  public final void handleInput()
  {
	if ( creditsMode )
	{
      // Soft key 1 exits at once, with no 250 ms debounce.
      if ( GameCanvas.consumeSoftKey( 1 ) )
    	  RenderThread.enqueue( new MenuScreen() );
      else if ( ( GameCanvas.isActionPressed ( GameCanvas.UP, false ) ||
              GameCanvas.isActionPressed ( GameCanvas.LEFT, false ) ) &&
              System.currentTimeMillis() - lastKeyTime > 250 )
      {
        // Steps back past any entries marked in skipEntry; running below 0 returns to the menu.
        // Resetting creditsSlide restarts the slide-in for the new page.
        do
          --creditsIndex;
        while ( creditsIndex >= 0 && skipEntry[ creditsIndex ] == 1 );
        creditsSlide = 0;
        if ( creditsIndex < 0 )
        { 
        	RenderThread.enqueue( new MenuScreen() ); 
            return; 
        }
        lastKeyTime = System.currentTimeMillis();
        return;
      }
	  else if ( ( GameCanvas.consumeSoftKey( 0 ) ||
			  GameCanvas.isActionPressed( GameCanvas.FIRE, true ) ||
			  GameCanvas.isActionPressed( GameCanvas.RIGHT, false ) ||
			  GameCanvas.isActionPressed( GameCanvas.DOWN, false ) ) &&
			  System.currentTimeMillis() - lastKeyTime > 250 )
      {
        do
          ++creditsIndex;
        // The bound is checked before skipEntry is read, so stepping past the last page ends the
        // loop instead of indexing further.
        while ( creditsIndex < creditsLines.length &&
            skipEntry[ creditsIndex ] == 1 );
        creditsSlide = 0;
        if ( creditsIndex >= creditsLines.length )
        	RenderThread.enqueue( new MenuScreen() ); 
        else lastKeyTime = System.currentTimeMillis();
        return;
      }
      return;
	}
    // Help pages have no skip table, so each press moves exactly one page.
    animFrame = 0x00;
    if ( GameCanvas.consumeSoftKey( 1 ) )
    	RenderThread.enqueue( new MenuScreen() ); 
    else if ( ( GameCanvas.isActionPressed( GameCanvas.UP, false ) ||
        GameCanvas.isActionPressed( GameCanvas.LEFT, false ) ) &&
        System.currentTimeMillis() - lastKeyTime > 250 )
    {
      --helpPage;
      if ( helpPage < 0 )
    	  RenderThread.enqueue( new MenuScreen() ); 
      else lastKeyTime = System.currentTimeMillis();
    }
	else if ( ( GameCanvas.consumeSoftKey( 0 ) ||
			GameCanvas.isActionPressed( GameCanvas.FIRE, true ) ||
			GameCanvas.isActionPressed( GameCanvas.RIGHT, false ) ||
			GameCanvas.isActionPressed( GameCanvas.DOWN, false ) ) &&
			System.currentTimeMillis() - lastKeyTime > 250 )
    {
      ++helpPage;
      if ( helpPage >= helpLines.length )
    	  RenderThread.enqueue( new MenuScreen() ); 
      else lastKeyTime = System.currentTimeMillis();
    }
  }

  /**
   * Configures the reactive object for the current state.
   */
  public final void load()
  {
	if ( creditsMode )
	{
      SpriteRenderer.loadImages ( new byte[] { 58 } );
      creditsIndex = 0;
      creditsSlide = 0;
      // Entry 2 of page 0 is overwritten, so the first credits page must have at least three
      // lines.
      creditsLines = GameCanvas.loadStringTable( "/credits.png" );
      creditsLines[ 0 ][ 2 ] = "v2.2";
      return;
	}
    // Help mode loads image group 63 as well as 58.
    SpriteRenderer.loadImages( new byte[] { 58, 63 } );
    helpPage = 0;
    animFrame = 0x00;
    helpLines =
      GameCanvas.loadStringTable( "/help.png" );
  }

  /**
   * Performs once-per-frame reactive object update.
   */
  public final void update()
  {
	// Only credits mode animates here; help animation is driven from paint.
	if ( creditsMode ) ++creditsSlide;
  }
}
