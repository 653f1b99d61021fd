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
    EffectPlayer e = AppContext.instance().getEffects();
    Panel f = e.flush();
    if (f != null)
    {
      if (f.pageId == 39)
      {
        AppContext.instance().getRenderer().redraw();
      }
    }
  }

  private void closeCurrent()
  {
    EffectPlayer e = AppContext.instance().getEffects();
    Panel f = e.flush();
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
    EffectPlayer effects = AppContext.instance().getEffects();
    Panel info = effects.flush();
    if (info == null || info.pageId != 39)
      return;
    GameField engine = EngineFactory.currentEngine();
    if (engine != null)
    {
      engine.forceLockNow();
      engine.applyState((byte)10);
    }
  }

  private void handleSide()
  {
    EffectPlayer effects = AppContext.instance().getEffects();
    Panel info = effects.flush();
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
