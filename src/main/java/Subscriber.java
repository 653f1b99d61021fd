public class Subscriber
{
  public final void register()
  {
    AppHost.currentTimer().subscribe(this);
  }

  public final void unregister()
  {
    AppHost.currentTimer().unsubscribe(this);
  }

  public void onChanged(int what, boolean notify, AnimatedNode sender)
  {
  }

  public void onEvent(int eventType, int param)
  {
  }

  public static Subscriber cast(Object raw)
  {
    return (Subscriber)raw;
  }

  public final boolean isRegistered()
  {
    return AppHost.currentTimer().isSubscribed(this);
  }
}
