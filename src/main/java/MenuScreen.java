/*
 * Runs the title menu: paint draws the backdrop sprites and the menu held by GameCanvas, and
 * handleInput acts on the row GameCanvas reports as chosen. Row 0 starts at the first track
 * through stage selection, row 1 switches sound on or off with its two columns, rows 2 and 3 open
 * CreditsHelpScreen with opposite flags, and row 4 or soft key 1 saves settings and exits. load
 * fills the labels from the text table and rebuilds the menu.
 */
import javax.microedition.lcdui.Graphics;

public final class MenuScreen extends GameState {
   /**
    * One inner array per menu row; row 1 holds two labels, one for each sound column.
    */
   public static String[][] menuLabels = new String[][]{{null}, {null, null}, {null}, {null}, {null}};
   /**
    * Set to the chosen row before leaving and passed to setMenu on the next load.
    */
   public static byte menuMode = 0;

   public final void release() {
   }

   public final void paint(Graphics g) {
      g.setColor(16776960);
      SpriteRenderer.drawSprite(18, 0, 0);
      SpriteRenderer.drawSprite(375, 0, 52);
      SpriteRenderer.drawSprite(376, 0, 52 * 2);
      SpriteRenderer.drawSprite(377, 0, 52 * 3);
      GameCanvas.drawMenu(g);
      GameState.setReady(true);
   }

   public final void handleInput() {
      if (GameCanvas.consumeSoftKey(1)) {
         GameCanvas.saveSettings();
         CarlosSainz.instance.exitApp();
      } else {
         GameCanvas.updateMenu();
         if (GameCanvas.menuLocked && GameCanvas.selectedRow == 0) {
            menuMode = 0;
            RaceState.trackIndex = 0;
            GameCanvas.playAccept();
            RenderThread.enqueue(new StageSelectScreen(-1));
         } else if (GameCanvas.menuChanged && GameCanvas.selectedRow == 1 && GameCanvas.selectedColumn[1] == 0) {
            GameCanvas.soundEnabled = true;
            GameCanvas.playAccept();
         } else if (GameCanvas.menuChanged && GameCanvas.selectedRow == 1 && GameCanvas.selectedColumn[1] == 1) {
            GameCanvas.soundEnabled = false;
         } else if (GameCanvas.menuLocked && GameCanvas.selectedRow == 2) {
            menuMode = 2;
            GameCanvas.playAccept();
            RenderThread.enqueue(new CreditsHelpScreen(false));
         } else if (GameCanvas.menuLocked && GameCanvas.selectedRow == 3) {
            menuMode = 3;
            GameCanvas.playAccept();
            RenderThread.enqueue(new CreditsHelpScreen(true));
         } else if (GameCanvas.menuLocked && GameCanvas.selectedRow == 4) {
            GameCanvas.saveSettings();
            CarlosSainz.instance.exitApp();
         }
      }
   }

   public final void load() {
      SpriteRenderer.loadImages(new byte[]{57, 72, 73, 74, 58, 71});
      menuLabels[0][0] = GameCanvas.textStrings[6];
      menuLabels[1][0] = GameCanvas.textStrings[7];
      menuLabels[1][1] = GameCanvas.textStrings[8];
      menuLabels[2][0] = GameCanvas.textStrings[9];
      menuLabels[3][0] = GameCanvas.textStrings[10];
      menuLabels[4][0] = GameCanvas.textStrings[11];
      GameCanvas.setMenu(menuLabels, 88, 134, 12, menuMode);
      // Restores the sound column from the stored flag so the menu shows the current setting.
      GameCanvas.setSelectedColumn(1, GameCanvas.soundEnabled ? 0 : 1);
   }

   public final void update() {
   }
}
