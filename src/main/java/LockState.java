/**
 * Lock-delay step for the active piece. Reset restarts gravity at the current drop speed, and each
 * update counts down the lock timer. The next state is applied only when no animation is running.
 */
public final class LockState extends Task {
    public LockState(GameField g) {
        super(g);
    }
    public final byte getId() {
        return 5;
    }
    public final void reset() {
        super.reset();
        owner.resetGravity();
        owner.addGravity(owner.computeDropSpeed());
    }
    public final void update(int v, int delta) {
        GameField game = owner;
        byte nextState = -1;
        game.addLockTime(-delta);
        // A piece that is not moving and can still move down one cell goes back to state 4. A hard
        // drop or an expired timer or countdown goes to state 6, locking the piece first if it is
        // still falling. Otherwise nextState stays -1.
        if (!game.activePiece.moving && game.activePiece.isFree(0, 1)) {
            nextState = 4;
        } else if (game.hardDrop || game.isLockTimerDone() || game.isCountdownDone()) {
            if (game.isPieceFalling())
                lockPiece();
            nextState = 6;
        }
        if (!game.isAnimating())
            setState(nextState);
        super.update(v, delta);
    }
    private void lockPiece() {
        owner.lockActivePiece();
    }
    public final boolean canFire() {
        return true;
    }
}
