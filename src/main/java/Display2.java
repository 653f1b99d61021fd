/**
 * Makes a panel the current screen. show() drops the previous panel (the host keeps the focus meanwhile)
 * and loads the new one's cell; once the panel reports its cache valid (on a tick of the root timeline)
 * it is set up, its dialog is attached to the host, it enters (its own hook, the shared cells, music and
 * input mode for it, its music hook) and takes the focus.
 */
public final class Display2 extends Subscriber {
    public Panel current;
    public Panel pending;

    public Display2() {
    }

    public final void show(Panel panel) {
        drop(current);
        current = null;
        AppContext.instance().requestFocus();
        // A show during loading replaces the panel still waiting, and that one is dropped without
        // ever entering.
        drop(pending);
        pending = panel;
        panel.loadResource();
        register();
    }

    public final void onEvent(int time, int dt) {
        Panel panel = pending;
        if (panel != null && panel.isCacheValid()) {
            // Unregistered first, so the setup below runs once per show even if the panel stays
            // valid on later ticks.
            unregister();
            pending = null;
            current = panel;
            panel.update();
            panel.dialog.setParent(AppContext.instance());
            panel.sendMessage();
            InputActions.updateAudio(panel);
            panel.startMusic();
            panel.refresh();
        }
    }

    private static void drop(Panel panel) {
        if (panel != null) {
            panel.dispose();
            panel.clearDialog();
        }
    }
}
