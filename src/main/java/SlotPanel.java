public final class SlotPanel extends ListState {
    public final void onSelect(int index) {
        AppContext app = AppContext.instance();
        if (index < ItemTable.count()) {
            PrefsCodec.writeState(app.getItemTable().itemAt(index));
            app.getEffects().play(-23);
        }
    }

    public final void clearDirty() {
    }
}
