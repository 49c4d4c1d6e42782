/*
 * Draws the stage map shown between stage selection and the race: a gradient backdrop, a 16 by 16
 * grid shaded from StageRenderer.objectCounts, a route line through ten waypoints, bonus sprites
 * and, when asked, the player's position and heading. load scans the stage's bonusTypes to fill
 * pathPoints, which drawBoard reads every frame, so load must run before the first paint.
 * handleInput either forces a repaint to show a loading message and then queues the race screen,
 * or goes back to stage selection.
 */
import javax.microedition.lcdui.Graphics;

public final class BoardScreen extends GameState {
   /**
    * Ten green intensities, one picked per route segment to animate the line colour.
    */
   static final char[] greenLevels = "\u00A0\u00A9\u00B2\u00BB\u00C4\u00CD\u00D6\u00DF\u00E8\u00F1".toCharArray();
   static boolean loading = false;
   static short[][] pathPoints = new short[10][2];
   /**
    * Counts calls to drawBoard; every blink and the route colour cycle are derived from it.
    */
   static int frameCount = 0;

   public final void paint(Graphics g) {
      drawBoard(g, false);
   }

   static final void drawBoard(Graphics g, boolean showPlayer) {
      ++frameCount;
      int dy = 0;
      int hidden = 0;
      SpriteRenderer.setLayer(0);

      int i;
      int j;
      // 21 horizontal strips of 10 pixels, each 3 units darker per channel than the one above.
      for(i = 0; i < 208; i += 10) {
         g.setColor(129 - 3 * (i / 10), 179 - 3 * (i / 10), 162 - 3 * (i / 10));
         g.fillRect(0, i, 176, 10);
      }

      short boardColor = 10240;
      g.setColor(boardColor);
      g.fillRect(8, 22, 160, 160);
      j = 0;

      int k;
      // Positions are kept at 16 times pixel scale and shifted right by 4, so a step of 160 is one
      // 10 pixel cell; both loops run 16 times, with j counting rows and i columns.
      for(k = 22; k <= 2560; k += 160) {
         i = 0;

         for(int x = 8; x <= 2560; x += 160) {
            // Only the low four bits of the count shade the cell, giving green from 0 up to 120.
            g.setColor(0, 8 * (StageRenderer.objectCounts[j][i] & 15), 0);
            g.fillRect(8 + (x >> 4), 22 + (k >> 4), 10, 10);
            ++i;
         }

         ++j;
      }

      g.setColor(boardColor);

      // Seventeen lines each way, at x or y offsets 8, 18, up to 168, outline the 16 cells.
      for(i = 0; i <= 2560; i += 160) {
         g.fillRect(8 + (i >> 4), 22, 1, 161);
      }

      for(i = 0; i <= 2560; i += 160) {
         g.fillRect(8, 22 + (i >> 4), 161, 1);
      }

      i = 0;

      // the route colours cycle along the path every other frame
      for(j = 0; j < pathPoints.length - 1; ++j) {
         // (frameCount / 2) % 10 advances every second frame and shifts which level each segment
         // gets; at frameCount 4, segment 0 uses index (0 + 9 - 2) % 10 = 7.
         g.setColor(0, greenLevels[(j + (10 - 1 - frameCount / 2 % 10)) % 10], 0);
         g.drawLine(pathPoints[j][0], pathPoints[j][1], pathPoints[j + 1][0], pathPoints[j + 1][1]);
      }

      j = 0;

      rows:
      while(true) {
         if (j > 15) {
            if (showPlayer) {
               // player marker and heading scaled onto the board
               j = RallyScreen.instance.worldX * 160 / 4194304;
               i = RallyScreen.instance.worldY * 160 / 4194304;
               k = GameCanvas.cosFixed(RallyScreen.heading * 10000) >> 11;
               dy = GameCanvas.sinFixed(RallyScreen.heading * 10000) >> 11;
               // The heading line and the 5 by 5 square switch colour at different thresholds of
               // frameCount & 3, so they flash out of step.
               g.setColor((frameCount & 3) > 2 ? 16777215 : 4210943);
               g.drawLine(8 + j, 22 + i, 8 + j + (k << 1), 22 + i + (dy << 1));
               g.setColor((frameCount & 3) > 1 ? 4210943 : 16777215);
               g.fillRect(8 + j - 2, 22 + i - 2, 5, 5);
            }

            g.setColor(50, 50, 50);
            g.fillRect(8, 20, 162, 4);
            g.fillRect(8, 182, 162, 10);
            g.fillRect(6, 21, 4, 168);
            g.fillRect(168, 21, 4, 168);
            g.fillRect(7, 20, 5, 6);
            g.fillRect(166, 20, 5, 6);
            g.fillRect(7, 180, 5, 11);
            g.fillRect(166, 180, 5, 11);
            g.fillRect(12, 24, 2, 1);
            g.fillRect(10, 24 + 2, 1, 2);
            g.fillRect(164, 24, 2, 1);
            g.fillRect(167, 24 + 2, 1, 2);
            g.fillRect(12, 181, 2, 1);
            g.fillRect(10, 181 - 3, 1, 2);
            g.fillRect(164, 181, 2, 1);
            g.fillRect(167, 181 - 3, 1, 2);
            g.setColor(255, 55, 55);
            if (frameCount % 2 == 0) {
               g.setColor(200, 0, 0);
            }

            g.fillRect(85, 185, 6, 4);
            g.fillRect(84, 185 + 1, 1, 2);
            g.fillRect(91, 185 + 1, 1, 2);
            g.fillRect(73, 185, 6, 4);
            g.fillRect(72, 185 + 1, 1, 2);
            g.fillRect(79, 185 + 1, 1, 2);
            g.fillRect(97, 185, 6, 4);
            g.fillRect(96, 185 + 1, 1, 2);
            g.fillRect(103, 185 + 1, 1, 2);
            // The start sprite sits 8 pixels above the first waypoint and the finish sprite 7
            // below the last.
            SpriteRenderer.drawSprite(60, pathPoints[0][0], pathPoints[0][1] - 8);
            SpriteRenderer.drawSprite(61, pathPoints[9][0], 7 + pathPoints[9][1]);
            g.setColor(50, 50, 50);
            g.fillRect(22, 2, 132, GameCanvas.fontSmallHeight + 2);
            g.fillRect(21, 3, 1, GameCanvas.fontSmallHeight);
            g.fillRect(154, 3, 1, GameCanvas.fontSmallHeight);
            g.setColor(boardColor);
            g.fillRect(29, 3, 118, GameCanvas.fontSmallHeight);
            g.setColor(65280);
            SpriteRenderer.drawText(g, "LEG " + (RaceState.trackIndex + 1), 176 / 2, 5, true);
            // Only the plain board paint reports itself ready, adding the loading text once
            // handleInput has set loading.
            if (!showPlayer) {
               if (loading) {
                  SpriteRenderer.drawText(g, "LOADING", 176 / 2, 104 - (SpriteRenderer.glyphHeight >> 1), true);
               }

               GameState.setReady(true);
            }

            return;
         }

         k = 0;

         while(true) {
            if (k > 15) {
               ++j;
               continue rows;
            }

            byte cell = StageRenderer.bonusTypes[j][k];
            hidden = 0;
            int sprite = 0;
            i = 0;
            // Waypoint cells 20 to 30 are non-zero too, so they take the general 294/295 sprite
            // pair below.
            if (cell != 0) {
               // bonus types 31 and 32 blink every fourth frame
               if (cell == 31) {
                  sprite = 51;
                  i = 52;
                  if ((frameCount & 3) == 0) {
                     hidden = 1;
                  }
               } else if (cell == 32) {
                  i = sprite = 50;
                  if ((frameCount & 3) == 0) {
                     hidden = 1;
                  }
               } else {
                  sprite = 294;
                  i = 295;
               }

               if (hidden == 0) {
                  // Same cell-to-pixel formula that load uses for pathPoints, so sprites and route
                  // line up; column 3, row 2 gives (43, 47).
                  int sx = 13 + (k * 160 >> 4);
                  int sy = 27 + (j * 160 >> 4);
                  SpriteRenderer.drawSprite(sprite, sx, sy);
                  SpriteRenderer.drawSprite(i, sx, sy);
               }
            }

            ++k;
         }
      }
   }

