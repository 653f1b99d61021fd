public final class KeyActionHandler extends ListState
{
  public final void onSelect(int touchX)
  {
    super.onSelect(touchX);
    int m = this.mode;
    if (m == 22)
    {
      activateCurrent();
      clearDirty();
      return;
    }
    if (m == 19)
    {
      pauseAll();
      clearDirty();
      return;
    }
    if (m == 20)
    {
      openCurrent();
      clearDirty();
      return;
    }
    if (m == 21)
    {
      closeCurrent();
      clearDirty();
      return;
    }
    if (m == 23 || m == 24)
    {
      handleSide();
      clearDirty();
    }
  }

  private void openCurrent()
  {
    ScreenController e = AppContext.instance().getScreenController();
    Panel f = e.currentScreen();
    if (f != null)
    {
      if (f.pageId == 39)
      {
        AppContext.instance().getStatTable().setDefaults();
      }
    }
  }

  private void closeCurrent()
  {
    ScreenController e = AppContext.instance().getScreenController();
    Panel f = e.currentScreen();
    if (f != null)
    {
      if (f.pageId == 39)
      {
        Achievements dlg = Achievements.getInstance();
        dlg.finish();
        activateCurrent();
      }
    }
  }

  private static void pauseAll()
  {
    Achievements dlg = Achievements.getInstance();
    dlg.unlockAll();
  }

  private void activateCurrent()
  {
    ScreenController effects = AppContext.instance().getScreenController();
    Panel info = effects.currentScreen();
    if (info == null || info.pageId != 39)
      return;
    GameField engine = EngineFactory.currentEngine();
    if (engine != null)
    {
      engine.forceFinish();
      engine.requestState((byte)10);
    }
  }

  private void handleSide()
  {
    ScreenController effects = AppContext.instance().getScreenController();
    Panel info = effects.currentScreen();
    if (info == null || (info.pageId != 39 && info.pageId != 16))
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
