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
        if(field.usesGhost()) {
            field.applyGravity();
            field.playEffect();
        }

        boolean early = field.isEarlyStage();
        int spin = field.spinType;
        if(spin != -1 && early) {
            field.screen.showSpin(spin);
        }

        field.checkLevelUp();
        if(early) {
            field.screen.beginUpdate();
        }

        if(field.board.isEmpty()) {
            field.stats.record((byte)12);
        }

        if(early) {
            field.screen.endUpdate();
        }

        this.pendingRetry = false;
        field.resetSpin();
        field.spinCheck = false;
        field.wallKick = false;
        field.dropEmptyPiece();
    }

    public final void update(int first, int second) {
        GameField field = this.owner;
        if(field.usesGhost() && field.combo > 0) {
            if(this.pendingRetry) {
                this.setState((byte)7);
            } else {
                field.board.collapseRows();
                field.setComboFlag();
                this.pendingRetry = true;
                field.flushCombo();
            }
        } else if(!field.isPlaying()) {
            this.setState((byte)7);
        }

        super.update(first, second);
    }

    public final boolean canFire() {
        return true;
    }
}
