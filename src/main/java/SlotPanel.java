/**
 * List state that picks a language. Indices below the item table count set the language preference
 * from that entry and send key -23 to the screen controller, and any other index is ignored.
 */
public final class SlotPanel extends ListState {
    public final void onSelect(int index) {
        AppContext app = AppContext.instance();
        if (index < ItemTable.count()) {
            PrefsCodec.setLanguage(app.getItemTable().itemAt(index));
            app.getScreenController().handleKey(-23);
        }
    }

    public final void clearDirty() {
    }
}
