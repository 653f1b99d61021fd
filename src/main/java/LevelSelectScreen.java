/**
 * Language selection list. update highlights the entry whose item pivot maps to the stored
 * language and sets the soft keys, using a different right key on page 15. Choosing a code in
 * -96..-77 stores the mapped language twice through PrefsCodec. dispose keeps the selection on
 * page 15 and unloads the asset loader's assets and music.
 */
public final class LevelSelectScreen extends ItemListScreen {
    public final void update() {
        super.update();
        this.selectedIndex = findIndex(PrefsCodec.getLanguage());
        ListLayout.layoutMenu(this.items, this.selectedIndex);
        this.leftSoftKey.setMode(0, -10);
        if (this.pageId == 15) {
            this.rightSoftKey.setMode(1, -12);
        } else {
            this.rightSoftKey.setMode(2, -11);
        }
    }

    private int findIndex(int language) {
        // Scans ItemTable.count() entries and returns the first whose pivot maps to the language,
        // or 0 when none does.
        int count = ItemTable.count();
        for (int i = 0; i < count; i++) {
            if (language == languageFor(this.items.itemAt(i).pivot)) {
                return i;
            }
        }
        return 0;
    }

    public LevelSelectScreen(int pageId, int groupId) {
        super(pageId, groupId);
        this.flags = 4;
    }

    private static int languageFor(int command) {
        // Only -96, -95, -93 and -92 map to distinct values; every other code, including the rest
        // of -96..-77, maps to 1.
        switch (command) {
            case -96:
                return 38;
            case -95:
                return 31;
            case -93:
                return 28;
            case -92:
                return 7;
            default:
                return 1;
        }
    }

    // Codes from -96 to -77 pick a language: store it and continue as command -2.
    public final boolean checkAvailable(int id) {
        boolean result = super.checkAvailable(id);
        // A command that the base already accepts is returned unchanged.
        if (result || id > -77 || id < -96) {
            return result;
        }
        short language = (short) languageFor(id);
        PrefsCodec.setLanguage(language);
        PrefsCodec.setSecondaryShort(language);
        return super.checkAvailable(-2);
    }

    public final void dispose() {
        if (this.pageId == 15 && this.items != null) {
            this.items.selectIndex(this.selectedIndex);
            this.items.alignTarget();
        }
        AppContext.instance().getAssetLoader().unloadAssets();
        AppContext.instance().getAssetLoader().unloadMusic();
        super.dispose();
    }
}
