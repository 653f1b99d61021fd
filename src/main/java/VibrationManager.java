import javax.microedition.lcdui.Display;

public final class VibrationManager
{
  public boolean enabled;

  public static VibrationManager getInstance()
  {
    if (GameContext.getInstance().renderer == null)
      GameContext.getInstance().renderer = new VibrationManager();
    return GameContext.getInstance().renderer;
  }

  private void vibrate(int paramInt)
  {
    paramInt /= Constants.getVibrationScale();
    if (this.enabled)
    {
      Display.getDisplay(GameContext.getInstance().app).vibrate(paramInt);
      AppHost.currentTimeMillisInt();
    }
  }

  public final void cancelVibration()
  {
    vibrate(0);
  }
}
