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
    ResultScreen.won = didWin;
  }

  
  public final void paint( final Graphics g )
  {
    ++frameCount;
    if ( won )
    {
      Renderer.drawSprite( 62, 0, 0 );
      Renderer.drawSprite( 384, 0,
    		  52 );
      Renderer.drawSprite( 385, 0,
    		  52 * 2 );
      Renderer.drawSprite( 386, 0,
    		  52 * 3 );
    }
    else
      Renderer.fillBackground 
        ( 128 + 32 );
    g.setFont( GameUtil.fontLarge );
    g.setColor( 0x000000 );
    // Headline gets the same one pixel black outline as the help title.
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
    // On a win the lower lines blink, shown three frames in six.
    if ( !won || ( Engine.unpausedFrames % 6 ) <= 2 )
    {
      Renderer.drawText(
    		  g, messages[ 1 ], 88,
                 114, true );
      Renderer.drawText(
    		  g, messages[ 2 ], 88,
                 129, true );
    }
  }


  public final void handleInput()
  {
    // Input is ignored for the first frames after entering so a held key does not skip the screen.
    if ( frameCount <= delayFrames ||
        !GameUtil.isTimerReady( false ) )
    	return;
    GameUtil.playSound0();
    // Six legs in all; winning any but the last unlocks the next one.
    if ( won &&
        Race.trackIndex + 1 < 6 )
    {
      Race.trackIndex++;
      // The next leg keeps the best checkpoint state from any earlier run.
      for ( int i = 0 ; i < 4 ; i++ )
        GameUtil.settings[ Race.trackIndex ]
          [ 2 ]
          [ i ] = ( byte ) Math.max(
        		  GameUtil.settings[ Race.trackIndex ]
                               [ 2 ][ i ],
        		        RallyScreen.checkpointStates[ i ] );
      GameUtil.settings[ Race.trackIndex ]
                 [ 1 ]
                 [ 0 ] =
        		(byte)Math.max(GameUtil.settings[ Race.trackIndex ]
                                          [ 1 ]
                                          [ 0 ], 0 );
      // saveVersion records the furthest leg reached and never goes down.
      GameUtil.saveVersion = ( byte ) ( Math.max(
    		  GameUtil.saveVersion, Race.trackIndex ) );
      GameUtil.saveSettings();
      Engine.enqueue( new LegScreen( Race.trackIndex ) );
      return;
    }
    Engine.enqueue( new MenuScreen() );
    return;
  }


  public final void enter()
  {
    messages = new String[ 3 ];
    frameCount = 0x00;
    if ( won )
    {
      messages[ 0 ] = "CONGRATULATIONS!!";
      if ( Race.trackIndex ==
          5 )
      {
        messages[ 1 ] = "You won";
        messages[ 2 ] = "the Rally!!";
      }
      else
        messages[ 1 ] = "LEG " + ( Race.trackIndex + 1 ) + " CLEAR !!";
    }
    else
    {
      messages[ 0 ] = "disqualified";
      messages[ 1 ] = "Better luck";
      messages[ 2 ] = "next time";
    }
    Renderer.loadImages(
      new byte[] { 66, 81, 82, 83} );
  }
}
