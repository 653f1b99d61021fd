/**
 * Mode selection menu driven by action codes passed to checkAvailable, each of which moves phase
 * and either opens a sub page or starts a game. switchSubstate builds a sub page, keeps the page
 * it replaces as previousSub and registers the dialog; onChange then shows a first-level page once
 * it reports ready. Phase 7 marks a started game, after which every code goes straight to the base
 * class. update resets the phase, soft keys and game settings, and refreshes the item labels from
 * unlock state and scores.
 */
public final class TurnScreen extends ItemListScreen {

    public GameScene currentSub;
    public GameScene previousSub;
    public short[] savedBounds;
    public int phase;

    public TurnScreen(int pageId, int groupId) {
        super(pageId, groupId);
        this.phase = 0;
        this.savedBounds = ShortArrays.newShorts();
    }

    public void loadResource() {
        super.loadResource();
    }

    public void setItemsEnabled(boolean flag) {
        super.setItemsEnabled(flag);
    }

    private boolean closeSubPage() {
        this.currentSub.restart();
        this.rightSoftKey.setMode(1, -12);
        this.leftSoftKey.setMode(0, -10);
        return true;
    }

    private boolean showLockedMode() {
        return this.enterSubstate((byte) 0);
    }

    private boolean showModePage() {
        return this.enterSubstate((byte) 1);
    }

    /**
     * Each visit starts a fresh selection: settings fall back to game type 1, level 0 and the last
     * chosen mode, which is also selected in the list. Unlocked items get pivot 33.
     */
    public void update() {
        super.update();
        this.reset();
        SaveData2 stats = AppContext.instance().getSettings();
        stats.instructionsShown = false;
        stats.gameType = 1;
        stats.startLevel = 0;
        this.selectedIndex = stats.mode = stats.lastMode;
        ScreenHelper.applyAt(this.items, 0, this.selectedIndex);
        Achievements achievements = Achievements.getInstance();
        for (int i = 0; i < this.items.itemCount(); ++i) {
            if (achievements.isUnlocked(i)) {
                this.items.itemAt(i).pivot = 33;
            }
        }
        this.refreshModes();
    }

    private boolean openLevelSelect() {
        // Item 11 skips the level page and goes straight to chooseLevel.
        if (this.items.selectedIndex == 11) {
            return this.checkAvailable(35);
        }
        return this.enterSubstate((byte) 3);
    }

    private boolean chooseLevel() {
        int selected = this.items.selectedIndex;
        SaveData2 stats = AppContext.instance().getSettings();
        stats.mode = selected;
        // Item 11 always starts at level 14 and goes straight to the game. Other items read the
        // level from the current sub page, which must then be an InfoPanel2, and move on to the
        // instructions step.
        stats.startLevel = selected == 11 ? 14 : ((InfoPanel2) this.currentSub).getValue();
        if (selected == 11) {
            return this.checkAvailable(37);
        }
        return this.checkAvailable(36);
    }

    private boolean startGame() {
        int selected = this.items.selectedIndex;
        SaveData2 stats = AppContext.instance().getSettings();
        this.currentSub.restart();
        // The flag set by showInstructions is recorded through markInstructionsSeen only when the
        // game actually starts.
        if (stats.instructionsShown) {
            stats.markInstructionsSeen();
        }
        stats.lastMode = selected;
        // Hands code -30 to the base class and returns its result.
        return super.checkAvailable(-30);
    }

    private boolean enterSubstate(byte id) {
        return this.switchSubstate(id);
    }

    public boolean onKey(Body anchor, int key, int value) {
        boolean handled = false;
        // Key 1 ends a sub page through finishSubstate and is consumed; other keys go to the base
        // class.
        if (key == 1) {
            this.finishSubstate();
            handled = true;
        }

        if (!handled && !super.onKey(anchor, key, value)) {
            return false;
        }

        return true;
    }

    public void dispose() {
        // Both sub pages are destroyed before the base screen is disposed.
        if (this.currentSub != null) {
            this.currentSub.onDestroy();
            this.currentSub = null;
        }

        if (this.previousSub != null) {
            this.previousSub.onDestroy();
            this.previousSub = null;
        }

        super.dispose();
    }

    public boolean isCacheValid() {
        return super.isCacheValid();
    }

    private boolean showInstructions() {
        SaveData2 stats = AppContext.instance().getSettings();
        boolean result;
        if (stats.wantsInstructions()) {
            this.enterSubstate((byte) 2);
            stats.instructionsShown = true;
            result = true;
        } else {
            result = this.checkAvailable(37);
        }

        return result;
    }

    /**
     * Code 4 closes the sub page and returns to phase 0. Codes 31 and 37 start the game and set
     * phase 7. Codes 32 and 33 open pages 0 and 1 (phases 1 and 2), 34 opens the level page (phase
     * 3), 35 applies the level (phase 4) and 36 handles instructions (phase 5). Example: with item
     * 11 selected, code 34 runs into 35 and then 37, ending in phase 7 at level 14.
     */
    public boolean checkAvailable(int arg) {
        boolean result = false;
        if (this.phase != 7) {
            switch (arg) {
                case 4:
                    this.phase = 6;
                    result = this.closeSubPage();
                    this.phase = 0;
                    break;
                case 31:
                case 37:
                    result = this.startGame();
                    this.phase = 7;
                    break;
                case 32:
                    this.phase = 1;
                    result = this.showLockedMode();
                    break;
                case 33:
                    result = this.showModePage();
                    this.phase = 2;
                    break;
                case 34:
                    this.phase = 3;
                    result = this.openLevelSelect();
                    break;
                case 35:
                    this.phase = 4;
                    result = this.chooseLevel();
                    break;
                case 36:
                    this.phase = 5;
                    result = this.showInstructions();
            }
        }

        // A code this class does not handle, or one that returned false, is still offered to the
        // base class.
        if (!result && !super.checkAvailable(arg)) {
            return false;
        }

        return true;
    }

