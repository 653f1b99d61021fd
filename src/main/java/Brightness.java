public final class Brightness {
    public boolean dirty;
    public short brightness;
    public short scaledBrightness;
    public Channel[] layers = null;
    public MediaPlayerPool fader;

    public Brightness() {
        brightness = 255;
        fader = new MediaPlayerPool();
        scaledBrightness = computeScaled();
        GameContext.getInstance().sound = this;
        layers = Channel.createArray(1);
    }

    public static Brightness getInstance() {
        if (GameContext.getInstance().sound == null) {
            GameContext.getInstance().sound = new Brightness();
        }
        return GameContext.getInstance().sound;
    }

    public final Channel getLayer(int i) {
        return layers[i];
    }

    public final void setFading(boolean fade) {
        MediaPlayerPool.setDirty(fade);
    }

    public final boolean isFading() {
        return MediaPlayerPool.isDirty();
    }

    public final void render() {
        ReentrantGate.acquire();
        for (int i = 0; i < 1; i++) {
            layers[i].stop();
        }
        ReentrantGate.release();
    }

    public static int scaleFor(short value) {
        return scale(value, 100);
    }

    private void setBrightness(short value) {
        if (value > 255) {
            value = 255;
        }
        if (value < 0) {
            value = 0;
        }
        brightness = value;
        scaledBrightness = computeScaled();
        for (int i = 0; i < 1; i++) {
            layers[i].pause();
        }
    }

    public static void brightnessUp() {
        Brightness brightnessManager = GameContext.getInstance().sound;
        brightnessManager.setBrightness((short) (brightnessManager.brightness + 51));
    }

    public static void brightnessDown() {
        Brightness brightnessManager = GameContext.getInstance().sound;
        brightnessManager.setBrightness((short) (brightnessManager.brightness - 51));
    }

    private static int scale(short speed, int bounds) {
        return ((bounds * speed) * GameContext.getInstance().sound.scaledBrightness) >> 16;
    }

    private short computeScaled() {
        if (Constants.getVolumeShift() > 0) {
            return (short) (brightness << ((short) Constants.getVolumeShift()));
        }
        if (Constants.getVolumeShift() < 0) {
            return (short) (brightness >> ((short) (-Constants.getVolumeShift())));
        }
        return brightness;
    }
}
