/**
 * GameField for mode 7 that adds a SegmentedBar timer and restyles board rows whenever the board's
 * row mask changes. onInit reads a slot index and loads flag slot 9; initGame sizes the timer from
 * that slot; tickGame advances the timer; handleEvent triggers it once progress reaches the
 * configured count. savedState holds the last row mask: applyLevelBits compares against it, and
 * the base applyGhostLink runs only when the mask has stopped changing. shutdown removes the
 * tiles, flags and effect that setScreen and onInit installed.
 */
public final class LevelScene extends GameField {
    public SegmentedBar timer;
    /**
     * Stays -1 until onInit computes it; initGame and handleEvent both pass it to the timer.
     */
    public int slot = -1;
    /**
     * Makes handleEvent trigger the timer's onEvent only once per game; initGame resets it.
     */
    public boolean spawned;
    public int savedState;

    public final boolean isAnimating() {
        return this.flags.isRunning((byte) 9) || this.flags.isRunning((byte) 10) || this.timer.isActive() || super.isAnimating();
    }

    public final boolean clearsLines() {
        // Lines clear only while the timer is active and nothing is animating, which includes flag
        // effects 9 and 10 and the timer itself.
        if (this.timer.active && !isAnimating()) {
            return true;
        }
        return false;
    }

    public final boolean isSoftLocked() {
        return true;
    }

    public final boolean allowsTSpin() {
        return false;
    }

    public final void onLinesCleared() {
        super.onLinesCleared();
        if (this.timer.active) {
            // A running timer is reset after each clear.
            this.timer.reset();
        }
    }

    private void initTiles() {
        // Display groups 39, 40 and 41 of cell 819225's data go to piece slots 6, 1 and 1;
        // clearTiles detaches the same three groups.
        StreamReader dataCur = TileCache.readCell(819225);
        DisplayGroup group3 = ResourceAccess.getDisplayGroup(dataCur, 39);
        this.pieceManager.assignSlot(group3, (byte) 6);
        DisplayGroup group = ResourceAccess.getDisplayGroup(dataCur, 40);
        this.pieceManager.assignSlot(group, (byte) 1);
        DisplayGroup group2 = ResourceAccess.getDisplayGroup(dataCur, 41);
        this.pieceManager.assignSlot(group2, (byte) 1);
    }

    private void clearTiles() {
        StreamReader dataCur = TileCache.readCell(819225);
        for (int i = 0; i < 3; i++) {
            ResourceAccess.getDisplayGroup(dataCur, 39 + i).setParent((DisplayGroup) null);
        }
    }

    public final boolean isRollEnabled() {
        // Rolling is blocked while the timer is active, in addition to the base rule.
        if (this.timer.active || !super.isRollEnabled()) {
            return false;
        }
        return true;
    }

    public final void onFinish() {
        // A live timer with a nonzero saved mask zeroes the mask and fades effect 10 before the
        // base finish runs.
        if (this.timer.active && this.savedState != 0) {
            this.savedState = 0;
            this.effectSet.fadeOut((byte) 10);
        }
        super.onFinish();
    }

    public final void initGame() {
        super.initGame();
        this.timer.setSegments(this.slot);
        this.spawned = false;
    }

    public final void onInit() {
        super.onInit();
        StreamReader source = this.snapshot.source;
        selectSpeed(2);
        // The slot is read from the snapshot source after the speed is selected, and before flag
        // slot 9 loads from the same source.
        this.slot = this.settings.computeIndex(source, 2, 1);
        this.flags.loadSlot(source, (byte) 9, 30);
        this.timer.loadSprites();
    }

    public final void tickGame() {
        super.tickGame();
        this.timer.update();
    }

    public final void applyGhostLink() {
        this.timer.advance();
        if (applyLevelBits()) {
            super.applyGhostLink();
        }
    }

    public final void disposeGame() {
        this.timer.clearOffsets();
        super.disposeGame();
    }

    // Restyles the blocks of every row whose bit changed since the last check.
    private boolean applyLevelBits() {
        // The new mask replaces savedState before any restyling, so the next call sees only later
        // changes; a saved mask of 4 and a new mask of 6 give delta 2, and only rows whose bits
        // are set in delta are touched.
        int mask = this.board.computeRowMask();
        int delta = mask ^ this.savedState;
        this.savedState = mask;
        SoundBank soundBank = this.effectSet;
        if (delta != 0) {
            // Rows are scanned from the board's top row up to row 39, ten cells per row.
            for (int row = this.board.topRow; row < 40; row++) {
                if (Playfield.isCellSet(delta, row)) {
                    for (int x = 0; x < 10; x++) {
                        Unit block = this.board.getRow(row).getSlot(x);
                        byte blockType = block.getBodyCode();
                        // Blocks that are not already a piece type get event code type + 7 and
                        // that code's default piece; every block in a changed row still gets
                        // playLevel.
                        if (!PieceSelector.isPieceType(blockType)) {
                            byte event = (byte) (blockType + 7);
                            block.setBodyCallback(event, PieceSelector.defaultPiece(event));
                        }
                        soundBank.playLevel(block, row);
                    }
                }
            }
        }
        // Returns true only when no row bit changed.
        return delta == 0;
    }

    public final void shutdown() {
        // effectSet is checked for null before effect 10 is stopped; the remaining cleanup runs
        // either way.
        if (this.effectSet != null) {
            this.effectSet.stop((byte) 10);
        }
        clearTiles();
        if (this.flags.hasSlot((byte) 9)) {
            this.flags.clearSlot((byte) 9);
        }
        this.timer.stop();
        super.shutdown();
    }

    public final int getModeId() {
        return 7;
    }

    public final void handleEvent(int event, int elapsed) {
        byte state = getState();
        // The timer fires once, when time is not up and progress plus elapsed reaches the count;
        // progress 95 with elapsed 5 and a count of 100 fires it.
        if (!(this.timeUp || this.spawned || this.progress + elapsed < this.settings.getCount())) {
            this.timer.onEvent(0, this.slot);
            this.spawned = true;
        }
        // In state 6, an active timer that is not yet highlighted starts the timer and flag 9;
        // flag 10 also starts when any row bit is saved.
        if (state == 6 && this.timer.active && !this.timer.highlighted) {
            this.timer.activate();
            this.flags.activate((byte) 9);
            if (this.savedState != 0) {
                this.flags.activate((byte) 10);
            }
        }
        // Finished flag effects release their slots before the base handler runs.
        if (this.flags.isFinished((byte) 10)) {
            this.flags.releaseSlot((byte) 10);
        }
        if (this.flags.isFinished((byte) 9)) {
            this.flags.releaseSlot((byte) 9);
        }
        super.handleEvent(event, elapsed);
    }

    public final void setScreen(GameScreen screen) {
        super.setScreen(screen);
        this.pieceManager.assignSlot(this.timer.rightCap, (byte) 7);
        this.effectSet.play((byte) 10, 1173, 200);
        initTiles();
        // Zeroing savedState first makes applyLevelBits treat every set row in the current mask as
        // changed, so all of them are restyled once.
        this.savedState = 0;
        applyLevelBits();
    }

    public final int getBonusA() {
        return 84;
    }

    public final int getBonusB() {
        return 85;
    }

    public final int getBonusC() {
        return 87;
    }

    public LevelScene(ValueSlots handler) {
        super(handler);
        this.snapshotId = 819225;
        this.timer = new SegmentedBar();
    }
}
