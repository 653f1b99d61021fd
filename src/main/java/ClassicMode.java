public final class ClassicMode extends GameField
{
public ClassicMode(ValueSlots slots)
    {
        super(slots);
        this.active = false;
        this.snapshotId = 950301;
    }

    public final void restoreLockMs()
    {
        this.lockMs = 0x190;
    }

    public final void onInit()
    {
        super.onInit();
        this.applyDelay(1);
    }

    public final int clampSpeed(int speed)
    {
        return speed;
    }

    public final void applyDelay(int delay)
    {
        super.applyDelay(delay);
        this.setLevelSpeed(0x1e);
    }

    public final int getStageIndex()
    {
        return 11;
    }

    public final int getIdA()
    {
        return 100;
    }

    public final int getIdB()
    {
        return 101;
    }

    public final int getIdC()
    {
        return 103;
    }

    public final boolean isSoftLocked()
    {
        return false;
    }
}
