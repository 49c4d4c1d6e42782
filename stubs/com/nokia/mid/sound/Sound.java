package com.nokia.mid.sound;

/**
 * Stand-in for the device's Nokia sound API, which no registry serves. There is no sound device
 * here: it keeps the clip, its type, gain and state, and a clip it plays is over once play returns.
 */
public class Sound {
    public static final int SOUND_PLAYING = 0;
    public static final int SOUND_STOPPED = 1;

    private byte[] data;
    private int type;
    private int gain;
    private int state = SOUND_STOPPED;

    public Sound(byte[] data, int type) {
        init(data, type);
    }

    public void init(byte[] data, int type) {
        this.data = data;
        this.type = type;
        state = SOUND_STOPPED;
    }

    public void setGain(int gain) {
        this.gain = gain;
    }

    /**
     * loops is ignored and the state never becomes SOUND_PLAYING, unlike Nokia's Sound, which
     * reports SOUND_PLAYING while the clip plays.
     */
    public void play(int loops) {
        // Nothing to send the clip to, so it has played through once play returns.
        state = SOUND_STOPPED;
    }

    public void stop() {
        state = SOUND_STOPPED;
    }

    public int getState() {
        return state;
    }
}
