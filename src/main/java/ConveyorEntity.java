/**
 * Gravity task with id 4 for the owner's active piece. Each update subtracts the elapsed time from
 * the gravity accumulator and drops the piece one row for every time the accumulator reaches zero
 * while the cell below is free, refilling it by the drop speed. Once the piece rests, the task
 * moves to state 5.
 */
public final class ConveyorEntity extends Task {
    public final byte getId() {
        return (byte) 4;
    }

    public final boolean canFire() {
        return true;
    }

    public final void update(int time, int elapsed) {
        GameField player = this.owner;
        player.addGravity(-elapsed);
        Piece activePiece = player.activePiece;
        // Records whether at least one row will be dropped, so the final zero shift with the true
        // flag runs only after real movement.
        boolean canFallOnce = false;
        if (player.gravityAccum <= 0 && activePiece.isFree(0, 1)) {
            canFallOnce = true;
        }
        while (player.gravityAccum <= 0 && activePiece.isFree(0, 1)) {
            activePiece.shift(0, 1, false);
            player.maybeGravity();
            // resetGame runs only when the piece reaches a row lower than any reached before.
            if (player.dropStartRow < activePiece.y) {
                player.dropStartRow = activePiece.y;
                player.resetGame();
            }
            player.addGravity(player.computeDropSpeed());
        }
        if (canFallOnce) {
            activePiece.shift(0, 0, true);
        }
        if (!activePiece.isFree(0, 1)) {
            setState((byte) 5);
        }
        super.update(time, elapsed);
    }

    public ConveyorEntity(GameField playerRef) {
        super(playerRef);
    }
}
