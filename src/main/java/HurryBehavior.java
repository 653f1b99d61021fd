/**
 * A task that adds frame time to hurryTimer on every update. Whenever sound is enabled, it calls
 * owner.onPause and zeroes the timer. If the owner allows hold and is not animating, the task
 * switches to state 6 when the owner is waiting to lock, or to state 9 otherwise. Both checks run
 * before the base update, so the base sees the new state in the same tick.
 */
public final class HurryBehavior extends Task {
    public HurryBehavior(GameField owner) {
        super(owner);
        return;
    }

    public final boolean canFire() {
        return true;
    }

    public final void update(int param, int frameDelta) {
        this.hurryTimer += frameDelta;
        if(GameField.isSoundEnabled()) {
            resetHurry();
        }

        if(canHurry()) {
            triggerHurry();
        }

        super.update(param, frameDelta);
        return;
    }

    public final byte getId() {
        return (byte)8;
    }

    private boolean canHurry() {
        return (this.owner.allowsHold() == true) && (this.owner.isAnimating() == false) ? true : false;
    }

    public final void reset() {
        super.reset();
        this.owner.onGarbageAdded();
        return;
    }

    private void resetHurry() {
        this.owner.onPause();
        this.hurryTimer = 0;
        return;
    }

    private void triggerHurry() {
        if(this.owner.waitingLock == true) {
            this.setState((byte)6);
        }
        else {
            this.setState((byte)9);
        }

        return;
    }

    public int hurryTimer;
}
