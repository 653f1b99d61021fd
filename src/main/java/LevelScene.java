public final class LevelScene extends GameField {
    public SegmentedBar timer;
    public int slot = -1;
    public boolean spawned;
    public int savedState;

    public final boolean isPlaying() {
        return this.flags.isActive((byte) 9) || this.flags.isActive((byte) 10) || this.timer.isActive() || super.isPlaying();
    }

    public final boolean isWaitingForTimer() {
        if (this.timer.active && !isPlaying()) {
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

    public final void onFrame() {
        super.onFrame();
        if (this.timer.active) {
            this.timer.reset();
        }
    }

    private void initTiles() {
        StreamReader dataCur = TileCache.openReader(819225);
        DisplayGroup group3 = ResourceAccess.getFnData(dataCur, 39);
        this.pieceManager.assign(group3, (byte) 6);
        DisplayGroup group = ResourceAccess.getFnData(dataCur, 40);
        this.pieceManager.assign(group, (byte) 1);
        DisplayGroup group2 = ResourceAccess.getFnData(dataCur, 41);
        this.pieceManager.assign(group2, (byte) 1);
    }

    private void clearTiles() {
        StreamReader dataCur = TileCache.openReader(819225);
        for (int i = 0; i < 3; i++) {
            ResourceAccess.getFnData(dataCur, 39 + i).appendChild((DisplayGroup) null);
        }
    }

    public final boolean canDropNow() {
        if (this.timer.active || !super.canDropNow()) {
            return false;
        }
        return true;
    }

    public final void dropEmptyPiece() {
        if (this.timer.active && this.savedState != 0) {
            this.savedState = 0;
            this.effectSet.fadeOut((byte) 10);
        }
        super.dropEmptyPiece();
    }

    public final void startGame() {
        super.startGame();
        this.timer.setSegments(this.slot);
        this.spawned = false;
    }

    public final void onInit() {
        super.onInit();
        StreamReader source = this.assets.source;
        applyDelay(2);
        this.slot = this.settings.loadSlot(source, 2, 1);
        this.flags.loadFlag(source, (byte) 9, 30);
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

    public final void interrupt() {
        this.timer.freeze();
        super.interrupt();
    }

    // Restyles the blocks of every row whose bit changed since the last check.
    private boolean applyLevelBits() {
        int mask = this.board.computeRowMask();
        int delta = mask ^ this.savedState;
        this.savedState = mask;
        SoundBank soundBank = this.effectSet;
        if (delta != 0) {
            for (int row = this.board.topRow; row < 40; row++) {
                if (Playfield.isCellSet(delta, row)) {
                    for (int x = 0; x < 10; x++) {
                        Unit block = this.board.getRow(row).createBlocks(x);
                        byte blockType = block.getBodyCode();
                        if (!PieceSelector.isPieceType(blockType)) {
                            byte event = (byte) (blockType + 7);
                            block.setBodyCallback(event, PieceSelector.defaultPiece(event));
                        }
                        soundBank.playLevel(block, row);
                    }
                }
            }
        }
        return delta == 0;
    }

    public final void endGame() {
        if (this.effectSet != null) {
            this.effectSet.stop((byte) 10);
        }
        clearTiles();
        if (this.flags.hasFlag((byte) 9)) {
            this.flags.clearFlag((byte) 9);
        }
        this.timer.stop();
        super.endGame();
    }

    public final int getStartRow() {
        return 7;
    }

    public final void applyDamage(int square, int invMask) {
        byte piece = currentPieceType();
        if (!(this.garbageFlag || this.spawned || this.dropCounter + invMask < this.settings.getThreshold())) {
            this.timer.onEvent(0, this.slot);
            this.spawned = true;
        }
        if (piece == 6 && this.timer.active && !this.timer.highlighted) {
            this.timer.activate();
            this.flags.setFlag((byte) 9);
            if (this.savedState != 0) {
                this.flags.setFlag((byte) 10);
            }
        }
        if (this.flags.isPending((byte) 10)) {
            this.flags.resetFlag((byte) 10);
        }
        if (this.flags.isPending((byte) 9)) {
            this.flags.resetFlag((byte) 9);
        }
        super.applyDamage(square, invMask);
    }

    public final void bindScreen(GameScreen screen) {
        super.bindScreen(screen);
        this.pieceManager.assign(this.timer.rightCap, (byte) 7);
        this.effectSet.play((byte) 10, 1173, 200);
        initTiles();
        this.savedState = 0;
        applyLevelBits();
    }

    public final int getBaseY() {
        return 84;
    }

    public final int getCeilY() {
        return 85;
    }

    public final int getLimitX() {
        return 87;
    }

    public LevelScene(ValueSlots handler) {
        super(handler);
        this.snapshotId = 819225;
        this.timer = new SegmentedBar();
    }
}
