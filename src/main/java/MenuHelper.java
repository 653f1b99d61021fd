/**
 * Small helpers for menu entry. canEnter rejects empty text and otherwise delegates to the browser
 * launcher, and getSharedSet keeps one launcher on GameContext.
 */
public final class MenuHelper {
    public static boolean canEnter(ShortText text, boolean allowEmpty, BrowserLauncher browser) {
        // Empty text returns false without calling the browser.
        if (text.isEmpty()) {
            return false;
        }
        return browser.launchBrowser(text, allowEmpty);
    }

    public static boolean isLocked() {
        return false;
    }

    public static BrowserLauncher getSharedSet() {
        GameContext context = GameContext.getInstance();
        // Created lazily and stored on the context, so later calls share the same launcher.
        if (context.gameState == null) {
            context.gameState = createSet();
        }
        return context.gameState;
    }

    private static BrowserLauncher createSet() {
        return new BrowserLauncher();
    }
}
