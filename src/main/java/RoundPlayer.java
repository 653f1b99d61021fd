/**
 * Game field for mode 5 with a rising row marker. While input is accepted, currentRow climbs one
 * row every rowDuration ticks up to 39; locks, ghost links and waiting push it back down by
 * settings-driven amounts, never below maxRow. The marker display follows currentRow, a row with
 * any occupied slot blocks finished and sets phase 7, and saveResults binds a fade effect to
 * blocks from currentRow up to the first empty row. Every setting comes from the snapshot stream
 * in onInit.
 */
public final class RoundPlayer extends GameField {
    /**
     * These settings stay -1 until onInit reads them.
     */
    public int dropRate;
    public int spawnTimer;
    public int currentRow;
    public int rowTimer;
    public int rowDuration;
    public int lastDrop;
    public int maxRow = -1;
    public DisplayGroup display;

    public final int getBonusC() {
        return 79;
    }

    public final int getModeId() {
        return 5;
    }

    public final int getBonusB() {
        return 77;
    }

    /**
     * Checks the ten columns of the marker row and returns true at the first occupied slot.
     */
    private boolean hasPiece() {
        TrackSlots slots = board.getRow(currentRow);

        for (int i = 0; i < 10; ++i) {
            if (slots.hasSlot(i)) {
                return true;
            }
        }

        return false;
    }

    public final int getBonusA() {
        return 76;
    }

    public final boolean isSoftLocked() {
        return true;
    }

    public final void shutdown() {
        if (display != null) {
            display.setParent((DisplayGroup) null);
            display = null;
        }
        if (effectSet != null) {
            effectSet.stop((byte) 12);
        }
        super.shutdown();
    }

    public final void finishLock() {
        super.finishLock();
        drop(spawnTimer);
    }

    public final void setScreen(GameScreen screen) {
        super.setScreen(screen);
        pieceManager.assignSlot(display, (byte) 7);
        updateDisplay();
        // Starts effect 12 with 1950 and 200; isAnimating reports it through flag 12.
        effectSet.play((byte) 12, 1950, 200);
    }

    public final void onLinesCleared() {
        updateDisplay();

        updateFinished();

        if (hasPiece()) {
            // An occupied marker row sets phase 7 before the base clear handling runs.
            phase = 7;
        }
        super.onLinesCleared();
    }

    public final void applyGhostLink() {
        super.applyGhostLink();
        drop(lastDrop);
    }

    public final void handleEvent(int event, int elapsed) {
        super.handleEvent(event, elapsed);

        if (acceptsInput()) {
            rowTimer -= elapsed;
            // For example, with rowDuration 30 and elapsed 16 per call, the timer goes 30, 14, -2;
            // the marker climbs one row and the timer reloads to 30. Row 39 is the ceiling.
            if (rowTimer <= 0 && currentRow < 39) {
                ++currentRow;
                updateDisplay();
                rowTimer = rowDuration;
            }
        }
        // Once flag 12 finishes, its slot is released and the effect fades out.
        if (flags.isFinished((byte) 12)) {
            flags.releaseSlot((byte) 12);
            effectSet.fadeOut((byte) 12);
        }
    }

    public final void updateFinished() {
        super.updateFinished();

        // finished stays true only if the base set it and the marker row is empty.
        finished = !hasPiece() && finished;
    }

    public final void initGame() {
        super.initGame();
        currentRow = maxRow;
    }

    public final boolean isAnimating() {
        return flags.isRunning((byte) 12) || super.isAnimating();
    }

    public final void startWaiting() {
        // Each cleared line pushes the marker down by dropRate rows.
        drop(dropRate * linesCleared);

        super.startWaiting();
    }

    private void updateDisplay() {
        // y = 33 + (currentRow - 19) * 12, so row 19 maps to 33, row 20 to 45 and row 39 to 273.
        display.setPosition((short) 46, (short) (33 + ((currentRow - 20 + 1) * 12)));
    }

    public final void saveResults() {
        ObjectHandle handle = TileCache.acquireSlot(1015839);
        short[] groupSubgroup = ArrayCodec.asShortArray(handle.source.getValue(0));
        Callback gender = PieceSelector.defaultPiece((byte) 18);
        boolean gender1 = false;

        // Walks from the marker row downward and skips rows below 20; the first scanned row of 20
        // or more with no occupied slot ends the walk.
        for (int row = currentRow; row >= 0; --row) {
            if (row >= 20) {
                boolean color = false;
                TrackSlots slots = board.getRow(row);

                for (int column = 0; column < 10; ++column) {
                    if (slots.hasSlot(column)) {
                        gender1 = true;
                        color = true;
                        Unit block = slots.getSlot(column);
                        block.setBodyCallback((byte) 18, gender);
                        // Each occupied block gets body callback 18 and is bound to effect 12 with
                        // the shape array from slot 1015839 over 1950.
                        effectSet.bindFirst((byte) 12, block.body, groupSubgroup, 0, 1950);
                    }
                }

                if (!color) {
                    break;
                }
            }
        }

        // The slot is released once binding is done, and flag 12 is activated only if at least one
        // block was bound.
        TileCache.releaseSlot(handle);
        if (gender1) {
            flags.activate((byte) 12);
        }

        super.saveResults();
    }

    public final void onInit() {
        super.onInit();
        StreamReader dis = snapshot.source;
        selectSpeed(6);
        maxRow = settings.computeIndex(dis, 6, 1);
        lastDrop = settings.computeIndex(dis, 6, 2);
        spawnTimer = settings.computeIndex(dis, 6, 3);
        dropRate = settings.computeIndex(dis, 6, 4);
        // The fifth entry is a level converted to ticks and also starts the row timer.
        rowDuration = GameField.levelToTicks(settings.computeIndex(dis, 6, 5));
        rowTimer = rowDuration;
        display = ResourceAccess.getDisplayGroup(dis, 90);
    }

    /**
     * Zero or negative amounts are ignored, so an unread -1 has no effect. For example, a row of
     * 30 dropped by 5 becomes 25, or 28 if maxRow is 28; the row timer restarts each time.
     */
    private void drop(int dropCells) {
        if (dropCells > 0) {
            currentRow -= dropCells;
            rowTimer = rowDuration;
            if (currentRow < maxRow) {
                currentRow = maxRow;
            }
        }
    }

    public RoundPlayer(ValueSlots playerId) {
        super(playerId);
        rowDuration = -1;
        lastDrop = -1;
        spawnTimer = -1;
        dropRate = -1;
        rowTimer = -1;
        currentRow = -1;
        snapshotId = 753687;
    }
}
