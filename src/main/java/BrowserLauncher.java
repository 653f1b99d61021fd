/**
 * Opens a URL through the shared tetrisrevolution instance, but only when the app property
 * Browser-Launch-Enabled reads exactly "1". When keepRunning is false, a successful open also
 * calls shutdown.
 */
public final class BrowserLauncher
{
    public final boolean launchBrowser(ShortText text, boolean keepRunning)
    {
        String url = TextUtil2.readString(text);
        tetrisrevolution launcher = tetrisrevolution.instance;
        boolean launched = false;
        String enabled = TextUtil2.readString(AppHost.getAppPropertyText(TextUtil2.toBuffer("Browser-Launch-Enabled")));
        if(enabled == null || !enabled.equals("1"))
            return false;
        // launched becomes true whenever openUrl returns without throwing, even if it returns
        // false. Any Throwable from opening or shutdown is swallowed and leaves launched false.
        try{
            if(keepRunning)
            {
                launcher.openUrl(url);
            }
            else
            {
                if(launcher.openUrl(url))
                    launcher.shutdown();
            }
            launched = true;
        }catch(Throwable e)
        {
            
        }
        return launched;
    }
}
