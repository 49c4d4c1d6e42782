/*
 * Shows the outcome of a leg and moves on after a keypress. load builds three message lines and
 * loads images, and paint draws them while counting frames. handleInput ignores keys until more
 * than delayFrames frames have been painted. A win before the last leg advances
 * RaceState.trackIndex, saves the carried-over progress and opens stage selection; every other
 * case returns to the menu.
 */
import javax.microedition.lcdui.Graphics;

public final class ResultScreen extends GameState
{
  /**
   * The delay before a user keypress is recognized.
   */
  static byte               delayFrames  = 10;
  /**
   * Whether or not the current player has won.
   */
  static boolean               won;
  
  /**
   * A counter to count number of frames to delay
   * input until for. 
   */
  static int                   frameCount;
  /**
   * Messages for a <code>GameState</code>.
   */
  static String[]           messages;

  public ResultScreen( final boolean didWin )
  {
    // Stored statically, so load, paint and handleInput all see it.
    ResultScreen.won = didWin;
  }

  
  public final void paint( final Graphics g )
  {
    ++frameCount;
    if ( won )
    {
      // The win background is sprite 62 plus three strips at y 52, 104 and 156.
      SpriteRenderer.drawSprite( 62, 0, 0 );
      SpriteRenderer.drawSprite( 384, 0,
    		  52 );
      SpriteRenderer.drawSprite( 385, 0,
    		  52 * 2 );
      SpriteRenderer.drawSprite( 386, 0,
    		  52 * 3 );
    }
    else
      SpriteRenderer.fillBackground 
        ( 128 + 32 );
    g.setFont( GameCanvas.fontLarge );
    g.setColor( 0x000000 );
    // The headline is drawn in black one pixel right, left, down and up, then in white, giving an
    // outline.
    g.drawString( messages[ 0 ], 89, 
    		94, Graphics.HCENTER | Graphics.BASELINE );
    g.drawString( messages[ 0 ], 87, 
    		94, Graphics.HCENTER | Graphics.BASELINE );
    g.drawString( messages[ 0 ], 88, 
    		94 + 1, Graphics.HCENTER | Graphics.BASELINE );
    g.drawString( messages[ 0 ], 88, 
    		94 - 1, Graphics.HCENTER | Graphics.BASELINE );
    g.setColor( 0xFFFFFF );
    g.drawString( messages[ 0 ], 88, 
    		94, Graphics.HCENTER | Graphics.BASELINE );
    // On a win the lower lines blink, shown 3 of every 6 frames; on a loss they stay on.
    if ( !won || ( RenderThread.unpausedFrames % 6 ) <= 2 )
    {
      SpriteRenderer.drawText(
    		  g, messages[ 1 ], 88,
                 114, true );
      SpriteRenderer.drawText(
    		  g, messages[ 2 ], 88,
                 129, true );
    }
  }


  public final void handleInput()
  {
    // At least 11 painted frames must pass before a key counts.
    if ( frameCount <= delayFrames ||
        !GameCanvas.keyPressedRecently( false ) )
    	return;
    GameCanvas.playAccept();
    // Only a win on legs 0 to 4 advances; winning leg 5 or any loss returns to the menu.
    if ( won &&
        RaceState.trackIndex + 1 < 6 )
    {
      RaceState.trackIndex++;
      // The next leg keeps the best part state from any earlier run.
      for ( int i = 0 ; i < 4 ; i++ )
        GameCanvas.settings[ RaceState.trackIndex ]
          [ 2 ]
          [ i ] = ( byte ) Math.max(
        		  GameCanvas.settings[ RaceState.trackIndex ]
                               [ 2 ][ i ],
        		        RallyScreen.partStates[ i ] );
      // This setting is kept at 0 or above.
      GameCanvas.settings[ RaceState.trackIndex ]
                 [ 1 ]
                 [ 0 ] =
        		(byte)Math.max(GameCanvas.settings[ RaceState.trackIndex ]
                                          [ 1 ]
                                          [ 0 ], 0 );
      // furthestLeg records the furthest leg reached and never goes down.
      GameCanvas.furthestLeg = ( byte ) ( Math.max(
    		  GameCanvas.furthestLeg, RaceState.trackIndex ) );
      // Settings are saved before the next screen is queued.
      GameCanvas.saveSettings();
      RenderThread.enqueue( new StageSelectScreen( RaceState.trackIndex ) );
      return;
    }
    RenderThread.enqueue( new MenuScreen() );
    return;
  }


  public final void load()
  {
    messages = new String[ 3 ];
    frameCount = 0x00;
    if ( won )
    {
      messages[ 0 ] = "CONGRATULATIONS!!";
      if ( RaceState.trackIndex ==
          5 )
      {
        messages[ 1 ] = "You won";
        messages[ 2 ] = "the Rally!!";
      }
      else
        messages[ 1 ] = "LEG " + ( RaceState.trackIndex + 1 ) + " CLEAR !!";
    }
    else
    {
      messages[ 0 ] = "disqualified";
      messages[ 1 ] = "Better luck";
      messages[ 2 ] = "next time";
    }
    SpriteRenderer.loadImages(
      new byte[] { 66, 81, 82, 83} );
  }
}
