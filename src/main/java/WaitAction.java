/**
 * Extends the game field with a SegmentedBar and a timed placement whose values come from the
 * snapshot at onInit. Each tick resets an active bar and reloads pendingRows with delay; then,
 * while anything is pending, tryPlace at (targetX, targetY) either succeeds, zeroing pendingRows
 * and setting phase 2, or, once pendingRows reaches 0, sets the waiting lock. The tick runs at
 * onStart before the base start and at every onPause, and the bar is also driven through init,
 * game ticks, ghost links, dispose and shutdown.
 */
public final class WaitAction extends GameField {
    /**
     * delay, targetX, targetY and slot stay -1 until onInit reads them from the snapshot.
     */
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
        this.snapshotId = 688149;
        this.state = new SegmentedBar();
    }

    public final boolean isSoftLocked() {
        return true;
    }

    public final void setScreen(final GameScreen screen) {
        super.setScreen(screen);
        // The bar's rightCap is passed to assignSlot with type 7 after the base screen setup.
        this.pieceManager.assignSlot(this.state.rightCap, (byte)7);
    }

    public final void onResume() {
        super.onResume();
        // On resume, delay rows are added to pendingRows unless the shared static timerPaused flag
        // is set.
        if (!GameField.timerPaused) {
            this.pendingRows += this.delay;
        }
    }

    public final boolean isRollEnabled() {
        // Rolling is blocked while the field or the bar animates, or while garbage is pending.
        return super.isRollEnabled() && !this.isAnimating() && !this.isGarbagePending();
    }

    private void tick() {
        if (this.state.active) {
            this.state.reset();
            this.pendingRows = this.delay;
        }
        if (this.hasPending()) {
            if (this.tryPlace((short)this.targetX, (short)this.targetY)) {
                this.pendingRows = 0;
                this.phase = 2;
            }
            else if (this.pendingRows == 0) {
                this.setWaitingLock(true);
            }
        }
    }

    private void processTick() {
        this.tick();
    }

    public final void onGarbageAdded() {
        // activate runs only on a bar that is already active.
        if (this.state.active) {
            this.state.activate();
        }
    }

    public final void tickGame() {
        super.tickGame();
        this.state.update();
    }

    public final void initGame() {
        super.initGame();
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

    public final void onStart() {
        this.processTick();
        super.onStart();
    }

    public final void shutdown() {
        this.state.stop();
        super.shutdown();
    }

    public final void onPause() {
        this.processTick();
    }

    public final boolean isAnimating() {
        return super.isAnimating() || this.state.isActive();
    }

    public final boolean allowsHold() {
        return !this.isGarbagePending();
    }

    public final int getModeId() {
        return 3;
    }

    public final int getBonusA() {
        return 68;
    }

    public final int getBonusB() {
        return 69;
    }

    public final int getBonusC() {
        return 71;
    }

    public final void onInit() {
        super.onInit();
        final StreamReader restore = this.snapshot.source;
        // Speed 5 is selected before the four values are read with computeIndex, first argument 5
        // and indexes 1 to 4.
        this.selectSpeed(5);
        this.targetX = this.settings.computeIndex(restore, 5, 1);
        this.targetY = this.settings.computeIndex(restore, 5, 2);
        this.delay = this.settings.computeIndex(restore, 5, 3);
        this.slot = this.settings.computeIndex(restore, 5, 4);
        this.state.loadSprites();
    }
}
