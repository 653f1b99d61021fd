/**
 * Base class for menu and game screens. Subclasses acquire a resource slot in onCreate and bind
 * playfield, panel and stage in onStep; onFrame then lays out the frame and banner and calls
 * finishRound, which shows the frame and enters phase 2. The phase field drives onEvent: phase 2
 * counts the timer down and restarts on expiry, while phases 1 and 3 poll slot manager slot 1
 * before finishRound or retry. retry hides the frame, unregisters, returns to phase 0 and
 * dispatches event 1. onDestroy releases each owned part and the resource slot, and the static
 * factories map menu codes to concrete screens.
 */
public class GameScene extends DisplayGroup {
    /**
     * Countdown used in phase 2 and reloaded from nextTimer on each onFrame; a value of 0 or less
     * never triggers restart.
     */
    public int timer;
    public int nextTimer;
    public AnimationSlot leftSoftKey;
    public AnimationSlot rightSoftKey;
    public DisplayGroup playfield;
    public DisplayGroup stage;
    public NineSliceFrame sprite;
    public NineSliceFrame hint;
    public ColorSprite overlay;
    public Panel host;
    public ScrollLayer panel;
    public ObjectHandle resources;
    public ScrollPanel controls;
    /**
     * When false, as StageScreen2 sets it, onFrame skips fitting the frame sprite around the panel
     * but still sets up the controls.
     */
    public boolean running;
    /**
     * Read by onEvent: 1 and 3 poll slot manager slot 1, 2 runs the timer, and 0 does nothing.
     */
    public int phase;

    public void onStart() {
    }

    public void onStep() {
    }

    public void onPause() {
    }

    public void onTick() {
        this.playfield.requestFocus();
    }

    /**
     * Shows the frame, refreshes the host and deactivates the sprite holder; setting phase 2
     * starts the onEvent countdown.
     */
    public void finishRound() {
        this.sprite.visible = true; this.sprite.invalidate();
        this.host.refresh();
        AppContext.instance().getSpriteHolder().setActive(false);
        this.phase = 2;
    }

    public void onCreate() {
        this.controls = new ScrollPanel();
        this.controls.loadResources();
        this.overlay = new ColorSprite();
        AppContext.instance().releaseKeys();
    }

    /**
     * Combines the scene's x and width with the frame sprite's vertical span, offset by the
     * scene's y.
     */
    public final short[] getBounds() {
        return ShortArrays.makeShorts(this.x, (short) (this.y + this.sprite.y), this.width, this.sprite.height);
    }

    /**
     * After the frame and playfield are sized to the new bounds, the panel height becomes the
     * value ShortArrays.getShort3 reads from layout, minus the panel's y and a 12-unit margin. For
     * example, 200 with panel y 40 gives 148, and the panel's target gets the same size.
     */
    public final void applyLayout(short[] layout) {
        setBounds(layout);
        this.sprite.setPosition((short) 0, (short) 0);
        this.sprite.setSize(this.width, this.height);
        this.playfield.setSize(this.width, this.height);
        if (this.panel != null) {
            short newLeft = (short) (ShortArrays.getShort3(layout) - this.panel.y - 8 - 4);
            this.panel.setSize(this.panel.width, newLeft);
            this.panel.target.setSize(this.panel.width, newLeft);
        }
    }

    public boolean handleEvent(Body route, int eventCode, int eventType) {
        // Controls see the event first only when a stage group is bound, and their result is
        // ignored; the panel can then consume it before the base class.
        if (this.controls != null && this.stage != null) {
            this.controls.handleEvent(route, eventCode, eventType);
        }
        if (this.panel != null && this.panel.handleEvent(route, eventCode, eventType)) {
            return true;
        }
        return super.handleEvent(route, eventCode, eventType);
    }

    public GameScene(Panel menuHost, AnimationSlot leftSoftKey, AnimationSlot rightSoftKey) {
        this.host = menuHost;
        this.leftSoftKey = leftSoftKey;
        this.rightSoftKey = rightSoftKey;
        this.running = true;
        this.phase = 0;
    }

    /**
     * Needs playfield bound by onStep and overlay created by onCreate; the frame sprite is created
     * here around the playfield.
     */
    public final void attach(DisplayGroup group) {
        this.playfield.setParent(group);
        SpriteLinks.relink(this, this.playfield);
        this.sprite = NineSliceFrame.create(this.playfield);
        this.overlay.setParent(group);
    }

    public void onFrame() {
        // The panel frame layout and control setup need a bound panel; the banner, registration,
        // timer reload and finishRound always run.
        if (this.panel != null) {
            if (this.running) {
                this.sprite.layout(this.panel);
            }
            this.controls.setup(this.panel, this.stage);
        }
        placeBanner();
        register();
        this.timer = this.nextTimer;
        finishRound();
    }

