import com.nokia.mid.sound.Sound;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.media.Manager;

/**
 * Plays one resource on its own thread. It closes any running music first, waits for the clip to
 * finish, then clears GameCanvas.soundBusy so the next sound may start.
 */
public final class SoundThread extends Thread
{

    public SoundThread(byte byte0, byte byte1)
    {
        resourceId = byte0;
        playMode = byte1;
    }

    /**
     * In mode 1 the clip uses the buffer preloaded by GameCanvas.loadResources and fails if it is
     * null. Any other mode reads the bytes from the resource file.
     */
    final boolean loadResource(byte paramByte, int paramInt) {
        boolean ok = true;
        try {
            if (paramInt == 1) {
                if (GameCanvas.resourceData[paramByte] == null) {
                    return false;
                }
                this.audioData = GameCanvas.resourceData[paramByte];
            } else {
                this.audioData = new byte[GameCanvas.resourceInfo[paramByte][1]];
                InputStream stream = GameCanvas.instance.getClass().getResourceAsStream(GameCanvas.resourcePaths[paramByte]);
                stream.skip(GameCanvas.resourceInfo[paramByte][2]);
                new DataInputStream(stream).readFully(this.audioData, 0, this.audioData.length);
                stream.close();
            }
        } catch (Exception ex) {
            ok = false;
        }
        return ok;
    }

    /**
     * Reads the whole resource into memory for the media Player, using the same skip and length
     * fields as the preloaded resources.
     */
    final boolean loadStream(int paramInt) {
        boolean ok = true;
        try {
            byte[] data = new byte[GameCanvas.resourceInfo[paramInt][1]];
            InputStream stream = GameCanvas.instance.getClass().getResourceAsStream(GameCanvas.resourcePaths[paramInt]);
            stream.skip(GameCanvas.resourceInfo[paramInt][2]);
            new DataInputStream(stream).readFully(data, 0, data.length);
            stream.close();
            this.audioStream = new ByteArrayInputStream(data);
        } catch (Exception ex) {
            ok = false;
        }
        return ok;
    }

    /**
     * resourceInfo[..][0] chooses the source: 1 is a preloaded clip, 2 is a clip read on demand,
     * and 3 is MIDI played through a Player. The second argument is passed on as the repeat or
     * loop count.
     */
    public final void playResource(byte paramByte1, byte paramByte2) {
        if(GameCanvas.soundEnabled) {
            try {
                switch(GameCanvas.resourceInfo[paramByte1][0])
                {
                case 1:
                    loadResource(paramByte1, 1);
                    break;

                case 2:
                    loadResource(paramByte1, 5);
                    break;

                case 3:
                    loadStream(paramByte1);
                    break;
                }
                switch(GameCanvas.resourceInfo[paramByte1][0])
                {
                case 1:
                    playClip(paramByte2, 1);
                    break;

                case 2:
                    playClip(paramByte2, 5);
                    break;

                case 3:
                    startPlayer(paramByte2, "audio/midi");
                    break;
                }
            } catch(Exception exception) {
            }
        }
    }


    final boolean playClip(int paramInt1, int paramInt2)
    {
        boolean bool = true;
        try
        {
            if(GameCanvas.sfxSound == null)
            {
                // A single Sound object is reused; it is stopped and reinitialised rather than
                // recreated for each clip.
                GameCanvas.sfxSound = new Sound(audioData, paramInt2);
            } else
            {
                GameCanvas.sfxSound.stop();
                GameCanvas.sfxSound.init(audioData, paramInt2);
            }
            GameCanvas.sfxSound.setGain(128);
            GameCanvas.sfxSound.play(paramInt1);
        }
        catch(Exception exception)
        {
            bool = false;
        }
        return bool;
    }

    final boolean startPlayer(int paramInt, String paramString)
    {
        boolean bool = true;
        try
        {
            GameCanvas.musicPlayer = Manager.createPlayer(audioStream, paramString);
            GameCanvas.musicPlayer.setLoopCount(paramInt);
            GameCanvas.musicPlayer.start();
        }
        catch(Exception exception)
        {
            bool = false;
        }
        return bool;
    }

    public final void run()
    {
        try
        {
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
                for(; GameCanvas.sfxSound.getState() == 0; Thread.sleep(50L));
            }
            // This throws when no clip was ever created, which skips closing the stream. soundBusy
            // is still cleared below.
            GameCanvas.sfxSound.stop();
            if(audioStream != null)
                audioStream.close();
        }
        catch(Exception exception) { }
        GameCanvas.soundBusy = false;
    }

    byte resourceId;
    ByteArrayInputStream audioStream;
    byte playMode;
    byte audioData[];
}
