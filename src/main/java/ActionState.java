/**
 * Per-frame task driving its owner: a pending dirty flag replays onResume once, onStart runs on
 * every update, and state 2 is requested when rolling is enabled, all before the base update runs.
 */
public final class ActionState extends Task
{
  public boolean dirty;

  public ActionState(GameField game)
  {
    super(game);
  }

  public final byte getId()
  {
    return 1;
  }

  public final void reset()
  {
    owner.onResume();
    dirty = false;
  }

  public final void update(int deltaTime, int inputData)
  {
    if (dirty)
    {
      owner.onResume();
      dirty = false;
    }
    owner.onStart();
    if (owner.isRollEnabled())
      setState((byte)2);
    super.update(deltaTime, inputData);
  }

  public final void cancel()
  {
  }
}
