/**
 * Runs the play screen for a GameField level. It builds the level, points the score, time, lines,
 * title and level widgets at it, and drives a state machine kept in state2 and changed only
 * through setState. The lifecycle runs loadResource, bindHandle, update (which wires the level to
 * the widgets) and sendMessage. After that, onChange acts on the current state each step and feeds
 * play ticks in state 3. Commands go through checkAvailable, which pauses, resets or opens overlay
 * panels; switchPanel and releaseActivePanel keep at most two panels, currentPanel and
 * previousPanel, with stage and previousStage holding their ids.
 */
public final class GameScreen extends Panel {
    public CounterDisplay scoreDisplay;
    public SoundBank effects;
    public EffectController controls;
    public ActionSelector input;
    /**
     * Stage id of the panel pushed down into previousPanel, or 0 when none is stacked.
     */
    public byte previousStage;

    public ScoreLabel linesLabel;
    public EffectPlayer effectPlayer;
    public ControlPanel titlePanel;
    /**
     * Current screen state. In onChange, 1 restarts the level, 2 waits for a level snapshot, 3 is
     * live play, 4 starts input selection and 7 waits for the dialog. States 5 and 6 follow a
     * finished panel (6 for stage 3), 8 marks a panel being opened, and 9 is set by onEnter and
     * dispose.
     */
    public byte state2;
    /**
     * When true, wireComponents calls initGame and clears it; onChange state 2 sets it again.
     */
    public boolean firstLoad;
    /**
     * Set when finishPanel halts sound for a panel or when beginPlay replays an action;
     * pausePanels restarts music and clears it while the game phase is 0.
     */
    public boolean busy;
    public GameField game;
    /**
     * Consumed by processPending, which then issues the back command if play is live.
     */
    public boolean pendingReset;

    /**
     * Topmost panel, created by switchPanel.
     */
    public GameScene currentPanel;
    /**
     * Panel covered by currentPanel, if any; a later switchPanel replaces this reference.
     */
    public GameScene previousPanel;

    public SlotManager painter = AppContext.instance().getSlotManager();
    public SlotBank slots;

    /**
     * Id of currentPanel as given to switchPanel; releaseActivePanel resets it to 0.
     */
    public byte stage;

    public DisplayGroup overlay;

    /**
     * Set by beginPlay while the game state is 0; onChange issues the back command once that state
     * changes.
     */
    public boolean waiting;
    /**
     * When true, beginPlay switches the game to hold instead of entering state 2; restartLevel
     * clears it and onChange state 2 sets it.
     */
    public boolean initial;
    /**
     * Always equal to state2 != 3, kept by setState; sendMessage calls resume while it is true.
     */
    public boolean inactive;
    public TimeCounter timeCounter;
    public LevelIndicator rateIndicator;

    public GameScreen(int side, int purpose) {
        super(side, purpose);
        stage = 0;
        previousStage = 0;
        state2 = 0;
        firstLoad = true;
        initial = true;
        flags = 16;
        input = new ActionSelector();
    }

    public final void loadResource() {
        super.loadResource();
        AppContext app = AppContext.instance();
        SoundPlayer2 timers = app.getSoundPlayer();
        timers.table.loadHandle(524304);
        createComponents();
        // An existing level is reused and only its snapshot is reloaded by startLevel.
        if (game == null) {
            createLevel();
        }
        startLevel();
    }

    public final boolean onKey(Body ctrl, int action, int key) {
        boolean consumed = false;
        // Action 1 is treated as select and always consumed; other actions go to the base class.
        if (action == 1) {
            handleSelect();
            consumed = true;
        }

        if (!consumed && !super.onKey(ctrl, action, key)) {
            return false;
        }

        return true;
    }