   public final void handleInput() {
      if (GameCanvas.consumeSoftKey(0) || GameCanvas.isActionPressed(GameCanvas.FIRE, false)) {
         GameCanvas.playAccept();
         // The first press forces an immediate repaint so LOADING is on screen before the race
         // screen is queued; a later press skips the repaint but still queues.
         if (!loading) {
            loading = true;
            GameCanvas.instance.repaint();
            GameCanvas.instance.serviceRepaints();
         }

         RenderThread.enqueue(new RaceScreen());
      } else if (GameCanvas.consumeSoftKey(1)) {
         GameCanvas.playAccept();
         RenderThread.enqueue(new StageSelectScreen(RaceState.trackIndex));
      }
   }

   public final void load() {
      loading = false;
      SpriteRenderer.loadImages(new byte[]{13, 58, 65});
      StageRenderer.loadStage(RaceState.trackIndex);

      // cells 20..30 mark the route waypoints; 29 and 30 both map to the last point
      for(byte row = 0; row < StageRenderer.bonusTypes.length; ++row) {
         for(byte col = 0; col < StageRenderer.bonusTypes[0].length; ++col) {
            byte cell;
            if ((cell = StageRenderer.bonusTypes[row][col]) >= 20 && cell <= 30) {
               // Cells 20 to 28 give indices 0 to 8, while 29 and 30 both give 9, the last point.
               byte index = cell <= 28 ? (byte)(cell - 20) : 9;
               pathPoints[index][0] = (short)(13 + (col * 160 >> 4));
               pathPoints[index][1] = (short)(27 + (row * 160 >> 4));
            }
         }
      }

   }
}
