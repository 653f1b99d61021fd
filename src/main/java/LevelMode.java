/**
 * Adds a timed stage to the game field. While the state is 9, elapsed time drives board steps up
 * to a target count read at init. Each step flips a toggle that moves a panel between two
 * positions. The field reports animation until all steps are done, and clearing lines resets the
 * counters for the next round.
 */
public final class LevelMode extends GameField
{
    public boolean toggle;
    public DisplayGroup panel;
    public int tickCounter;
    public int doneCount;
    public int targetCount;

    public final boolean isAnimating()
    {
        // In state 9 this reports animation until doneCount equals targetCount, whatever the base
        // class says.
        if (this.getState() == 9 && this.doneCount != this.targetCount || super.isAnimating())
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    public final void shutdown()
    {
        // The panel is detached from its parent before the base shutdown runs.
        this.panel.setParent((DisplayGroup)null);
        super.shutdown();
    }

public LevelMode(ValueSlots slots)
    {
        super(slots);
        this.snapshotId = 622611;
    }

    public final boolean isSoftLocked()
    {
        return false;
    }

    public final void setScreen(GameScreen screen)
    {
        super.setScreen(screen);
        // This uses the panel loaded in onInit, so onInit must have run first.
        this.pieceManager.assignSlot(this.panel, (byte)7);
    }

    public final void onLinesCleared()
    {
        this.tickCounter = 0;
        this.doneCount = 0;
        super.onLinesCleared();
    }

    public final int getModeId()
    {
        return 1;
    }

    public final int getBonusA()
    {
        return 60;
    }

    public final int getBonusB()
    {
        return 61;
    }

    public final int getBonusC()
    {
        return 63;
    }

    public final void onInit()
    {
        super.onInit();

        StreamReader reader = this.snapshot.source;

        this.selectSpeed(2);
        this.targetCount = this.settings.computeIndex(reader, 2, 1);
        this.panel = ResourceAccess.getDisplayGroup(reader, 30);
    }

    public final void handleEvent(int time, int elapsed)
    {
        if (this.getState() == 9)
        {
            this.tickCounter = this.tickCounter + elapsed;
            boolean oldToggle = this.toggle;

            // Every 100 accumulated ticks advances the board by one step until the target is reached.
            while (this.tickCounter >= 100 && this.doneCount < this.targetCount)
            {
                this.tickCounter -= 100;
                this.board.advance(1);

                this.doneCount = this.doneCount + 1;

                boolean flipped;
                if (!this.toggle) flipped = true;
                else flipped = false;

                this.toggle = flipped;
            }

            // Only a net change moves the panel. For example, 30 banked plus 250 elapsed gives two
            // steps with 80 left over; the two flips cancel, and the panel stays put.
            if (this.toggle != oldToggle)
            {
                int y;
                if (this.toggle) y = 64;
                else y = 52;

                short panelY = this.panel.y;
                // The chosen 64 or 52 is passed as the first coordinate, while the panel's current
                // y is kept.
                this.panel.setPosition((short)y, panelY);
            }
        }

        super.handleEvent(time, elapsed);
    }
}
