/**
 * Runs the options menu, whose items 60, 61 and 62 show instructions, ghost and sound as two-frame
 * sliders. onCreate acquires the resource slot, and onStep builds the menu from it and also uses
 * the menu as the scrolling panel. onStart disables two items on page 39, then draws the current
 * settings. isSupported routes presses of those three items to the screen controller and redraws
 * all three afterwards.
 */
public final class OptionsScreen extends GameScene {
    public Menu menu;
    public int selectedIndex;

    public OptionsScreen(Panel supplier, AnimationSlot leftSoftKey, AnimationSlot rightSoftKey) {
        super(supplier, leftSoftKey, rightSoftKey);
    }

    public final void onCreate() {
        super.onCreate();
        this.resources = TileCache.acquireSlot(1376298);
    }

    public final void onStep() {
        super.onStep();
        StreamReader data = this.resources.source;
        this.playfield = ResourceAccess.getDisplayGroup(data, 1);
        this.menu = ResourceAccess.getMenu(data, 2);
        this.panel = this.menu;
        this.stage = ResourceAccess.getDisplayGroup(data, 3);
    }

    public final void onDestroy() {
        // The guard lets onDestroy run when onStep never built the menu, or a second time. The
        // menu is cleared before the base class tears down.
        if (this.menu != null) {
            ScreenHelper.clear(this.menu);
            this.menu = null;
        }

        super.onDestroy();
    }

    public final void onStart() {
        if (this.host.pageId == 39) {
            int itemIndex = TextUtil.findItemIndex(this.menu, -27);
            this.menu.itemAt(itemIndex).setEnabled(false);
            itemIndex = TextUtil.findItemIndex(this.menu, -36);
            this.menu.itemAt(itemIndex).setEnabled(false);
        }

        super.onStart();
        refreshOptions();
        this.leftSoftKey.setMode(0, -10);
        this.rightSoftKey.setMode(1, 4);
    }

    public final void onFrame() {
        ScreenHelper.applyAt(this.menu, 0, 0);
        super.onFrame();
    }

    private void refreshOptions() {
        SaveData2 options = AppContext.instance().getSettings();

        // Option 62
        boolean soundOn = PrefsCodec.isSoundEnabled();
        FocusWidget focusWidget = this.menu.itemAt(TextUtil.findItemIndex(this.menu, 62));
        setOptionChecked(focusWidget, soundOn);

        // Option 60
        boolean instructionsOn = options.showInstructions;
        focusWidget = this.menu.itemAt(TextUtil.findItemIndex(this.menu, 60));
        setOptionChecked(focusWidget, instructionsOn);

        // Option 61
        boolean ghostOn = options.showGhost;
        focusWidget = this.menu.itemAt(TextUtil.findItemIndex(this.menu, 61));
        setOptionChecked(focusWidget, ghostOn);
    }

    /**
     * Updates a slider control to reflect a boolean state.
     */
    private void setOptionChecked(FocusWidget widget, boolean checked) {
        // The slider follows the host's shared child when that child comes first
        int childIndex = (widget.childAt(0) == this.host.focusBar) ? 2 : 1;
        SliderControl slider = (SliderControl) widget.childAt(childIndex);
        // Frame 1 shows checked and 0 unchecked.
        slider.setFrame(checked ? 1 : 0);
    }

    public final boolean isSupported(int option) {
        boolean handled = false;
        if (option == 61 || option == 62 || option == 60) {
            boolean soundTurnedOn = false;
            if (option == 62) {
                // Read before handleKey runs: true when sound is off at that moment, so music is
                // started only after a press that found sound off.
                soundTurnedOn = !PrefsCodec.isSoundEnabled();
            }

            ScreenController settings = AppContext.instance().getScreenController();
            // handled becomes true only if the controller reports the key handled; otherwise the
            // base class still gets a chance below.
            handled = settings.handleKey(option);
            if (soundTurnedOn) {
                this.host.startMusic();
            }

            // Redrawn in every case, so the sliders match whatever the controller changed.
            this.refreshOptions();
        }

        if (handled || super.isSupported(option)) {
            return true;
        }
        return false;
    }

    public final void onTick() {
        this.menu.moveToItem(this.selectedIndex, true);
    }
}
