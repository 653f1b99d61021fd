public final class ConveyorController extends GameField {
    public SegmentedBar sequencer;
    public int pending = -1;

    private boolean checkAll() {
        if (sequencer.active) {
            processList(board.pendingCells);

            processList(board.settledCells);
        }

        setWaitingLock(true);
        return false;
    }

    private void applyAction(Piece piece, byte mode) {
        switch (mode) {
            case 0 -> piece.setShape((byte) 1);
            case 1 -> piece.setShape((byte) 0);
            case 2 -> handleStack(piece);
        }
    }

    public final boolean canFire() {
        return true;
    }

    public final void onReset() {
        sequencer.clearOffsets();
        super.onReset();
    }

    public final boolean isPlaying() {
        return sequencer.isActive() || super.isPlaying();
    }

    private static byte nextAction(Piece piece) {
        return switch (piece.getHead().getBodyCode()) {
            case 0 -> (byte) 1;
            case 1 -> (byte) 0;
            default -> (byte) 3;
        };
    }

    public final void bindScreen(GameScreen screen) {
        super.bindScreen(screen);
        applyAction(pieceSource.get(0), (byte) 0);
        pieceManager.add(sequencer.rightCap, (byte) 7);
    }

    public final void onPieceSet(Piece piece) {
        applyAction(piece, (byte) 0);
    }

    public final void onPieceAssigned() {
        applyAction(pieceSource.get(0), (byte) 0);
        super.onPieceAssigned();
    }

    public final void onPieceShift() {
        super.onPieceShift();
        boolean shouldGroup = false;
        Piece piece = board.settledCells.getHead();

        while (piece != null) {
            if (piece.getHead() != null && piece.locked && piece.getHead().typeCode == 11) {
                Unit block = piece.getHead();
                shouldGroup |= board.getRow(block.boardY).clearSlot(block.boardX);
            }
            piece = piece.ghost;
        }

        if (shouldGroup) {
            setWaitingLock(true);
        }

    }

    public final void startGame() {
        super.startGame();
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

    public final void applyDamage(int bx, int value) {
        if (getState() == 9 && sequencer.active && !sequencer.highlighted) {
            sequencer.activate();
        }

        super.applyDamage(bx, value);
    }

    public final void endGame() {
        sequencer.stop();
        super.endGame();
    }

    public final void onFrame() {
        super.onFrame();
        if (sequencer.active) {
            checkAll();
            sequencer.reset();
        }
    }

    private void processList(Scene list) {
        Piece next;
        for (Piece piece = list.getHead(); piece != null; piece = next) {
            next = piece.ghost;
            if (piece.getHead() != null && piece.locked && piece.getHead().typeCode != 12) {
                byte mode = nextAction(piece);
                applyAction(piece, ++mode);
            }
        }
    }

    private void handleStack(Piece piece) {
        Unit next;
        for (Unit block = piece.getHead(); block != null; block = next) {
            next = block.partner;
            SpritePool.release(block.sprite);
            board.setCellAt(block.boardY, block.boardX);
            Piece piece1 = createPiece((byte) 12);
            piece1.setPosition(block.boardX, block.boardY);
            piece1.commit();
            pieceManager.add(piece1, (byte) 3);
        }
        releasePiece(piece);
    }

    public final boolean onInteract(Unit block) {
        ((ModeSprite) block.context).setMode((byte) 11);
        return false;
    }

    public final int getPieceCount() {
        return 92;
    }

    public final int getSpeed() {
        return 93;
    }

    public final int getRowCount() {
        return 9;
    }

    public final boolean isGameOverPending() {
        return true;
    }

    public final boolean isSpawnBlocked() {
        return true;
    }

    public final int getLimit() {
        return 95;
    }

    public final void onInit() {
        super.onInit();
        StreamReader dis = resources.source;
        applyDelay(2);
        this.pending = settings.computeIndex(dis, 2, 1);
        sequencer.loadSprites();
    }

    public ConveyorController(ValueSlots owner) {
        super(owner);
        snapshotId = 884763;
        sequencer = new SegmentedBar();
    }
}
