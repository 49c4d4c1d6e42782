/*
 * Plays one sound on its own thread, started by GameCanvas.playSound with a resource index and a
 * loop count. run closes any previous music Player, then playResource loads bytes according to the
 * resourceInfo type and plays them either as a clip on the shared GameCanvas.sfxSound or through a
 * MIDI Player kept in GameCanvas.musicPlayer. It then polls until the clip stops and finally
 * clears GameCanvas.soundBusy so playSound accepts the next request.
 */
import com.nokia.mid.sound.Sound;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.media.Manager;

public final class SoundThread extends Thread
{

    public SoundThread(byte resource, byte mode)
    {
        resourceId = resource;
        playMode = mode;
    }

    /**
     * Mode 1 reuses the array GameCanvas preloaded and fails if it is null; other modes read a
     * fresh copy from the resource file using the length and skip in resourceInfo.
     */
    final boolean loadResource(byte resource, int mode) {
        boolean ok = true;
        try {
            if (mode == 1) {
                if (GameCanvas.resourceData[resource] == null) {
                    return false;
                }
                this.audioData = GameCanvas.resourceData[resource];
            } else {
                this.audioData = new byte[GameCanvas.resourceInfo[resource][1]];
                InputStream stream = GameCanvas.instance.getClass().getResourceAsStream(GameCanvas.resourcePaths[resource]);
                stream.skip(GameCanvas.resourceInfo[resource][2]);
                new DataInputStream(stream).readFully(this.audioData, 0, this.audioData.length);
                stream.close();
            }
        } catch (Exception ex) {
            ok = false;
        }
        return ok;
    }

    /**
     * Reads the bytes and wraps them in a ByteArrayInputStream for Manager.createPlayer; run
     * closes it when playback is over.
     */
    final boolean loadStream(int resource) {
        boolean ok = true;
        try {
            byte[] data = new byte[GameCanvas.resourceInfo[resource][1]];
            InputStream stream = GameCanvas.instance.getClass().getResourceAsStream(GameCanvas.resourcePaths[resource]);
            stream.skip(GameCanvas.resourceInfo[resource][2]);
            new DataInputStream(stream).readFully(data, 0, data.length);
            stream.close();
            this.audioStream = new ByteArrayInputStream(data);
        } catch (Exception ex) {
            ok = false;
        }
        return ok;
    }

    /**
     * The first switch loads the data and the second plays it: type 1 as clip type 1, type 2 as
     * clip type 5, type 3 as a MIDI Player. Any other type does nothing.
     */
    public final void playResource(byte resource, byte loops) {
        if(GameCanvas.soundEnabled) {
            try {
                switch(GameCanvas.resourceInfo[resource][0])
                {
                case 1:
                    loadResource(resource, 1);
                    break;

                case 2:
                    loadResource(resource, 5);
                    break;

                case 3:
                    loadStream(resource);
                    break;
                }
                switch(GameCanvas.resourceInfo[resource][0])
                {
                case 1:
                    playClip(loops, 1);
                    break;

                case 2:
                    playClip(loops, 5);
                    break;

                case 3:
                    startPlayer(loops, "audio/midi");
                    break;
                }
            } catch(Exception exception) {
            }
        }
    }


    /**
     * The single Sound object is reused: stopped, then re-initialised with the new data, so a new
     * clip cuts off the old one.
     */
    final boolean playClip(int loops, int type)
    {
        boolean ok = true;
        try
        {
            if(GameCanvas.sfxSound == null)
            {
                GameCanvas.sfxSound = new Sound(audioData, type);
            } else
            {
                GameCanvas.sfxSound.stop();
                GameCanvas.sfxSound.init(audioData, type);
            }
            GameCanvas.sfxSound.setGain(128);
            GameCanvas.sfxSound.play(loops);
        }
        catch(Exception exception)
        {
            ok = false;
        }
        return ok;
    }

    final boolean startPlayer(int loops, String contentType)
    {
        boolean ok = true;
        try
        {
            GameCanvas.musicPlayer = Manager.createPlayer(audioStream, contentType);
            GameCanvas.musicPlayer.setLoopCount(loops);
            GameCanvas.musicPlayer.start();
        }
        catch(Exception exception)
        {
            ok = false;
        }
        return ok;
    }

    public final void run()
    {
        try
        {
            // Closing the previous Player first keeps music from overlapping the new sound.
            if(GameCanvas.musicPlayer != null)
                GameCanvas.musicPlayer.close();
        }
        catch(Exception exception) { }
        playResource(resourceId, playMode);
        try
        {
            // Wait while the clip is still playing
            if(GameCanvas.sfxSound != null)
            {
                // Polls every 50 ms until the clip leaves the playing state.
                for(; GameCanvas.sfxSound.getState() == Sound.SOUND_PLAYING; Thread.sleep(50L));
            }
            GameCanvas.sfxSound.stop();
            if(audioStream != null)
                audioStream.close();
        }
        catch(Exception exception) { }
        // Reached on every path because exceptions above are caught, so soundBusy is always
        // released.
        GameCanvas.soundBusy = false;
    }

    byte resourceId;
    ByteArrayInputStream audioStream;
    /**
     * Passed to playResource as the loop count.
     */
    byte playMode;
    byte audioData[];
}
