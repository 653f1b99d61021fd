/**
 * Holds the global volume and is stored on GameContext as its sound object, with a single channel.
 * Volume stays in 0..255, and a shifted copy, scaledVolume, is recomputed on each change and
 * pushed to every channel. Static helpers step the volume by 51 and scale values by the current
 * setting through the shared instance.
 */
public final class Brightness {
    public boolean suspended;
    public short volume;
    public short scaledVolume;
    public Channel[] channels = null;
    public MediaPlayerPool playerPool;

    public Brightness() {
        volume = 255;
        playerPool = new MediaPlayerPool();
        scaledVolume = computeScaled();
        // Registering on the context inside the constructor lets getInstance and the static
        // helpers find an instance even when it was built directly.
        GameContext.getInstance().sound = this;
        channels = Channel.createArray(1);
    }

    public static Brightness getInstance() {
        if (GameContext.getInstance().sound == null) {
            GameContext.getInstance().sound = new Brightness();
        }
        return GameContext.getInstance().sound;
    }

    public final Channel getChannel(int i) {
        return channels[i];
    }

    public final void setSuspended(boolean suspended) {
        MediaPlayerPool.setSuspended(suspended);
    }

    public final boolean isSuspended() {
        return MediaPlayerPool.isSuspended();
    }

    public final void stopAll() {
        ReentrantGate.acquire();
        // The bound of 1 matches the single channel created in the constructor, and the gate is
        // held for the whole stop loop.
        for (int i = 0; i < 1; i++) {
            channels[i].stop();
        }
        ReentrantGate.release();
    }

    public static int scaleFor(short value) {
        return scale(value, 100);
    }

    private void setVolume(short value) {
        // Clamping keeps volume in 0..255, so volumeUp from 255 asks for 306 and stores 255, and
        // volumeDown from 0 stores 0.
        if (value > 255) {
            value = 255;
        }
        if (value < 0) {
            value = 0;
        }
        volume = value;
        scaledVolume = computeScaled();
        for (int i = 0; i < 1; i++) {
            channels[i].applyVolume();
        }
    }

    public static void volumeUp() {
        Brightness audio = GameContext.getInstance().sound;
        // Steps of 51 split 0..255 into five equal steps.
        audio.setVolume((short) (audio.volume + 51));
    }

    public static void volumeDown() {
        Brightness audio = GameContext.getInstance().sound;
        audio.setVolume((short) (audio.volume - 51));
    }

    private static int scale(short volume, int range) {
        // Uses the registered instance's scaledVolume. With shift 0, value 255 and range 100, this
        // gives 100 * 255 * 255 = 6,502,500, and shifting right by 16 yields 99.
        return ((range * volume) * GameContext.getInstance().sound.scaledVolume) >> 16;
    }

    private short computeScaled() {
        // A positive shift moves volume left, a negative one moves it right, and zero leaves it as
        // is. For example, volume 255 with shift -1 gives 127.
        if (Constants.getVolumeShift() > 0) {
            return (short) (volume << ((short) Constants.getVolumeShift()));
        }
        if (Constants.getVolumeShift() < 0) {
            return (short) (volume >> ((short) (-Constants.getVolumeShift())));
        }
        return volume;
    }
}