    public final void startMusic() {
        AppContext app = AppContext.instance();
        SoundPlayer2 timers = app.getSoundPlayer();
        // Nothing plays until the sound table is loaded. Stages 8 and 9 leave sound as it is,
        // stage 4 plays sound 0 with false, and every other stage plays sound 1 with true.
        if (timers.table.isLoaded()) {
            boolean skipMusicPause = (stage == 8) ? true : (stage == 9);
            if (!skipMusicPause) {
                boolean releaseMusic = stage == 4;
                if (releaseMusic) {
                    timers.playSound(0, false);
                } else {
                    timers.playSound(1, true);
                }
            }
        }
    }

    private static int getSelectKey() {
        return 4;
    }

    /**
     * -18 is the back command: checkAvailable turns it into switchPanel(3), and beginPlay and
     * onChange issue it through this method.
     */
    private static int getBackKey() {
        return -18;
    }

    public final void bindHandle() {
        super.bindHandle();
        // The painter range loaded here is cleared by dispose with clearRange((byte) 4, 2). The
        // widgets must already exist, so createComponents in loadResource has to run first.
        painter.loadRange(resource, (byte) 4, 2, 3);
        timeCounter.loadResources();
        linesLabel.loadResources();
        titlePanel.loadResources();
        scoreDisplay.loadResources();
        rateIndicator.loadResources();
        resource.getValue(2);
    }

    public final void sendMessage() {
        super.sendMessage();
        // resume below advances the game one tick whenever the screen is out of live play.
        processPending();
        if (inactive) {
            resume();
        }

        AppContext app = AppContext.instance();
        SpriteHolder sound = app.getSpriteHolder();
        sound.setPosition((short) 108, (short) 148);
    }


    public final void refresh() {
        // Let the active panel redraw unless it is in phase 3 or the screen is in state 8 or 9.
        boolean skipRefresh = false;
        if (state2 == 8 || !(currentPanel != null)) {
            skipRefresh = true;
        } else if (currentPanel.phase == 3) {
            skipRefresh = true;
        } else if (state2 == 9) {
            skipRefresh = true;
        }

        if (!skipRefresh) {
            currentPanel.onPause();
            currentPanel.onTick();
            return;
        }

        super.refresh();
    }

    public final boolean isForeground() {
        // State 9 always counts as foreground and states 8 and 2 never do; other states defer to
        // the base class. checkAvailable ignores commands while this returns false.
        if (state2 != 9 && (state2 == 8 || state2 == 2 || !super.isForeground())) {
            return false;
        }
        return true;
    }

    public final boolean canHandleKey(int key) {
        boolean handled = false;
        // Key presses reach the effect controller only in live play (state 3); otherwise, or when
        // it does not take the key, the base class decides.
        if (state2 == 3) {
            handled = controls.onKeyPressed(key);
        }

        if (!handled && !super.canHandleKey(key)) {
            return false;
        }
        return true;
    }

    public final boolean canHandleTouch(int key) {
        boolean handled = false;
        // Same rule as canHandleKey, applied to key releases.
        if (state2 == 3) {
            handled = controls.onKeyReleased(key);
        }

        if (!handled && !super.canHandleTouch(key)) {
            return false;
        }
        return true;
    }