    /**
     * Destroys previousSub when one is kept, otherwise currentSub.
     */
    private void finishSubstate() {
        if (this.previousSub == null) {
            this.currentSub.onDestroy();
            this.currentSub = null;
        } else {
            this.previousSub.onDestroy();
            this.previousSub = null;
        }
    }

    public void onChange(int signal, int depth) {
        super.onChange(signal, depth);
        // A page is shown here only when no previous page is kept.
        if (this.previousSub == null && this.currentSub != null && this.currentSub.isReady()) {
            this.dialog.unregister();
            this.showSubPage();
        }
    }

    /**
     * Phases 1, 2, 3 and 5 have a sub page in front, so the list is disabled and the page is
     * paused and ticked instead of the list being refreshed.
     */
    public void refresh() {
        this.selectedIndex = this.items.selectedIndex;
        if (this.previousSub != null) {
            AppContext.instance().requestFocus();
        } else if (this.phase == 1 || this.phase == 2 || this.phase == 5 || this.phase == 3) {
            this.currentSub.onPause();
            this.setItemsEnabled(false);
            this.currentSub.onTick();
        } else {
            super.refresh();
            this.setItemsEnabled(true);
        }
    }

    /**
     * Index 0 is allowed when the slot pair's store call returns true.
     */
    public boolean isAllowed(int index) {
        if (index == 0) {
            return AppContext.instance().getSlotPair().store();
        }
        return super.isAllowed(index);
    }

    /**
     * Writes slots 3, 2 and 4 of the slot pair, in that order.
     */
    public void onUpdate() {
        AppContext.instance().getSlotPair().writeSlot(3);
        AppContext.instance().getSlotPair().writeSlot(2);
        AppContext.instance().getSlotPair().writeSlot(4);
    }

    /**
     * The page being replaced is restarted and kept as previousSub; registering the dialog lets
     * onChange show the new page later.
     */
    private boolean switchSubstate(byte id) {
        if (this.currentSub != null) {
            this.currentSub.restart();
            this.previousSub = this.currentSub;
        }
        this.currentSub = GameScene.createWithIndex(id, this, this.items.selectedIndex, this.leftSoftKey, this.rightSoftKey);
        this.currentSub.onCreate();
        this.dialog.register();
        return true;
    }

    private void showSubPage() {
        this.currentSub.onStep();
        this.currentSub.onStart();
        this.currentSub.attach(this.root);
        // On the level page, a positive third value in savedBounds means the mode page recorded a
        // layout, so that layout is applied and the page does not start running.
        if (this.phase == 3) {
            this.selectedIndex = this.items.selectedIndex;
            int savedHeight = ShortArrays.getShort3(this.savedBounds);
            boolean visible = savedHeight > 0;
            if (visible) {
                this.currentSub.applyLayout(this.savedBounds);
            }
            this.currentSub.running = !visible;
        }
        this.currentSub.onFrame();
        // On the mode page, the third value of its bounds is compared with that of InfoPanel2's
        // computed bounds. Larger page bounds are saved for the level page; smaller ones are
        // replaced by the computed bounds and the saved third value is set to 0. Example: 120
        // against 100 saves the page bounds.
        if (this.phase == 2) {
            short[] bounds = ShortArrays.copyShorts(this.currentSub.getBounds());
            short[] frameBounds = ShortArrays.copyShorts(InfoPanel2.computeBounds());
            if (ShortArrays.getShort3(bounds) != ShortArrays.getShort3(frameBounds)) {
                if (ShortArrays.getShort3(bounds) > ShortArrays.getShort3(frameBounds)) {
                    ShortArrays.copyInto(bounds, this.savedBounds);
                } else {
                    this.currentSub.applyLayout(frameBounds);
                    ShortArrays.setShort3(0, this.savedBounds);
                }
            }
        }
    }

    private void reset() {
        this.phase = 0;
        this.leftSoftKey.setMode(0, -10);
        this.rightSoftKey.setMode(1, -12);
    }

    private void refreshModes() {
        ScoreKeeper scoreKeeper = ScoreKeeper.getInstance();
        for (int i = 0; i < this.items.itemCount(); ++i) {
            Achievements achievements = Achievements.getInstance();
            DisplayGroup item = this.items.itemAt(i);
            MessageView label = (MessageView) item.childAt(0);
            MessageView value = (MessageView) item.childAt(1);
            // Locked items show resource text 92 and "X"; unlocked items show their score, never
            // below 0.
            if (!achievements.isUnlocked(i)) {
                label.setText(new ShortText(ResourceAccess.getShortTextAt(-2145451974, 92)));
                value.setText(new ShortText("X"));
                continue;
            }
            value.setText(new ShortText(MathUtil.maxInt(scoreKeeper.getScore(i), 0)));
        }
    }
}
