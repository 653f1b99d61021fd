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

    public final boolean restricts()
    {
        return true;
    }

    private boolean hasPending()
    {
        Unit ghost = activePiece.firstUnit();
        while (ghost != null)
        {
            if (ghost.boardY < 40)
                return true;
            ghost = ghost.partner;
        }
        return false;
    }

    private boolean isUnderLimit()
    {
        return activePiece.row >= threshold;
    }

    // Applies the soft drop state without changing the remembered one
    private void setActive(boolean v)
    {
        boolean saved = wasActive;
        setSoftDrop(v);
        wasActive = saved;
    }

    public final void setSoftDrop(boolean v)
    {
        wasActive = v;
        if (activePiece != null && (v || !isUnderLimit() || !hasPending()))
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
        GameFlags.set((byte)3, false);
    }

    public final int getBoardHeight()
    {
        return 45;
    }

    public final boolean isGravityAllowed()
    {
        return hasPending();
    }

    public final boolean allowsMove()
    {
        return !isUnderLimit();
    }

    public final boolean allowsRotate()
    {
        return !isUnderLimit();
    }

    public final boolean canPlaceCell(int col, int ghostRows)
    {
        return countRowsIn(col) < 1 && super.canPlaceCell(col, ghostRows);
    }

    public final boolean canPlaceBlock(Unit blk)
    {
        return false;
    }

    public final boolean isSpawnBlocked()
    {
        return true;
    }

    public final void startGame()
    {
        super.startGame();
        spawnGarbage(lastIndex, selectedIndex, focusIndex, (byte)10);
        threshold = MathUtil.minInt(selectedIndex + 3, 38);
        GameFlags.set((byte)3, true);
    }

    public final boolean isFloating()
    {
        return super.isFloating() && !isUnderLimit() && hasPending();
    }

    public final void finishLock()
    {
        super.finishLock();
        if (hasPending())
        {
            applyState((byte)5);
        }
        else
            finish();
    }

    private void finish()
    {
        applyState((byte)3);
        setActive(false);
        resetGravity();
        markDone();
        setSoftDrop(wasActive);
        releaseShadow();
    }

    public final void maybeGravity()
    {
        if (!hasPending())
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
            AudioManager.trialDays.recycle(activePiece);
            activePiece = null;
            pendingExit = false;
        }
    }

    public final void onInit()
    {
        super.onInit();
        StreamReader rs = levelData.stream;
        setMode(4);
        selectedIndex = valueTable.read(rs, 4, 1);
        lastIndex = valueTable.read(rs, 4, 2);
        focusIndex = valueTable.read(rs, 4, 3);
    }

    public final void clearFastDrop()
    {
        super.clearFastDrop();
        wasActive = false;
    }

    public final int getMenuId()
    {
        return 4;
    }

    public final int getIconId()
    {
        return 72;
    }

    public final int getTextId()
    {
        return 73;
    }

    public final int getHelpId()
    {
        return 75;
    }
}
