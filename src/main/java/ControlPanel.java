/**
 * Shows a label from the active view in a message view. loadResources must run before refresh,
 * because it binds the listener (entry 26) and the message view (entry 27); onAttach refreshes
 * once attached, and unload drops both references.
 */
public final class ControlPanel extends ScreenBase {
    public MessageView messageView;

    public ControlPanel() {
    }

    public final void refresh() {
        this.messageView.setText(new ShortText(this.activeView.createLabel()));
    }

    @Override
    public final void unload() {
        if (this.listener != null) {
            this.listener = null;
        }
        if (this.messageView != null) {
            this.messageView = null;
        }
        super.unload();
    }

    @Override
    public final void loadResources() {
        super.loadResources();
        this.listener = ResourceAccess.getDisplayGroup(this.resources, 26);
        this.messageView = ResourceAccess.getMessageView(this.resources, 27);
    }

    @Override
    public final void onAttach(GameScreen level) {
        super.onAttach(level);
        refresh();
    }
}
