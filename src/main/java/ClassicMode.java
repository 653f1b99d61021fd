/**
 * Configures the shared game field as mode 11, with soft drop off, a lock delay of 400, its own
 * bonus ids and snapshot id, and a level speed held at 30 whatever speed is selected.
 */
public final class ClassicMode extends GameField
{
public ClassicMode(ValueSlots slots)
    {
        super(slots);
        this.softDropEnabled = false;
        this.snapshotId = 950301;
    }

    public final void restoreLockMs()
    {
        this.lockMs = 0x190;
    }

    public final void onInit()
    {
        super.onInit();
        this.selectSpeed(1);
    }

    public final int clampSpeed(int speed)
    {
        return speed;
    }

    public final void selectSpeed(int delay)
    {
        super.selectSpeed(delay);
        // This runs after the base selection, so 30 replaces whatever level speed the delay would
        // have set.
        this.setLevelSpeed(0x1e);
    }

    public final int getModeId()
    {
        return 11;
    }

    public final int getBonusA()
    {
        return 100;
    }

    public final int getBonusB()
    {
        return 101;
    }

    public final int getBonusC()
    {
        return 103;
    }

    public final boolean isSoftLocked()
    {
        return false;
    }
}