    public final boolean checkAvailable(int cmd) {
        {
            // Outside the foreground, every command is reported as handled and nothing happens.
            if (isForeground()) {
                boolean well = true;
                switch (cmd) {
                    // Pauses panels and resets the scene, with fast set so the game refreshes and
                    // checks itself.
                    case 7:
                        pausePanels();
                        resetScene(true);
                        break;

                    // Restart: setState(1) makes the next onChange call restartLevel. Sound is
                    // halted and busy is cleared first.
                    case 1:
                        pausePanels();
                        resetScene(false);
                        input.reset();
                        setState((byte) 1);
                        busy = false;
                        SoundPlayer2.instance().halt();
                        break;

                    case 2:
                    case 3:
                        pausePanels();
                        break;

                    // Each of the following cases opens one panel id; for example, back command
                    // -18 opens panel 3.
                    case 6:
                        switchPanel((byte) 2);
                        break;

                    case 19:
                        switchPanel((byte) 8);
                        break;

                    case 20:
                        switchPanel((byte) 9);
                        break;

                    case 23:
                        switchPanel((byte) 10);
                        break;
                    case 24:
                        switchPanel((byte) 11);
                        break;

                    case 25:
                        switchPanel((byte) 12);
                        break;

                    case 26:
                        switchPanel((byte) 13);
                        break;

                    case 27:
                        switchPanel((byte) 14);
                        break;

                    case 18:
                        switchPanel((byte) 15);
                        break;

                    case 28:
                        switchPanel((byte) 16);
                        break;

                    case 21:
                        switchPanel((byte) 17);
                        break;
                    case -25:
                        switchPanel((byte) 6);
                        break;

                    case -24:
                        switchPanel((byte) 7);
                        break;

                    case -20:
                        switchPanel((byte) 5);
                        break;

                    case -19:
                        switchPanel((byte) 4);
                        break;

                    case -18:
                        switchPanel((byte) 3);
                        break;


                    // Like case 1, but it releases a panel instead of pausing panels and leaves
                    // input untouched.
                    case 5:
                        if (currentPanel != null) {
                            releaseActivePanel();
                        }
                        resetScene(false);
                        setState((byte) 1);
                        busy = false;
                        SoundPlayer2.instance().halt();
                        break;

                    case 4:
                    case 31:
                        pausePanels();
                        break;

                    default:
                        well = false;
                }
                // Unknown commands go to the open panel and then to the base class; the method
                // returns false only when neither accepts the command.
                if (!well && currentPanel != null) {
                    well = currentPanel.isSupported(cmd);
                }
                if (!well && !super.checkAvailable(cmd)) {
                    return false;
                }
                return true;
            }
            return true;
        }
    }

    public final void refreshSlots() {
        Piece shape2 = game.peekPiece();
        SlotBank theme = slots;
        // Preview slots are filled only when a next piece exists and wireComponents has built the
        // slot bank.
        if (shape2 != null && theme != null) {
            // Five preview pieces go into children 0 to 4 of slot 4 through assignByIndex, each
            // after applyShape(1).
            for (int index = 0; index < 5; index++) {
                Piece p = game.pieceForSlot(index);
                p.applyShape((byte) 1);
                theme.assignByIndex(p, index);
            }
        }
    }

    public final void update() {
        // wireComponents needs game and the widgets created by loadResource, so update must follow
        // it.
        super.update();
        setupView();
        setupMenuKeys();
        wireComponents();
    }


    public final void finishLevel() {

        setState((byte) 4);
        // When the game has timed out, the time counter shows the time limit instead of the
        // running value.
        if (game.timeUp) {
            timeCounter.setValue(game.getTimeLimit());
        }
    }

    public final void refreshLinesLabel() {
        // Matches wireComponents, which attaches the lines label only when records are enabled.
        if (GameField.isRecordEnabled()) {
            linesLabel.refresh();
        }
    }

    public final void refreshTitle() {
        titlePanel.refresh();
    }

    public final void updatePieceSlots() {
        GameField lv = game;
        // The hold piece moves to slot 5 and is laid out; pending board cells move to slot 2 only
        // if their shape is already 2.
        slots.applyThenLayout(lv.holdPiece, (byte) 5);
        slots.applyToGroup(lv.board.pendingCells, (byte) 2);
    }

    public final void showEffect(int dir) {
        effectPlayer.queueEffect(dir, game.scoreCounter);
    }

    public final void flushEffects() {
        effectPlayer.flush();
    }

    public final void playEffects() {
        effectPlayer.playEvents(game);
    }

