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

    public final void setListener(MediaInfo sound) {
        this.engine.setSound(sound);
    }

    public final void start() {
        this.engine.play();
    }

    public final void setVolume(short vol) {
        this.engine.setVolume(vol);
    }

    public final void stop() {
        this.engine.resume();
    }

    public final void setMuted(boolean mute) {
        this.engine.setLoop(mute);
    }

    public final boolean isActive() {
        return this.engine.isLoop();
    }

    public final void pause() {
        this.engine.applyVolume();
    }

    public final MediaInfo getOwner() {
        return this.engine.currentSound;
    }

    public final short getLevel() {
        return this.engine.getVolume();
    }
}
