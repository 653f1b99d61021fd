/**
 * Panel screen that, after the parent's loading, acquires one TileCache slot and asks the sound
 * player's table to load a handle. dispose releases that slot. The screen counts as ready only
 * when the parent cache, the slot handle and the sound table are all valid. Each update disables
 * both soft key animations, and leaving the screen switches input mode to 3 before the parent's
 * exit runs.
 */
public class OverlayScreen extends Panel {

    public ObjectHandle panel;

    public void dispose()
    {
        if (panel != null)
        {
            TileCache.releaseSlot(panel);
            panel = null;
        }
        super.dispose();
    }

    public void loadResource()
    {
        super.loadResource();
        panel = TileCache.acquireSlot(1114146);
        SoundPlayer2 timers = AppContext.instance().getSoundPlayer();
        timers.table.loadHandle(524304);
    }

    public void bindHandle()
    {
        super.bindHandle();
    }

    public final void startMusic()
    {
        SoundPlayer2 timers = AppContext.instance().getSoundPlayer();
        if (PrefsCodec.isSoundEnabled())
        {
            // Sound 0 plays only when sound is enabled in preferences and the table is loaded.
            if (timers.table.isLoaded())
            {
                timers.playSound(0, false);
            }
        }
    }

    public boolean isCacheValid()
    {
        boolean ok = false;
        boolean handleOk = false;
        if (panel != null)
        {
            if (panel.isValid())
            {
                handleOk = true;
            }
        }
        if (super.isCacheValid())
        {
            if (handleOk)
            {
                SoundPlayer2 timers = AppContext.instance().getSoundPlayer();
                if (timers.table.isLoaded())
                {
                    ok = true;
                }
            }
        }
        return ok;
    }

    public OverlayScreen(int w, int h)
    {
        super(w, h);
        flags = 2;
    }

    public void update()
    {
        super.update();
        rightSoftKey.setEnabledAnim(false);
        leftSoftKey.setEnabledAnim(false);
    }

    public void onEnter()
    {
        super.onEnter();
    }

    public void onExit()
    {
        AppContext.instance().getInputModes().setMode(3);
        super.onExit();
    }
}