    public final void restart() {
        // retry runs right away and sets phase back to 0.
        AppContext.instance().releaseKeys();
        this.phase = 3;
        retry();
    }

    public final void retry() {
        this.sprite.visible = false; this.sprite.invalidate();
        unregister();
        this.host.refresh();
        this.phase = 0;
        // Event code 1 is dispatched with this scene as the source.
        dispatch(this, 1, 0);
    }

    public final void flash() {
        if (this.controls != null) {
            // Sends event -111 to the controls, targeted at the panel.
            this.controls.handleEvent(this.panel, -111, 0);
        }
    }

    /**
     * Adds the banner only when the text width of message 0 is positive and smaller than that
     * message's y minus 49. For example, y 200 gives a limit of 151; a width of 60 then yields
     * lineY = x + 69, coord2 = 131 and a size of half the message height, and the group is hung on
     * the playfield as the hint frame.
     */
    public final void placeBanner() {
        MessageView overlay0 = ResourceAccess.getMessageView(this.resources.source, 0);
        DisplayGroup root = ResourceAccess.getDisplayGroupAt(1114146, 119);
        short offsetX = (short) (overlay0.y - 49);
        short anchorY = overlay0.getTextWidth();
        if (anchorY > 0 && anchorY < offsetX) {
            short lineY = (short) (overlay0.x + anchorY + 9);
            short coord2 = (short) (overlay0.y - (anchorY + 9));
            short size = (short) (overlay0.height / 2);
            root.setBounds(lineY, (short) (size / 2 + overlay0.width), coord2, size);
            root.setParent(this.playfield);
            this.hint = NineSliceFrame.create(root);
        }
    }

    public void onDestroy() {
        // The sprite holder is deactivated only if the game owns it.
        if (AppContext.instance().getSpriteHolder().isOwnedByGame()) {
            AppContext.instance().getSpriteHolder().setActive(false);
        }
        this.panel = null;
        this.stage = null;
        // Each part is set to null after release, so the null checks in later code skip it.
        if (this.controls != null) {
            this.controls.release();
            this.controls = null;
        }
        if (this.overlay != null) {
            this.overlay.setParent(null);
            this.overlay = null;
        }
        if (this.sprite != null) {
            this.sprite.release();
            this.sprite = null;
        }
        if (this.hint != null) {
            this.hint.release();
            this.hint = null;
        }
        SpriteLinks.unlink(this);
        if (this.playfield != null) {
            this.playfield.setParent(null);
            this.playfield = null;
        }
        if (this.resources != null) {
            TileCache.releaseSlot(this.resources);
            this.resources = null;
        }
        unregister();
    }

    public final boolean isReady() {
        // Ready once the resource slot exists and TileCache reports it loaded and the controls are
        // visible; the controls are read whenever resources is set.
        if (this.resources != null && TileCache.isReady(this.resources) && this.controls.isVisible()) {
            return true;
        }
        return false;
    }

    public boolean isSupported(int command) {
        return false;
    }

    // Phase 2 counts the timer down; phases 1 and 3 wait for the dialog before moving on.
    public final void onEvent(int time, int dt) {
        // Only a positive timer counts down. For example, 100 with dt 40 goes 100, 60, 20, -20 and
        // calls restart on the third tick.
        if (this.phase == 2) {
            if (this.timer > 0) {
                this.timer -= dt;
                if (this.timer <= 0) {
                    restart();
                }
            }
        } else if (this.phase == 1) {
            if (AppContext.instance().getSlotManager().isFinished((byte) 1)) {
                finishRound();
            }
        } else if (this.phase == 3 && AppContext.instance().getSlotManager().isFinished((byte) 1)) {
            retry();
        }
    }

    public static GameScene create(byte menuType, Panel menuHost, AnimationSlot leftSoftKey, AnimationSlot rightSoftKey) {
        // The sprite holder is switched on even when the code matches no case and null is
        // returned.
        AppContext.instance().getSpriteHolder().setActive(true);
        GameScene stage = null;
        // Codes 0 to 6 map to screens; any other code returns null.
        switch (menuType) {
            case 0:
                stage = new LedPanelScreen(menuHost, leftSoftKey, rightSoftKey);
                break;
            case 1:
                stage = new LevelScreen3(menuHost, leftSoftKey, rightSoftKey);
                break;
            case 2:
                stage = new OptionsMenu(menuHost, leftSoftKey, rightSoftKey);
                break;
            case 3:
                stage = new IconMenu(menuHost, leftSoftKey, rightSoftKey);
                break;
            case 4:
                stage = new GameScreen2(menuHost, leftSoftKey, rightSoftKey);
                break;
            case 5:
                stage = new StageScreen2(menuHost, leftSoftKey, rightSoftKey);
                break;
            case 6:
                stage = new MedalScreen(menuHost, leftSoftKey, rightSoftKey);
                break;
        }
        return stage;
    }

