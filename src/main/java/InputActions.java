/**
 * Chooses music handling and input mode from a panel's flags. With none of flags 1, 2 and 4 set,
 * music is loaded; otherwise assets and music are unloaded and then reloaded and shown. The input
 * mode is set afterwards in either case.
 */
public final class InputActions
{
    public static void updateAudio(Panel panel)
    {
        AssetLoader loader = AppContext.instance().getAssetLoader();

        if (!panel.hasFlag(2) && !panel.hasFlag(1) && !panel.hasFlag(4))
        {
            loader.loadMusic();
        }
        else
        {
            loader.unloadAssets();
            loader.unloadMusic();
            loader.loadAndShow();
        }

        updateTrack(panel);
    }

    private static void updateTrack(Panel panel)
    {
        InputModeManager modes = AppContext.instance().getInputModes();

        // Flag 2 or 4 selects mode 3. Otherwise flag 16 selects mode 2, and its absence selects
        // mode 4.
        if (!panel.hasFlag(2) && !panel.hasFlag(4))
        {
            if (panel.hasFlag(16)) modes.setMode(2);
            else modes.setMode(4);
        }
        else
        {
            modes.setMode(3);
        }
    }

}
