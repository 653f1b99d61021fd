/**
 * Playfield for game mode 4. On init it reads three indices from the snapshot stream, scatters
 * blocks with them, and sets a threshold row at selectedIndex+3, capped at 38. Once the active
 * piece's y reaches that threshold, movement and rotation are refused and soft drop is forced on.
 * When a lock leaves no unit above board row 40, or gravity finds none, finish requests state 3
 * and sets a pending exit. onFinish consumes that pending exit by recycling the piece.
 */
public final class MenuScreen2 extends GameField
{
    public int selectedIndex;
    public int lastIndex;
    public int focusIndex;
    public boolean wasActive;
    public int threshold;
    public boolean pendingExit;

    public MenuScreen2(ValueSlots stats)
    {
        super(stats);
        selectedIndex = -1;
        lastIndex = -1;
        focusIndex = -1;
        snapshotId = 720918;
    }

    public final boolean isSoftLocked()
    {
        return true;
    }

    /**
     * Walks the active piece's unit list and reports true as soon as any unit has a board row
     * below 40.
     */
    private boolean isOnBoard()
    {
        Unit unit = activePiece.getHead();
        while (unit != null)
        {
            if (unit.boardY < 40)
                return true;
            unit = unit.next;
        }
        return false;
    }

    /**
     * For example, with threshold 13, piece y values of 13 or more count as under the limit.
     */
    private boolean isUnderLimit()
    {
        return activePiece.y >= threshold;
    }

    // Applies the soft drop state without changing the remembered one
    private void setActive(boolean v)
    {
        // The remembered request is restored afterwards, so finish can reapply what the player
        // last asked for.
        boolean saved = wasActive;
        setSoftDrop(v);
        wasActive = saved;
    }

    public final void setSoftDrop(boolean v)
    {
        wasActive = v;
        // The request is always remembered. The base call is skipped only when turning soft drop
        // off while the piece is under the limit and still on board, which keeps the forced drop
        // active.
        if (activePiece != null && (v || !isUnderLimit() || !isOnBoard()))
            super.setSoftDrop(v);
    }

    private int countRowsIn(int col)
    {
        int cnt = 0;
        for (int r = 0; r < rowCount; r++)
            if (occupancy[r][col])
                cnt++;
        return cnt;
    }

    private void markDone()
    {
        pendingExit = true;
        stats.setFlag((byte)3, false);
    }

    public final int getFloorRow()
    {
        return 45;
    }

    public final boolean isGravityAllowed()
    {
        return isOnBoard();
    }

    public final boolean allowsMove()
    {
        return !isUnderLimit();
    }

    public final boolean allowsRotate()
    {
        return !isUnderLimit();
    }

    public final boolean canPlaceAt(int col, int row)
    {
        // A column accepts a block only while none of its cells is occupied.
        return countRowsIn(col) < 1 && super.canPlaceAt(col, row);
    }

    public final boolean canPlaceBlock(Unit blk)
    {
        return false;
    }

    public final boolean isSpawnBlocked()
    {
        return true;
    }

    public final void initGame()
    {
        super.initGame();
        scatterBlocks(lastIndex, selectedIndex, focusIndex, (byte)10);
        // For example, selectedIndex 10 gives 13, and 40 gives 38.
        threshold = MathUtil.minInt(selectedIndex + 3, 38);
        stats.setFlag((byte)3, true);
    }

    public final boolean isPieceFalling()
    {
        return super.isPieceFalling() && !isUnderLimit() && isOnBoard();
    }

    public final void finishLock()
    {
        super.finishLock();
        if (isOnBoard())
        {
            requestState((byte)5);
        }
        else
            finish();
    }

    private void finish()
    {
        requestState((byte)3);
        // Soft drop is switched off while gravity resets, then the remembered request is reapplied
        // before the shadow is released.
        setActive(false);
        resetGravity();
        markDone();
        setSoftDrop(wasActive);
        releaseShadow();
    }

    public final void maybeGravity()
    {
        if (!isOnBoard())
        {
            finish();
            return;
        }
        if (isUnderLimit())
            setActive(true);
    }

    public final void onFinish()
    {
        if (pendingExit)
        {
            // The piece is recycled and cleared only once per pending exit.
            recyclePiece(activePiece);
            activePiece = null;
            pendingExit = false;
        }
    }

    public final void onInit()
    {
        super.onInit();
        StreamReader rs = snapshot.source;
        selectSpeed(4);
        selectedIndex = settings.computeIndex(rs, 4, 1);
        lastIndex = settings.computeIndex(rs, 4, 2);
        focusIndex = settings.computeIndex(rs, 4, 3);
    }

    public final void stopSoftDrop()
    {
        super.stopSoftDrop();
        wasActive = false;
    }

    public final int getModeId()
    {
        return 4;
    }

    public final int getBonusA()
    {
        return 72;
    }

    public final int getBonusB()
    {
        return 73;
    }

    public final int getBonusC()
    {
        return 75;
    }
}
