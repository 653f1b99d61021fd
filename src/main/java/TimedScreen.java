/**
 * Task with id 2 that sets the owner's hold flag on its first update. On each update while the
 * owner allows hold, it replaces state -1 with 3, applies the state and runs the base update.
 * cancel clears the flag, enables audio and lets the next update set the flag again.
 */
public final class TimedScreen extends Task {
    public boolean initialized;

    public TimedScreen(GameField f) {
        super(f);
    }

    @Override
    public void cancel() {
        this.owner.clearHoldFlag();
        this.owner.setAudioEnabled(true);
        this.initialized = false;
    }

    @Override
    public byte getId() {
        return (byte) 2;
    }

    public void release() {
        this.owner.clearHoldFlag();
    }

    @Override
    public void update(int now, int lastTick) {
        if (!this.initialized) {
            this.owner.setHoldFlag();
            this.initialized = true;
        }
        if (this.owner.canUseHold()) {
            if (this.state == -1) {
                this.state = 3;
            }
            this.setState(this.state);
            super.update(now, lastTick);
        }
    }
}