    public static GameScene createWithIndex(byte menuType, Panel menuHost, int index, AnimationSlot leftSoftKey,
                                            AnimationSlot rightSoftKey) {
        AppContext.instance().getSpriteHolder().setActive(true);
        GameScene stage = null;
        // Codes 0 and 1 pass index to their screen, code 3 builds info panel variant 0 with it,
        // and code 2 ignores it.
        switch (menuType) {
            case 0:
                stage = new MapScreen(menuHost, index, leftSoftKey, rightSoftKey);
                break;
            case 1:
                stage = new ResultScreen(menuHost, index, leftSoftKey, rightSoftKey);
                break;
            case 2:
                stage = new MenuScreen(menuHost, leftSoftKey, rightSoftKey);
                break;
            case 3:
                stage = new InfoPanel2((byte) 0, menuHost, index, leftSoftKey, rightSoftKey);
                break;
        }
        return stage;
    }

    public static GameScene createSecond(byte menuType, Panel menuHost, AnimationSlot leftSoftKey, AnimationSlot rightSoftKey) {
        AppContext.instance().getSpriteHolder().setActive(true);
        GameScene stage2 = null;
        // Codes 0 to 5 map to screens, and code 3 builds info panel variant 1 with index 0; any
        // other code returns null.
        switch (menuType) {
            case 0:
                stage2 = new OptionsScreen(menuHost, leftSoftKey, rightSoftKey);
                break;
            case 1:
                stage2 = new LabelMenuScene(menuHost, leftSoftKey, rightSoftKey);
                break;
            case 2:
                stage2 = new MenuScreen(menuHost, leftSoftKey, rightSoftKey);
                break;
            case 3:
                stage2 = new InfoPanel2((byte) 1, menuHost, 0, leftSoftKey, rightSoftKey);
                break;
            case 4:
                stage2 = new StageScreen(menuHost, leftSoftKey, rightSoftKey);
                break;
            case 5:
                stage2 = new LevelScene2(menuHost, leftSoftKey, rightSoftKey);
                break;
        }
        return stage2;
    }

    public static GameScene createWithInfo(byte menuId, Panel menuHost, AnimationSlot leftSoftKey, AnimationSlot rightSoftKey,
                                           ActionSelector stage3) {
        AppContext.instance().getSpriteHolder().setActive(true);
        GameScene stage3Entry = null;
        // Codes 12 to 16 read a saved value from stage3, so it must be non-null for them; code 11
        // also marks achievements dirty, and codes 0 or above 17 return null.
        switch (menuId) {
            case 1:
                stage3Entry = new LevelScreen(menuHost, leftSoftKey, rightSoftKey);
                break;
            case 2:
                stage3Entry = new StatusScreen(menuHost, leftSoftKey, rightSoftKey);
                break;
            case 3:
                stage3Entry = new ListScreen(menuHost, leftSoftKey, rightSoftKey);
                break;
            case 4:
                stage3Entry = new OptionsScreen(menuHost, leftSoftKey, rightSoftKey);
                break;
            case 5:
                stage3Entry = new LabelMenuScene(menuHost, leftSoftKey, rightSoftKey);
                break;
            case 6:
                stage3Entry = new BonusStage(menuHost, leftSoftKey, rightSoftKey);
                break;
            case 7:
                stage3Entry = new StageScreen(menuHost, leftSoftKey, rightSoftKey);
                break;
            case 8:
                stage3Entry = new MenuScreen3(menuHost, leftSoftKey, rightSoftKey);
                break;
            case 9:
                stage3Entry = new MenuScreen4(menuHost, leftSoftKey, rightSoftKey);
                break;
            case 10:
                stage3Entry = new StatsScreen(menuHost, leftSoftKey, rightSoftKey);
                break;
            case 11:
                Achievements.getInstance().markDirty();
                stage3Entry = new LevelScreen2(menuHost, leftSoftKey, rightSoftKey);
                break;
            case 12:
                stage3Entry = new LevelScreen3(menuHost, leftSoftKey, rightSoftKey, stage3.savedFlagA);
                break;
            case 13:
                stage3Entry = new LevelScreen3(menuHost, leftSoftKey, rightSoftKey, stage3.savedFlagF);
                break;
            case 14:
                stage3Entry = new OptionsMenu(menuHost, leftSoftKey, rightSoftKey, stage3.savedFlagD);
                break;
            case 15:
                stage3Entry = new NextPieceView(menuHost, leftSoftKey, rightSoftKey, stage3.savedMode);
                break;
            case 16:
                stage3Entry = new MedalScreen(menuHost, leftSoftKey, rightSoftKey, stage3.savedFlagC);
                break;
            case 17:
                stage3Entry = new GravityActor(menuHost, leftSoftKey, rightSoftKey);
                break;
        }
        return stage3Entry;
    }
}
