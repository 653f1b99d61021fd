/**
 * Maps the trimmed, lower-cased MG_Impl application property to a mode: "static" gives 1, "wap" 2
 * and "wapstatic" 3, while a match with the NULL text or any unknown value gives 0. When wap is
 * not supported, the wap modes fall back to 0 and 1 respectively.
 */
public final class ServerConfig
{
  public ShortText staticHost;
  public ShortText wapHost;
  public ShortText wapStaticHost;

  public ShortText nullHost;

  public ServerConfig()
  {
    staticHost = new ShortText(TextUtil2.toBuffer("static"));
    wapHost = new ShortText(TextUtil2.toBuffer("wap"));
    wapStaticHost = new ShortText(TextUtil2.toBuffer("wapstatic"));

    new ShortText(TextUtil2.toBuffer(""));
    nullHost = new ShortText(TextUtil2.toBuffer("NULL"));
  }

  public final int detectMode()
  {
    ShortText configBuf = new ShortText(AppHost.getAppPropertyText(TextUtil2.toBuffer("MG_Impl")));
    // The property is fetched a second time here, and that result is discarded.
    new ShortText(AppHost.getAppPropertyText(TextUtil2.toBuffer("MG_Impl")));
    configBuf.trim();
    configBuf.toLowerCase();

    if (configBuf.contentEquals(nullHost))
      return 0;
    else if (configBuf.contentEquals(staticHost))
      return 1;
    else if (configBuf.contentEquals(wapHost))
    {
      if (isSupported())
        return 2;
      else
        return 0;
    }
    else if (configBuf.contentEquals(wapStaticHost))
    {
      if (isSupported())
        return 3;
      else
        return 1;
    }
    else
      return 0;
  }

  private static boolean isSupported()
  {
    boolean wapSupport = true;
    return wapSupport;
  }
}
