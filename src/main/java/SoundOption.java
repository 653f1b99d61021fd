/**
 * List state whose selection forwards the chosen index as a key to the screen controller.
 * clearDirty does nothing.
 */
public final class SoundOption extends ListState {
    public final void clearDirty() {
    }
    public final void onSelect(int idx) {
        AppContext.instance().getScreenController().handleKey(idx);
    }
}
