/**
 * A Task with id 0 that sets state 1 on the first update after construction or after cancel, then
 * defers to the superclass update.
 */
public final class StartupPanel extends Task {
    public StartupPanel(GameField gf) {
        super(gf);
    }

    public boolean pending = true;

    public final byte getId() {
        return (byte) 0;
    }

    public final void update(int delta, int outcode) {
        if (this.pending) {
            setState((byte) 1);
            this.pending = false;
        }
        super.update(delta, outcode);
    }

    public final void cancel() {
        this.pending = true;
    }
}