    public final void dispose() {
        // With state 9, onChange runs no state case during teardown.
        setState((byte) 9);
        AppContext app = AppContext.instance();
        SoundPlayer2 sound = app.getSoundPlayer();
        sound.halt();
        app.getSoundPlayer().table.release();

        // When both panels exist, releaseActivePanel frees previousPanel first. So the first call
        // here destroys previousPanel and the second, now seeing it null, destroys currentPanel.
        if (previousPanel != null) {
            releaseActivePanel();
        }
        if (currentPanel != null) {
            releaseActivePanel();
        }

        if (timeCounter != null) {
            timeCounter.release();
            timeCounter = null;
        }
        if (linesLabel != null) {
            linesLabel.release();
            linesLabel = null;
        }
        if (titlePanel != null) {
            titlePanel.release();
            titlePanel = null;
        }
        if (scoreDisplay != null) {
            scoreDisplay.release();
            scoreDisplay = null;
        }
        if (rateIndicator != null) {
            rateIndicator.release();
            rateIndicator = null;
        }

        if (overlay != null) {
            overlay.setParent((DisplayGroup) null);
            overlay = null;
        }

        if (controls != null) {
            controls = null;
        }

        // releaseLevel calls game.shutdown, so game must still be non-null at this point.
        releaseLevel();

        if (painter != null) {
            // Clears the painter range that bindHandle loaded.
            painter.clearRange((byte) 4, 2);
        }

        if (effectPlayer != null) {
            effectPlayer.release();
        }

        AppContext.instance().getEngineFactory().clear();
        game = null;

        super.dispose();
    }

    public final boolean isCacheValid() {
        boolean valid;
        AppContext ctx = AppContext.instance();

        boolean baseOk;
        // Valid only when the base cache is valid, a level exists, it holds a snapshot and the
        // sound table is loaded; the first check that fails decides the result.
        if (!super.isCacheValid() || !(game != null)) {
            baseOk = false;
        } else {
            baseOk = true;
        }
        if (!baseOk) {
            valid = false;
        } else {
            boolean hasSnapshot;

            if (!game.hasSnapshot()) {
                hasSnapshot = false;
            } else {
                hasSnapshot = true;
            }
            if (!hasSnapshot) {
                valid = false;
            } else {
                boolean digitalReady;

                if (!ctx.getSoundPlayer().table.isLoaded()) {
                    digitalReady = false;
                } else {
                    digitalReady = true;
                }
                if (!digitalReady) {
                    valid = false;
                } else {
                    valid = true;
                }
            }
        }

        return valid;
    }

    public final void onEnter() {
        super.onEnter();
        // Both panels are unregistered and destroyed directly, not through releaseActivePanel, so
        // stage and previousStage keep their ids.
        if (currentPanel != null) {
            currentPanel.unregister();
            currentPanel.onDestroy();
            currentPanel = null;
        }
        if (previousPanel != null) {
            previousPanel.unregister();
            previousPanel.onDestroy();
            previousPanel = null;
        }
        setState((byte) 9);
    }

    public final void onExit() {
        beginPlay();
        super.onExit();
    }

    private void beginPlay() {
        if (game == null) {
            return;
        }
        // Game state 0: wait for it to change (see onChange). On the first entry the game switches
        // to hold; otherwise the screen enters state 2.
        if (game.getState() == 0) {
            waiting = true;
            if (initial) {
                game.switchToHold();
                return;
            }
            setState((byte) 2);
            return;
        }
        // Otherwise the selected input action is replayed, or the back command if input is not
        // active.
        busy = true;
        if (!input.isActive()) {
            checkAvailable(getBackKey());
        } else {
            checkAvailable(input.result);
        }
        // Input mode 3 is used only when a stage-3 panel is finished (state 6); every other state
        // uses mode 2.
        if (state2 == 6) {
            AppContext.instance().getInputModes().setMode(3);
            return;
        }
        AppContext.instance().getInputModes().setMode(2);
    }

