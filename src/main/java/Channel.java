/**
 * One playback channel that owns a SoundPlayer and forwards each call to it. getSound reads the
 * player's currentSound field directly. createArray builds count channels, each constructed with a
 * fresh player.
 */
public final class Channel {
    public SoundPlayer engine;

    public static Channel[] createArray(int count) {
        Channel[] arr = new Channel[count];
        for(int i = 0; i < count; ++i) {
            arr[i] = new Channel();
        }
        return arr;
    }

    public Channel() {
        this.engine = new SoundPlayer();
    }

    public final void setSound(MediaInfo sound) {
        this.engine.setSound(sound);
    }

    public final void start() {
        this.engine.play();
    }

    public final void setVolume(short vol) {
        this.engine.setVolume(vol);
    }

    public final void stop() {
        this.engine.stop();
    }

    public final void setLoop(boolean mute) {
        this.engine.setLoop(mute);
    }

    public final boolean isLoop() {
        return this.engine.isLoop();
    }

    public final void applyVolume() {
        this.engine.applyVolume();
    }

    public final MediaInfo getSound() {
        return this.engine.currentSound;
    }

    public final short getVolume() {
        return this.engine.getVolume();
    }
}
