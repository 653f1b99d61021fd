/**
 * Game field mode that scores drops by matching the active piece's body code against two expected
 * codes. It holds each piece back for two alternating checks before letting the base class drop
 * it. pendingA and pendingB are set whenever a piece is assigned, waiting starts or a drop
 * succeeds. canDrop resets one of them per call from board.isRowBelow(2) while flipping stateA
 * between 1 and 6.
 */
public final class TradePanel extends GameField {
    public int keyIndex = -1;
    public boolean pendingA;
    public boolean pendingB;
    public byte stateA;
    public byte expectedState;
    public byte altState;
    public byte defaultState;
    public Body primaryWidget;
    public Body secondaryWidget;

    public TradePanel(ValueSlots settings) {
        super(settings);

        expectedState = -1;
        altState = -1;
        defaultState = 6;
        stateA = 6;
        snapshotId = 786456;
        markPending();
    }

    public final void setScreen(GameScreen screen) {
        super.setScreen(screen);
        createWidgets();
    }

    private void createWidgets() {
        StreamReader reader = snapshot.source;
        // Slot 30 becomes the secondary widget and slot 31 the primary; both share the primary's y
        // and sit at x 49 and 173.
        Body wCurrent = ResourceAccess.getBody(reader, 30);
        primaryWidget = ResourceAccess.getBody(reader,
                31);
        secondaryWidget = wCurrent;
        short wy = primaryWidget.y;
        primaryWidget.setPosition((short) 0x31, wy);
        secondaryWidget.setPosition((short) 0xad, wy);
        pieceManager.assignSlot(primaryWidget, (byte) 7);
        pieceManager.assignSlot(secondaryWidget, (byte) 7);
    }

    private void resetStates() {
        expectedState = 6;
        altState = 1;
    }

    private void markPending() {
        pendingB = true;
        pendingA = true;
    }

    public final int getDropBonus(Piece piece, int step) {
        if (step == 2) {
            byte type = piece.getHead().getBodyCode();

            if (type == stateA) {

                // After initGame, a head code of 6 that matches stateA earns 3 and a code of 1
                // earns 1. Before initGame both expected codes are -1.
                if (type == expectedState) {
                    return 3;
                } else if (type == altState) {
                    return 1;
                }
            }

            return 0;
        }

        return super.getDropBonus(piece, step);
    }

    public final void onInit() {
        super.onInit();

        StreamReader reader = snapshot.source;
        keyIndex = settings.computeIndex(reader, 2, 1);
        selectSpeed(2);
    }

    public final void initGame() {
        super.initGame();
        resetStates();
    }

    public final void startWaiting() {
        markPending();
        super.startWaiting();
    }

    public final void onPieceAssigned() {
        byte type = activePiece.getHead().getBodyCode();

        if (type != 3) {
            defaultState = type;
        }

        stateA = defaultState;
        markPending();
        super.onPieceAssigned();
    }

    public final void onPieceSet(Piece piece) {
        int type = -1;
        // Results 0, 1 and 2 give shapes 1, 6 and 3; any other result leaves the shape at -1.
        switch (ConfigUtil.randomBetween(0, keyIndex)) {
            case 0:
                type = 1;
                break;
            case 1:
                type = 6;
                break;
            case 2:
                type = 3;
                break;
        }

        piece.setShape((byte) type);
    }

    private boolean isIdle2() {
        return !pendingA && !pendingB;
    }

    public final boolean canDrop() {
        // Example from stateA 6 with both flags set: the first call sets stateA to 1 and pendingB
        // to isRowBelow(2), and the second sets stateA back to 6 and pendingA the same way. If
        // stateA is neither 1 nor 6, no flag changes.
        if (!isIdle2()) {
            boolean key = board.isRowBelow(2);
            if (stateA == 1) {
                stateA = 6;
                pendingA = key;
            } else if (stateA == 6) {
                stateA = 1;
                pendingB = key;
            }
        }

        boolean moved = false;
        if (isIdle2()) {
            moved = super.canDrop();

            // A successful drop re-arms both flags, so the next piece goes through the same two
            // checks.
            if (moved) {
                markPending();
            }
        }

        return !isIdle2() || moved;
    }

    public final boolean isSoftLocked() {
        return true;
    }

    public final void onGarbageAdded() {
        if (!isIdle2() && defaultState != 3) {
            setWaitingLock(true);
        }
    }

    public final int getBonusA() {
        return 80;
    }

    public final int getModeId() {
        return 6;
    }

    public final int getBonusB() {
        return 81;
    }

    public final int getBonusC() {
        return 83;
    }

    public final void shutdown() {
        // The widgets are cleared from SlotBank before the superclass shuts down.
        if (primaryWidget != null) {
            SlotBank.clearTarget(primaryWidget);
            primaryWidget = null;
        }

        if (secondaryWidget != null) {
            SlotBank.clearTarget(secondaryWidget);
            secondaryWidget = null;
        }

        super.shutdown();
    }
}