    private void processPending() {
        if (AppContext.instance().getSettings().showInstructions) {
            startMusic();
        }

        dialog.register();
        // A queued reset is consumed in any state, but the back command is issued only in live
        // play.
        if (pendingReset) {
            pendingReset = false;
            if (!inactive) {
                checkAvailable(-18);
            }
        }
    }

    private void resume() {
        // Each call advances the game one tick. In state 6 the back command is issued again, and a
        // game in state 0 is switched to hold.
        game.tickGame();
        if (state2 == 6) {
            checkAvailable(-18);
            if (game.getState() == 0) {
                game.switchToHold();
            }
        }

    }

    private void restartLevel() {
        AppContext app = AppContext.instance();
        app.releaseKeys();
        // The old level is shut down before the factory rebuilds one. State 2 then makes onChange
        // wait for the new snapshot before rewiring the widgets.
        releaseLevel();
        controls = null;
        createLevel();
        startLevel();
        initial = false;
        setState((byte) 2);
    }

    private void createLevel() {
        if (controls != null) {
            controls = null;
        }

        final AppContext app = AppContext.instance();
        // A new effect controller is bound to the rebuilt level.
        game = app.getEngineFactory().rebuild();
        controls = new EffectController(game);
    }

    private void releaseLevel() {
        AppContext app = AppContext.instance();
        app.getSoundPlayer().halt();
        // Requires game to be non-null. slots.releaseAll detaches the sprites of filled board
        // cells before the bank is dropped.
        game.shutdown();

        if (effects != null) {
            effects.release();
        }
        if (slots != null) {
            slots.releaseAll();
        }

        effects = null;
        slots = null;

        if (effectPlayer != null) {
            effectPlayer.release();
            effectPlayer = null;
        }
    }

    private void startLevel() {
        // Loads the snapshot that onChange state 2 and isCacheValid wait for through hasSnapshot.
        game.loadSnapshot();
    }

    private void wireComponents() {
        GameField lv = game;
        // Every widget gets the level as activeView before it is attached further down.
        lv.onInit();
        timeCounter.activeView = lv;
        linesLabel.activeView = lv;
        titlePanel.activeView = lv;
        scoreDisplay.activeView = lv;
        rateIndicator.activeView = lv;
        // Exactly one of the title panel and the time counter is shown, chosen by the instructions
        // setting.
        if (!AppContext.instance().getSettings().showInstructions) {
            titlePanel.setVisible(false);
            timeCounter.setVisible(true);
        } else {
            titlePanel.setVisible(true);
            timeCounter.setVisible(false);
        }
        timeCounter.reset();
        refreshControls();

        // A fresh slot bank is read from the screen resource and hidden. effectPlayer and
        // loadOverlay both use it, so it must be created first.
        slots = new SlotBank();
        slots.loadSlots(resource);
        slots.setAllVisible(false);
        effectPlayer = new EffectPlayer(slots);

        effects = new SoundBank();
        effects.load(resource);
        if (GameField.isDefaultEnabled()) {
            loadOverlay();
        }
        if (GameField.isRecordEnabled()) {
            linesLabel.onAttach(this);
        }
        timeCounter.onAttach(this);
        titlePanel.onAttach(this);
        scoreDisplay.onAttach(this);
        rateIndicator.onAttach(this);

        if (firstLoad) {
            firstLoad = false;
            lv.initGame();
        }

        // An idle game that is not showing a stage-3 panel enters live play (3), or state 7 when
        // instructions are off; in state 7, onChange opens panel 1 once the dialog is registered.
        if (state2 != 6 && game.isIdle()) {
            if (AppContext.instance().getSettings().showInstructions) {
                setState((byte) 3);
            } else {
                setState((byte) 7);
            }
        }

        refreshLinesLabel();
        refreshSlots();

        // The level gets its reference to this screen last, after the slots and widgets exist.
        lv.setScreen(this);
    }

