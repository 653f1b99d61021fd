/**
 * Base listener whose register, unregister and isRegistered calls add it to, remove it from, or
 * look it up in the current timer. Its callbacks do nothing unless overridden.
 */
public class Subscriber
{
  public final void register()
  {
    AppHost.currentTimer().add(this);
  }

  public final void unregister()
  {
    AppHost.currentTimer().remove(this);
  }

  public void onChanged(int what, boolean notify, AnimatedNode sender)
  {
  }

  public void onEvent(int eventType, int param)
  {
  }

  public void readState(StreamReader reader)
  {
  }

  public static Subscriber cast(Object raw)
  {
    return (Subscriber)raw;
  }

  public final boolean isRegistered()
  {
    return AppHost.currentTimer().contains(this);
  }
}
