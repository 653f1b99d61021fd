/**
 * Adds a countdown to the game field that hides board cells while it runs. startWaiting and
 * onBeforeLock load countdown from maxCountdown or powerTimer, which onInit reads from the
 * snapshot stream, and hide every unit at row 20 or below in columns 0 to 9. handleEvent subtracts
 * the elapsed amount j on each event, outside states 2, 6 and 7. Once the countdown drops below
 * zero, refreshPower reveals waiting pieces and hides the cells beneath the active piece. The
 * move, rotate, gravity, hold and assign hooks each call refreshPower after the base behaviour.
 */
public final class CountdownPlayer extends GameField {

    public CountdownPlayer(ValueSlots valueSlots) {
        super(valueSlots);
        snapshotId = 917532;
    }

    public final void handleEvent(int i, int j) {
        super.handleEvent(i, j);
        byte stateId = getState();
        // The countdown pauses in states 2, 6 and 7. After it reaches zero it is not decremented
        // again until startCountdown sets it once more.
        if(stateId != 2 && stateId != 6 && stateId != 7 && countdown > 0) {
            countdown -= j;
            // Only an overshoot below zero while a piece is active triggers the refresh. For
            // example, 5 minus 8 gives -3, refreshPower runs, and the countdown is clamped to 0.
            // Landing exactly on 0 does nothing here until a later hook calls refreshPower.
            if(countdown < 0 && activePiece != null) {
                refreshPower();
                countdown = 0;
            }
        }
    }

    public final void setAudioEnabled(boolean flag) {
        super.setAudioEnabled(flag);
        // flag1 is true once the countdown has run out. Enabling audio then re-applies the hiding,
        // and disabling it reveals waiting pieces.
        boolean flag1 = countdown <= 0;
        if(flag) {
            if(activePiece != null && flag1)
                refreshPower();
        } else if(flag1)
            releaseWaiting();
    }

    public final boolean isSoftLocked() {
        return true;
    }

    public final void onFirstHold() {
        super.onFirstHold();
        refreshPower();
    }

    /**
     * Waiting pieces are revealed first in every case. Only a positive duration restarts the
     * countdown and hides the rows from 20 down in columns 0 to 9. A duration of zero or less
     * leaves the countdown as it was.
     */
    private void startCountdown(int i) {
        releaseWaiting();
        if(i > 0) {
            countdown = i;
            for(int j = 0; j < 10; j++) {
                lockColumn(j, 20);
            }

        }
    }

    private void releaseWaiting() {
        for(Piece p = board.pendingCells.getHead(); p != null; p = p.next) {
            if(p.getHead() != null && p != activePiece && p.getBlockType() != 7 && p.moving)
                p.setHidden(false);
        }

    }

    private void lockColumn(int col, int minRow) {
        Piece p = board.pendingCells.getHead();
        // The start row is clamped so nothing above row 20 is ever hidden. For example, a request
        // starting at row 6 still begins at row 20.
        if(minRow < 20)
            minRow = 20;
        while(p != null) {
            for(Unit u = p.getHead(); u != null; u = u.next)
                if(u.boardX == col && u.boardY >= minRow)
                    u.sprite.setVisible(false);

            p = p.next;
        }
    }

    private void refreshPower() {
        if(countdown <= 0) {
            releaseWaiting();
            // Needs a non-null activePiece once the countdown is done. For each unit with free
            // space one row below it, units in that column from the next row down are hidden,
            // clamped to row 20 by lockColumn.
            for(Unit u = activePiece.getHead(); u != null; u = u.next)
                if(activePiece.isClear(u.index, 0, 1))
                    lockColumn(u.boardX, u.boardY + 1);

        }
    }

    public final void onPieceAssigned() {
        super.onPieceAssigned();
        refreshPower();
    }

    public final void onRotate() {
        super.onRotate();
        refreshPower();
    }

    public final void maybeGravity() {
        super.maybeGravity();
        refreshPower();
    }

    public final void onLateralShift() {
        super.onLateralShift();
        refreshPower();
    }

    public final void startWaiting() {
        super.startWaiting();
        startCountdown(maxCountdown);
    }

    public final void onBeforeLock() {
        super.onBeforeLock();
        startCountdown(powerTimer);
    }

    public final int getModeId() {
        return 10;
    }

    public final int getBonusA() {
        return 96;
    }

    public final int getBonusB() {
        return 97;
    }

    public final int getBonusC() {
        return 99;
    }

    public final void onInit() {
        super.onInit();
        StreamReader stream = snapshot.source;
        selectSpeed(3);
        // Both timers are read through settings.computeIndex from the same stream and differ only
        // in the last argument.
        maxCountdown = settings.computeIndex(stream, 3, 1);
        powerTimer = settings.computeIndex(stream, 3, 2);
    }

    public int maxCountdown;
    public int countdown;
    public int powerTimer;
}
