/**
 * A task with id 9 that waits until its owner stops animating. It then lets the owner process
 * cleared lines and moves to state 3 if the owner's phase is 0, and to state 10 otherwise. Each
 * reset counts countdown down by one and concludes the round.
 */
public final class Countdown extends Task
{
    public int countdown;

    public Countdown(GameField field)
    {
        super(field);
        countdown = 10;
    }

    public final byte getId()
    {
        return 9;
    }

    private void chooseNext()
    {
        GameField arena = owner;
        arena.onLinesCleared();
        if(arena.phase == 0)
        {
            setState((byte)3);
        } else
        {
            setState((byte)10);
        }
    }

    public final void reset()
    {
        super.reset();
        countdown--;
        owner.concludeRound();
    }

    public final void update(int i, int j)
    {
        if(!owner.isAnimating())
        {
            chooseNext();
        }
        super.update(i, j);
    }

    public final boolean canFire()
    {
        return true;
    }

    public final void cancel()
    {
        // The board is restored only on a cancel that comes after ten resets have taken countdown
        // from 10 to 0; it is then refilled to 10.
        if(countdown == 0)
        {
            owner.board.restoreAll();
            countdown = 10;
        }
    }
}
