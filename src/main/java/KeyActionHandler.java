/**
 * Acts on a selection according to the current mode. Mode 22 ends the level, 19 unlocks all modes,
 * 20 restores default stats, 21 finishes achievements and then ends the level, and 23 or 24 pause
 * or resume the engine timer. Each handled mode clears the dirty flag that the base onSelect sets;
 * any other mode leaves it set. Apart from unlocking, the actions take effect only when the
 * current screen is page 39, and the timer actions also on page 16.
 */
public final class KeyActionHandler extends ListState
{
  public final void onSelect(int value)
  {
    super.onSelect(value);
    int m = this.mode;
    if (m == 22)
    {
      endLevel();
      clearDirty();
      return;
    }
    if (m == 19)
    {
      unlockAllModes();
      clearDirty();
      return;
    }
    if (m == 20)
    {
      setDefaultStats();
      clearDirty();
      return;
    }
    if (m == 21)
    {
      completeAndEndLevel();
      clearDirty();
      return;
    }
    if (m == 23 || m == 24)
    {
      pauseOrResumeTimer();
      clearDirty();
    }
  }

  private void setDefaultStats()
  {
    ScreenController effects = AppContext.instance().getScreenController();
    Panel screen = effects.currentScreen();
    if (screen != null)
    {
      if (screen.pageId == 39)
      {
        AppContext.instance().getStatTable().setDefaults();
      }
    }
  }

  private void completeAndEndLevel()
  {
    ScreenController effects = AppContext.instance().getScreenController();
    Panel screen = effects.currentScreen();
    if (screen != null)
    {
      if (screen.pageId == 39)
      {
        Achievements achievements = Achievements.getInstance();
        achievements.finish();
        endLevel();
      }
    }
  }

  private static void unlockAllModes()
  {
    Achievements achievements = Achievements.getInstance();
    achievements.unlockAll();
  }

  private void endLevel()
  {
    ScreenController effects = AppContext.instance().getScreenController();
    Panel screen = effects.currentScreen();
    // Nothing happens without a current screen on page 39, or without a current engine.
    if (screen == null || screen.pageId != 39)
      return;
    GameField engine = EngineFactory.currentEngine();
    if (engine != null)
    {
      engine.forceFinish();
      // The engine is forced to finish before state 10 is requested.
      engine.requestState((byte)10);
    }
  }

  private void pauseOrResumeTimer()
  {
    ScreenController effects = AppContext.instance().getScreenController();
    Panel screen = effects.currentScreen();
    if (screen == null || (screen.pageId != 39 && screen.pageId != 16))
      return;
    GameField engine = EngineFactory.currentEngine();
    if (engine != null)
    {
      int m = this.mode;
      if (m == 23)
      {
        engine.pauseTimer();
        return;
      }
      if (m == 24)
        engine.resumeTimer();
    }
  }
}
