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
        GameContext.getInstance().network = this;
        layers = Channel.createArray(1);
    }

    public static Brightness getInstance() {
        if (GameContext.getInstance().network == null) {
            GameContext.getInstance().network = new Brightness();
        }
        return GameContext.getInstance().network;
    }

    public final Channel getLayer(int i) {
        return layers[i];
    }

    public final void setFading(boolean fade) {
        MediaPlayerPool.setPoolActive(fade);
    }

    public final boolean isFading() {
        return MediaPlayerPool.isPoolActive();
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
        Brightness brightnessManager = GameContext.getInstance().network;
        brightnessManager.setBrightness((short) (brightnessManager.brightness + 51));
    }

    public static void brightnessDown() {
        Brightness brightnessManager = GameContext.getInstance().network;
        brightnessManager.setBrightness((short) (brightnessManager.brightness - 51));
    }

    private static int scale(short speed, int bounds) {
        return ((bounds * speed) * GameContext.getInstance().network.scaledBrightness) >> 16;
    }

    private short computeScaled() {
        if (Constants.getZero() > 0) {
            return (short) (brightness << ((short) Constants.getZero()));
        }
        if (Constants.getZero() < 0) {
            return (short) (brightness >> ((short) (-Constants.getZero())));
        }
        return brightness;
    }
}
