/**
 * Runs the game loop on its own thread: each pass copies pauseRequested into paused, switches to
 * any queued screens, updates the current screen unless paused, repaints synchronously and sleeps
 * out the rest of frameDelay milliseconds. Screens queued through enqueue are loaded by flushQueue
 * under the same lock, in the order queued. Any exception ends the loop silently.
 */
public final class RenderThread extends Thread {
   public static int frameDelay = 100;
   public static RenderThread instance = null;
   public static boolean paused;
   public static boolean pauseRequested;
   public static long pauseStart;
   public static int unpausedFrames = 0;
   public static int pausedFrames = 0;
   static Object lock;
   static GameState current;
   static GameState[] pending;
   static boolean pendingFlush;
   static byte queueSize;

   static {
      paused = false;
      pauseRequested = false;
      pending = new GameState[4];
      queueSize = 0;
      lock = new Object();
   }

   public RenderThread() {
      instance = this;
   }

   public static final void flushQueue() {
      synchronized(lock) {
         if (queueSize > 0) {
            // With several states queued, each is loaded in turn and released when the next takes
            // over, leaving the last one as current.
            for(int i = 0; i < queueSize; ++i) {
               if (current != null) {
                  current.release();
               }

               current = null;
               current = pending[i];
               current.load();
            }

            queueSize = 0;
            pendingFlush = true;
         }

      }
   }

   public static final void enqueue(GameState state) {
      synchronized(lock) {
         pendingFlush = false;
         // The queue holds up to four states between flushes.
         pending[queueSize] = state;
         ++queueSize;
      }
   }

   public final void run() {
      try {
         while(true) {
            if (pauseRequested) {
               paused = true;
            } else {
               paused = false;
            }

            flushQueue();
            // Starting from the negative start time, adding the end time leaves the frame's
            // duration, so a 30 ms frame with frameDelay 100 sleeps 70 ms; queue flushing falls
            // outside this measurement.
            long elapsed = -System.currentTimeMillis();
            if (!paused) {
               pauseStart = 0L;
               if (current != null) {
                  current.update();
               }

               ++unpausedFrames;
            } else {
               ++pausedFrames;
               // Only the first paused frame records its time; each unpaused frame resets it to 0.
               if (pauseStart == 0L) {
                  pauseStart = System.currentTimeMillis();
               }
            }

            GameCanvas.instance.repaint();
            GameCanvas.instance.serviceRepaints();
            if ((elapsed += System.currentTimeMillis()) < frameDelay) {
               Thread.sleep(frameDelay - (int)elapsed);
            }
         }
      } catch (Exception ex) {
      }
   }
}