    private void loadOverlay() {

        // Takes display group 18 from the resource and moves any held piece into slot 5.
        overlay = ResourceAccess.getDisplayGroup(resource, 18);
        Piece pool = game.holdPiece;

        if (pool != null) {
            slots.applyThenLayout(pool, (byte) 5);
        }
    }


    private void setupView() {

        leftSoftKey.setMode(6, 6);
    }


    private void setupMenuKeys() {
        int sel = getSelectKey();
        int back = getBackKey();
        // Gives the right soft key the select and back commands (4 and -18), the same pair that
        // resetScene and handleMoveA/B set.
        rightSoftKey.setMode(sel, back);
    }


    private void handleMoveA() {
        rightSoftKey.setMode(4, -18);
        leftSoftKey.setMode(6, 6);
        // Returns to live play unless a stage-3 panel is open.
        if (stage != 3) {
            setState((byte) 3);
        }
    }

    private void handleMoveB() {
        leftSoftKey.setMode(6, 6);
        rightSoftKey.setMode(4, -18);
        // Same as handleMoveA, and also lets the game handle a block event when play resumes.
        if (stage != 3) {
            setState((byte) 3);
            game.handleBlockEvent();
        }
    }


    private void handleSelect() {

        AppContext app = AppContext.instance();
        app.getInputModes().setMode(2);

        // prev is the lower panel's id when two are stacked, else the current one. For example,
        // previousStage 0 and stage 3 give prev 3; releasing that panel leaves no panel open, so
        // the screen returns to state 3.
        byte prev = (previousStage == 0) ? stage : previousStage;
        refreshControls();

        // A stage-17 panel reports its value before release. Command -16 follows only when prev is
        // also 17 and the value is not 1.
        if (stage == 17 && state2 != 8) {
            int result = ((GravityActor) currentPanel).getValue();
            releaseActivePanel();
            if (prev == 17 && result != 1) {
                checkAvailable(-16);
            }
        } else {
            // After the release, prev chooses what follows. Stage 3 with no panel left resumes
            // play, and 1 and 2 go through handleMoveA/B. Stages 4 to 7 do nothing more, and any
            // other stage replays the selected input action if no panel is left and state2 is not
            // 9.
            releaseActivePanel();
            if (currentPanel == null && prev == 3) {
                setState((byte) 3);
            } else if (prev == 1) {
                handleMoveA();
            } else if (prev == 2) {
                handleMoveB();
            } else if (prev != 5 && prev != 4 && prev != 7 && prev != 6 && currentPanel == null && state2 != 9) {
                checkAvailable(input.selectAction());
            }
        }
    }

    private void refreshControls() {
        // Cancels pending controller effects and stops any soft drop in the game.
        controls.cancel();
        game.stopSoftDrop();
    }


    private void createComponents() {
        // Only constructs the widgets; bindHandle loads their resources and wireComponents
        // attaches them.
        timeCounter = new TimeCounter();
        linesLabel = new ScoreLabel();

        titlePanel = new ControlPanel();
        scoreDisplay = new CounterDisplay();
        rateIndicator = new LevelIndicator();
    }

    public final void onChange(int command, int state) {
        // Once beginPlay's wait ends (game state no longer 0), the back command is issued and the
        // method returns early, skipping the base onChange.
        if (waiting && game.getState() != 0) {
            waiting = false;
            checkAvailable(getBackKey());
            return;
        }

        switch (state2) {
            case 1:
                restartLevel();
                break;
            case 2:
                // Nothing happens until the level snapshot is loaded. Then the widgets are rewired
                // and the screen moves to state 3 or 7.
                if (game.hasSnapshot()) {
                    firstLoad = true;
                    linesLabel.refresh();
                    wireComponents();

                    processPending();
                    boolean nav = AppContext.instance().getSettings().showInstructions;
                    if (nav) {
                        setState((byte) 3);
                    } else {
                        setState((byte) 7);
                    }

                    dialog.invalidate();
                    initial = true;
                }
                break;
            case 7:
                if (dialog.isRegistered()) {
                    switchPanel((byte) 1);
                }
                break;
            case 3:
                // Live play: the state argument is fed to the controller, the game and the
                // widgets.
                applyCommand(state);
                break;
            case 4:
                // Input selection starts and its chosen action is dispatched.
                if (state2 != 9) {
                    input.start();
                    checkAvailable(input.selectAction());
                }
                break;
            case 8:
                // A newly opened panel is finished only when no panel lies below it and it reports
                // ready.
                if (previousPanel == null) {
                    if (currentPanel.isReady()) {
                        currentPanel.onStep();
                        currentPanel.onStart();
                        finishPanel();
                    }
                }
                break;
            default:
                break;
        }
        super.onChange(command, state);
    }

