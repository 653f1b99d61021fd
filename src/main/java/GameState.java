public final class GameState extends GameField {

    public final int getBlockIdC()
    {
        return 59;
    }

    public final boolean isSoftLocked()
    {
        return false;
    }

    public final int getBlockIdA()
    {
        return 56;
    }

    public final void onInit()
    {
        super.onInit();
        applyDelay(1);
    }

    public final int getBlockIdB()
    {
        return 57;
    }

    public final int getLeftBound()
    {
        return 0;
    }

    public GameState(ValueSlots slots)
    {
        super(slots);
        snapshotId = 589842;
    }
}
