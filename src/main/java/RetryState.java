/**
 * Task with id 6 that settles the field after a piece. While lines are cleared, the first update
 * collapses rows and sets pendingRetry, and the next moves to state 7. With no cleared lines, it
 * moves once animation ends. cancel scores the result, shows effects only on early levels, and
 * resets spin and back-to-back flags before onFinish.
 */
public final class RetryState extends Task {
    public boolean pendingRetry;

    public RetryState(GameField owner) {
        super(owner);
    }

    public final byte getId() {
        return 6;
    }

    public final void cancel() {
        GameField field = this.owner;
        field.updateSpinType();
        if(field.clearsLines()) {
            field.reduceLinesToGo();
            field.awardScore();
        }

        boolean early = field.isEarlyLevel();
        int spin = field.spinType;
        if(spin != -1 && early) {
            field.screen.showEffect(spin);
        }

        field.checkLevelUp();
        if(early) {
            field.screen.playEffects();
        }

        // Counter 12 is bumped when the board is empty after scoring.
        if(field.board.isEmpty()) {
            field.stats.addCounter((byte)12);
        }

        if(early) {
            field.screen.flushEffects();
        }

        this.pendingRetry = false;
        field.resetSpinType();
        field.spinCheck = false;
        field.backToBack = false;
        field.onFinish();
    }

    public final void update(int first, int second) {
        GameField field = this.owner;
        if(field.clearsLines() && field.linesCleared > 0) {
            // pendingRetry makes the collapse run once before the state changes.
            if(this.pendingRetry) {
                this.setState((byte)7);
            } else {
                field.board.collapseRows();
                field.flagBigClear();
                this.pendingRetry = true;
                field.flushCombo();
            }
        } else if(!field.isAnimating()) {
            this.setState((byte)7);
        }

        super.update(first, second);
    }

    public final boolean canFire() {
        return true;
    }
}
