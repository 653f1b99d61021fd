/**
 * Drives the falling-piece step of the game field once no animation is running. If lines were
 * cleared it first removes full rows. Then, while a lock is pending, it spends gravity time and
 * spawns a new piece with state 8 when the piece can no longer drop; with no lock pending it goes
 * straight to state 8. Resetting clears gravity, the state counts as inactive while a lock waits,
 * and cancelling raises the streak.
 */
public final class FallState extends Task {
    public FallState(GameField t) {
        super(t);
    }
    public final byte getId() {
        return 7;
    }
    public final void update(int delta, int dt) {
        GameField game = owner;
        if (!hasSpace()) {
            if (game.clearsLines() && game.linesCleared > 0)
                game.board.clearFullRows();
            if (game.waitingLock) {
                // dt is subtracted first and speedBase is added back on each pass, so one long
                // frame can run several drop checks before the accumulator turns positive again.
                game.addGravity(-dt);
                int gravity = game.speedBase;
                while (game.gravityAccum <= 0) {
                    if (!game.canDrop()) {
                        setState((byte) 8);
                        game.board.spawn();
                    }
                    game.addGravity(gravity);
                }
            } else {
                setState((byte) 8);
            }
        }
        super.update(delta, dt);
    }
    public final void reset() {
        super.reset();
        owner.resetGravity();
    }
    public final boolean isActive() {
        return super.isActive()
        && !owner.waitingLock;
    }
    public final boolean canFire() {
        return true;
    }
    private boolean hasSpace() {
        return owner.isAnimating();
    }
    public final void cancel() {
        owner.increaseStreak();
    }
}