    private void applyCommand(int t) {
        // Order: the controller ticks first, then the game gets event 0, then the widgets.
        controls.tick(t);
        game.handleEvent(0, t);
        propagateValue(t);
    }

    private void setState(byte state) {
        state2 = state;
        // inactive is derived here, so writing state2 directly would leave it out of step.
        inactive = state != 3;
    }

    private void resetScene(boolean fast) {
        setupView();
        rightSoftKey.setMode(4, -18);
        AppContext app = AppContext.instance();
        app.getInputModes().setMode(2);
        if (fast) {
            // With fast set, the game refreshes and checks itself; both variants cancel controls
            // afterwards.
            game.refreshAndCheck();
        }

        refreshControls();
    }

    private void switchPanel(byte game) {
        // An open panel is restarted and pushed down, replacing any earlier previousPanel
        // reference.
        if (currentPanel != null) {
            currentPanel.restart();
            previousStage = stage;
            previousPanel = currentPanel;
        }

        stage = game;
        currentPanel = GameScene.createWithInfo(game, this, leftSoftKey, rightSoftKey, input);

        // State 8 holds the new panel until onChange sees it ready and calls finishPanel.
        setState((byte) 8);

        currentPanel.onCreate();
    }

    private void releaseActivePanel() {
        // With one panel, it is destroyed and stage is reset to 0; currentPanel must then be
        // non-null. With two panels, the lower previousPanel is destroyed and currentPanel stays
        // open.
        if (previousPanel == null) {
            currentPanel.onDestroy();
            currentPanel = null;
            stage = 0;
        } else {
            previousPanel.onDestroy();
            previousPanel = null;
            previousStage = 0;
        }
    }

    private void finishPanel() {
        game.resetPlayState();

        // The right soft key gets (1, -18) in game phase 0 and (7, 0) otherwise.
        if (game.phase == 0) {
            rightSoftKey.setMode(1, -18);
        } else {
            rightSoftKey.setMode(7, 0);
        }

        currentPanel.attach(root);
        currentPanel.onFrame();
        currentPanel.onPause();
        currentPanel.onTick();
        AppContext app = AppContext.instance();
        app.getInputModes().setMode(3);

        // Stage-3 panels lead to state 6, all others to state 5.
        if (stage == 3) {
            setState((byte) 6);
        } else {
            setState((byte) 5);
        }

        // Sound is halted once per panel sequence; busy stays true until pausePanels or a restart
        // clears it.
        if (!busy) {
            {
                busy = true;
                final SoundPlayer2 sound = SoundPlayer2.instance();
                sound.halt();
            }
        }
    }

    private void pausePanels() {
        rateIndicator.resetLevel();
        scoreDisplay.reset();

        // Music restarts only if a panel halted it (busy) and the game is in phase 0.
        if (busy && game.phase == 0) {
            busy = false;
            startMusic();
        }
        if (currentPanel != null) {
            currentPanel.restart();
        }
    }


    private void propagateValue(int v) {
        // The time counter, score display and level indicator each receive event 0 with the tick
        // value.
        timeCounter.onEvent(0, v);
        scoreDisplay.onEvent(0, v);
        rateIndicator.onEvent(0, v);
    }
}
