/**
 * Game field variant with fixed bonus ids and mode id 0 that never reports a soft lock; onInit
 * runs the parent setup first and then selects speed 1.
 */
public final class GameState extends GameField {

    public final int getBonusC()
    {
        return 59;
    }

    public final boolean isSoftLocked()
    {
        return false;
    }

    public final int getBonusA()
    {
        return 56;
    }

    public final void onInit()
    {
        super.onInit();
        selectSpeed(1);
    }

    public final int getBonusB()
    {
        return 57;
    }

    public final int getModeId()
    {
        return 0;
    }

    public GameState(ValueSlots slots)
    {
        super(slots);
        snapshotId = 589842;
    }
}
