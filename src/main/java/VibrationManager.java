/*
 * Lazily created singleton stored in the game context. Each vibration length is divided by a
 * constant scale and sent to the display only when enabled.
 */
import javax.microedition.lcdui.Display;

public final class VibrationManager
{
  public boolean enabled;

  public static VibrationManager getInstance()
  {
    if (GameContext.getInstance().vibration == null)
      GameContext.getInstance().vibration = new VibrationManager();
    return GameContext.getInstance().vibration;
  }

  private void vibrate(int millis)
  {
    millis /= Constants.getVibrationScale();
    if (this.enabled)
    {
      Display.getDisplay(GameContext.getInstance().app).vibrate(millis);
      AppHost.currentTimeMillisInt();
    }
  }

  public final void cancelVibration()
  {
    // Vibrating for 0 ms stops any running vibration on MIDP.
    vibrate(0);
  }
}
