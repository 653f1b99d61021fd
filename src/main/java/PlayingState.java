/**
 * Task with id 3. On reset it calls onFinish and spawnActive, checks for top-out while phase is 0,
 * and then picks the next state. cancel does nothing, and canFire always returns true.
 */
public final class PlayingState extends Task {

    public PlayingState(GameField manager)
    {
        super(manager);
    }

    public final boolean canFire()
    {
        return true;
    }

    public final void cancel()
    {
    }

    public final byte getId()
    {
        return 3;
    }

    public final void reset()
    {
        super.reset();

        byte flow = -1;
        GameField manager = owner;
        manager.onFinish();
        manager.spawnActive();
        // phase is tested twice. If it is non-zero after the top-out check, state 10 is chosen and
        // the round setup below is skipped.
        if (manager.phase == 0)
        {
            manager.checkTopOut();
        }
        if (manager.phase != 0)
        {
            flow = 10;
        }
        else
        {
            manager.restartDrop();
            manager.updateCanHold();
            manager.screen.refreshSlots();
            manager.startRound();
            manager.resetStreak();
            flow = 4;
        }
        setState(flow);
    }
}
