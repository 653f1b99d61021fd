public final class WaitAction extends GameField {
    public int delay;
    public int slot;
    public int targetY;
    public SegmentedBar state;
    public int targetX;

    public WaitAction(final ValueSlots values) {
        super(values);
        this.delay = -1;
        this.targetX = -1;
        this.targetY = -1;
        this.slot = -1;
        this.flags = 688149;
        this.state = new SegmentedBar();
    }

    public final boolean isSoftLocked() {
        return true;
    }

    public final void bindScreen(final GameScreen screen) {
        super.bindScreen(screen);
        this.hud.applySegmentState(this.state.rightCap, (byte)7);
    }

    public final void onResume() {
        super.onResume();
        if (!InputModeManager.mode) {
            this.timer += this.delay;
        }
    }

    public final boolean canContinue() {
        return super.canContinue() && !this.isPlaying() && !this.hasPendingRows();
    }

    private void tick() {
        if (this.state.active) {
            this.state.reset();
            this.timer = this.delay;
        }
        if (this.hasPending()) {
            if (this.tryPlace((short)this.targetX, (short)this.targetY)) {
                this.timer = 0;
                this.phase = 2;
            }
            else if (this.timer == 0) {
                this.setWaitingLock(true);
            }
        }
    }

    private void processTick() {
        this.tick();
    }

    public final void onPieceShift() {
        if (this.state.active) {
            this.state.activate();
        }
    }

    public final void tickGame() {
        super.tickGame();
        this.state.update();
    }

    public final void startGame() {
        super.startGame();
        this.state.setSegments(this.slot);
    }

    public final void disposeGame() {
        this.state.clearOffsets();
        super.disposeGame();
    }

    public final void applyGhostLink() {
        super.applyGhostLink();
        this.state.advance();
    }

    public final void onMoveHook() {
        this.processTick();
        super.onMoveHook();
    }

    public final void endGame() {
        this.state.stop();
        super.endGame();
    }

    public final void onTickHook() {
        this.processTick();
    }

    public final boolean isPlaying() {
        return super.isPlaying() || this.state.isActive();
    }

    public final boolean allowsHold() {
        return !this.hasPendingRows();
    }

    public final int getPriority() {
        return 3;
    }

    public final int getIconId() {
        return 68;
    }

    public final int getSoundId() {
        return 69;
    }

    public final int getFrameId() {
        return 71;
    }

    public final void onInit() {
        super.onInit();
        final StreamReader restore = this.levelData.reader;
        this.applyDelay(5);
        this.targetX = this.params.read(restore, 5, 1);
        this.targetY = this.params.read(restore, 5, 2);
        this.delay = this.params.read(restore, 5, 3);
        this.slot = this.params.read(restore, 5, 4);
        this.state.loadSprites();
    }
}
