package com.nokia.mid.sound;

/**
 * Device stand-in for the Nokia UI API's Sound, which no registry serves: there is no tone player
 * here, so it keeps its tune and whether it plays, and prints a line for each request.
 */
public class Sound {

    public static final int FORMAT_TONE = 1;

    private final byte[] data;
    private boolean playing;

    public Sound(byte[] data, int type) {
        this.data = data;
    }

    /**
     * Ignores loop, which Nokia's Sound uses as a repeat count.
     */
    public void play(int loop) {
        playing = true;
        System.out.println("sound play, " + data.length + " bytes");
    }

    public void stop() {
        playing = false;
        System.out.println("sound stop");
    }

    public void resume() {
        playing = true;
        System.out.println("sound resume");
    }
}
