/**
 * Game field for mode 9 that runs a SegmentedBar sequencer alongside the base GameField lifecycle.
 * onInit reads the segment count into pending, initGame hands it to the sequencer, tickGame
 * updates it, ghost links advance it, and shutdown and disposeGame stop and clear it. When lines
 * clear while the sequencer is active, each qualifying moving piece on the pending and settled
 * lists is stepped through applyAction, which either toggles its shape or breaks it into one-cell
 * pieces. Several hooks set the waiting lock so the field pauses while these changes play out.
 */
public final class ConveyorController extends GameField {
    public SegmentedBar sequencer;
    /**
     * Stays -1 until onInit reads it from the snapshot stream, and initGame passes it to the
     * sequencer.
     */
    public int pending = -1;

    /**
     * Sets the waiting lock and returns false even when the sequencer is inactive; onLinesCleared
     * calls it only while the sequencer is active.
     */
    private boolean checkAll() {
        if (sequencer.active) {
            processList(board.pendingCells);

            processList(board.settledCells);
        }

        setWaitingLock(true);
        return false;
    }

    /**
     * Mode 0 sets shape 1, mode 1 sets shape 0, and mode 2 breaks the piece apart; any other mode,
     * such as 4 from processList, leaves the piece unchanged.
     */
    private void applyAction(Piece piece, byte mode) {
        switch (mode) {
            case 0:
                piece.setShape((byte) 1);
                break;
            case 1:
                piece.setShape((byte) 0);
                break;
            case 2:
                handleStack(piece);
                break;
        }
    }

    public final boolean isSoftLocked() {
        return true;
    }

    public final void disposeGame() {
        sequencer.clearOffsets();
        super.disposeGame();
    }

    public final boolean isAnimating() {
        return sequencer.isActive() || super.isAnimating();
    }

    /**
     * processList adds 1 to this result. Body code 0 becomes mode 2 and breaks the piece, body
     * code 1 becomes mode 1 and sets shape 0, and any other code becomes mode 4 and does nothing.
     */
    private static byte nextAction(Piece piece) {
        switch (piece.getHead().getBodyCode()) {
            case 0:
                return (byte) 1;
            case 1:
                return (byte) 0;
            default:
                return (byte) 3;
        }
    }

    public final void setScreen(GameScreen screen) {
        super.setScreen(screen);
        // Gives the first queued piece shape 1 and places the sequencer's right cap in
        // piece-manager slot 7.
        applyAction(pieceSource.itemAt(0), (byte) 0);
        pieceManager.assignSlot(sequencer.rightCap, (byte) 7);
    }

    public final void onPieceSet(Piece piece) {
        applyAction(piece, (byte) 0);
    }

    public final void onPieceAssigned() {
        applyAction(pieceSource.itemAt(0), (byte) 0);
        super.onPieceAssigned();
    }

    public final void onGarbageAdded() {
        super.onGarbageAdded();
        boolean shouldGroup = false;
        // Walks the settled pieces whose moving head has type code 11; promoteSlot results are
        // OR-ed, so one promotion is enough to set the waiting lock.
        Piece piece = board.settledCells.getHead();

        while (piece != null) {
            if (piece.getHead() != null && piece.moving && piece.getHead().typeCode == 11) {
                Unit block = piece.getHead();
                shouldGroup |= board.getRow(block.boardY).promoteSlot(block.boardX);
            }
            piece = piece.next;
        }

        if (shouldGroup) {
            setWaitingLock(true);
        }

    }

    public final void initGame() {
        super.initGame();
        sequencer.setSegments(pending);
    }

    public final void tickGame() {
        super.tickGame();
        sequencer.update();
    }

    public final void applyGhostLink() {
        super.applyGhostLink();
        sequencer.advance();
    }

    public final void handleEvent(int event, int elapsed) {
        // In state 9, an active sequencer that is not yet highlighted gets activated before the
        // base handles the event.
        if (getState() == 9 && sequencer.active && !sequencer.highlighted) {
            sequencer.activate();
        }

        super.handleEvent(event, elapsed);
    }

    public final void shutdown() {
        sequencer.stop();
        super.shutdown();
    }

    public final void onLinesCleared() {
        super.onLinesCleared();
        if (sequencer.active) {
            checkAll();
            sequencer.reset();
        }
    }

    private void processList(Scene list) {
        Piece next;
        // The next piece is read before acting, so the walk continues after handleStack recycles
        // the current one.
        for (Piece piece = list.getHead(); piece != null; piece = next) {
            next = piece.next;
            // Skips heads with type code 12, the code handleStack passes to createPiece for its
            // one-cell pieces.
            if (piece.getHead() != null && piece.moving && piece.getHead().typeCode != 12) {
                byte mode = nextAction(piece);
                applyAction(piece, ++mode);
            }
        }
    }

    private void handleStack(Piece piece) {
        Unit next;
        // For each block, clears its sprite target and board cell, then creates a committed
        // type-12 piece at the same cell and assigns it to slot 3. The original piece is recycled
        // only after all of its blocks are handled.
        for (Unit block = piece.getHead(); block != null; block = next) {
            next = block.next;
            SlotBank.clearTarget(block.sprite);
            board.setCellAt(block.boardY, block.boardX);
            Piece piece1 = createPiece((byte) 12);
            piece1.setPosition(block.boardX, block.boardY);
            piece1.commit();
            pieceManager.applySlot(piece1, (byte) 3);
        }
        recyclePiece(piece);
    }

    public final boolean canPlaceBlock(Unit block) {
        ((ModeSprite) block.context).setMode((byte) 11);
        return false;
    }

    public final int getBonusA() {
        return 92;
    }

    public final int getBonusB() {
        return 93;
    }

    public final int getModeId() {
        return 9;
    }

    public final boolean isBonusMode() {
        return true;
    }

    public final boolean isSpawnBlocked() {
        return true;
    }

    public final int getBonusC() {
        return 95;
    }

    public final void onInit() {
        super.onInit();
        StreamReader dis = snapshot.source;
        selectSpeed(2);
        // pending comes from speed table 2, entry 1 of the settings stream.
        this.pending = settings.computeIndex(dis, 2, 1);
        sequencer.loadSprites();
    }

    public ConveyorController(ValueSlots owner) {
        super(owner);
        snapshotId = 884763;
        sequencer = new SegmentedBar();
    }
}
