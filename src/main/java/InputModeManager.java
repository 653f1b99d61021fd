/**
 * Holds the current input mode and rebinds keys through the shared AppHost whenever the mode
 * changes. A change first binds keys 27 and 26, then applies the table for the new mode. Modes 1,
 * 2 and 3 bind their own key sets, and mode 4 maps 26 and 27 to 0. Any other value keeps only the
 * common bindings. The constructor enters mode 3, so its table is live as soon as an instance
 * exists.
 */
public final class InputModeManager {

    public final int setMode(int newMode) {
        int old = mode;
        mode = newMode;
        // Setting the same mode again rebinds nothing. The previous mode is returned either way,
        // so a caller can restore it later.
        if(newMode != old) {
            clearModeKeys();
            if(newMode == 3) {
                mapModeThree();
            } else if(newMode == 2) {
                mapModeTwo();
            } else if(newMode == 4) {
                clearModeFive();
            } else if(newMode == 1) {
                mapModeOne();
            }
        }
        return old;
    }

    public InputModeManager() {
        setMode(3);
    }

    private void mapModeTwo() {
        AppHost appHost = AppContext.instance();
        appHost.bindKey(9, 9);
        appHost.bindKey(11, 11);
        appHost.bindKey(12, 12);
        appHost.bindKey(13, 13);
        appHost.bindKey(15, 15);
        appHost.bindKey(20, 0);
    }

    private void mapModeOne() {
        AppHost appHost = AppContext.instance();
        appHost.bindKey(7, 7);
        appHost.bindKey(8, 8);
        appHost.bindKey(9, 9);
        appHost.bindKey(10, 10);
        appHost.bindKey(11, 11);
        appHost.bindKey(12, 12);
        appHost.bindKey(13, 13);
        appHost.bindKey(14, 14);
        appHost.bindKey(15, 15);
        appHost.bindKey(16, 16);
    }

    private void mapModeThree() {
        AppHost appHost = AppContext.instance();
        appHost.bindKey(11, 3);
        appHost.bindKey(13, 4);
        appHost.bindKey(9, 1);
        appHost.bindKey(15, 2);
        appHost.bindKey(12, 5);
        // In this mode both key 12 and key 20 map to 5.
        appHost.bindKey(20, 5);
    }

    private static void clearModeKeys() {
        AppHost appHost = AppContext.instance();
        appHost.bindKey(27, 6);
        appHost.bindKey(26, 5);
    }

    private static void clearModeFive() {
        AppHost appHost = AppContext.instance();
        appHost.bindKey(26, 0);
        appHost.bindKey(27, 0);
    }

    public int mode = 0;
}
