/**
 * Base for game tasks owned by a GameField. A state of -1 means nothing is pending; update passes
 * any pending state to the owner through switchState and returns to -1. States 10 and 3 block
 * further setState calls, but update still delivers and clears them.
 */
public abstract class Task {
    public GameField owner;
    public boolean active;
    public byte state;

    public Task(GameField field) {
        this.owner = field;
        this.state = -1;
    }

    // States 10 and 3 are final and are not replaced.
    public final void setState(byte b) {
        if (this.state != 10 && this.state != 3) {
            this.state = b;
        }
    }

    public boolean canFire() {
        return false;
    }

    public void cancel() {
    }

    public abstract byte getId();

    public boolean isActive() {
        if (this.state != -1) {
            return true;
        }
        return false;
    }

    public void reset() {
    }

    public void update(int delta, int direction) {
        if (isActive()) {
            this.owner.switchState(this.state);
            // Clearing after the switch delivers each pending state exactly once.
            this.state = -1;
        }
    }
}
