/**
 * Holds one game's board, its active, held and ghost pieces, the scoring counters and eleven state
 * objects, and drives play through them. The current state is chosen by numeric id in switchState
 * and gets every event from handleEvent; in turn it calls methods here to move, rotate, hold, drop
 * and lock pieces. Gravity intervals come from levelToTicks and are rescaled for soft drop, while
 * lockMs and moveResets limit how long a landed piece may keep moving. Line counts from a lock
 * feed updateSpinType, reduceLinesToGo and levelUp, and phase plus finished carry the end of the
 * game into endRound and saveResults. The constructor, initGame and setScreen must run before
 * play; shutdown and disposeGame release what is shared.
 */
public abstract class GameField {

    public ShuffleDeck pieceSource;
    public Playfield board;
    public Task currentState;

    // State objects (instances)
    public FallState stateCollapse;
    public PlayingState stateSpawn;
    public StartupPanel stateStart;
    public HurryBehavior stateSettle;
    public RetryState stateClear;
    public ConveyorEntity stateFall;
    public Countdown stateNext;
    public ActionState stateReady;
    public LockState stateLock;
    public TimedScreen stateWait;
    public AttackState stateEnd;

    public ValueSlots settings;
    public GameScreen screen;

    /**
     * Ghost piece, taken from presets and dropped by computeDrop to where the active piece would
     * land. It is null while the ghost setting is off and after releaseShadow.
     */
    public Piece shadowPiece;
    public Piece activePiece;
    public Piece holdPiece;
    /**
     * Seven presets, indexed by piece type 0 to 6. initPresets builds them and sets every unit to
     * type 7, and each one is reused as the ghost for its type.
     */
    public Piece[] presets = null;

    public BonusCounter scoreCounter;

    public PlayerStats stats;

    public SlotBank pieceManager;
    public SoundBank effectSet;
    public ProgressTracker lockController;

    public SlotManager flags;

    public int linesCleared;
    /**
     * Rows still owed to addGarbageRows, which takes off one per call; hasPending is true while
     * this is above zero.
     */
    public int pendingRows;

    /**
     * Lock time left. restoreLockMs sets it to 500, addLockTime adds to it and lockPiece zeroes
     * it; isLockTimerDone is true at zero or below.
     */
    public int lockMs;
    /**
     * Lines left before the next level or the goal. Classic rules start it at five per level and
     * other modes at the settings value; reduceLinesToGo never lets it fall below zero.
     */
    public int linesToGo;
    /**
     * Moves that may still refill lockMs. resetLockCountdown sets it to 15, and tickLockCounter
     * takes one away for each shift or rotation.
     */
    public int moveResets;
    public int level;
    public int gravityLevel;

    /**
     * Gravity built up by addGravity. It is divided or multiplied by 14 when soft drop starts or
     * stops, so it keeps the same share of the interval in use.
     */
    public int gravityAccum;
    public int dropInterval;
    /**
     * Soft-drop interval, one fourteenth of dropInterval. At level 1 that is 1000 / 14 = 71.
     */
    public int pieceRate;
    public int speedBase;
    /**
     * The piece must be below this row before maybeGravity pays soft-drop points; restartDrop
     * resets it to 19.
     */
    public int dropStartRow;

    public boolean canHold;
    /**
     * Stays 0 while play goes on. It becomes 1 when commit returns true, 3 on top-out, 6 on
     * time-up and 7 at the end; hasPhase and updateStatePhase read it.
     */
    public int phase;
    public boolean softDropEnabled;
    public boolean hardDropEnabled;
    /**
     * Number of frozen sprites alive; createPiece raises it and recyclePiece lowers it.
     */
    public int activeCount;
    public boolean timeUp;
    public boolean finished;
    /**
     * Sum of event amounts taken while phase is 0 and the timer isn't paused. reachedTarget
     * compares it with the settings count.
     */
    public int progress;

    // -------------------- Bitboard / board utilities --------------------
    public boolean[][] occupancy = null;
    /**
     * occupancy is a scratch grid for scatterBlocks with rowCount rows of ten columns; board row r
     * is stored at index r - boardOriginRow.
     */
    public int rowCount;
    public int boardOriginRow;

    // -------------------- Control flags --------------------
    public boolean spinCheck;
    public boolean waitingLock;
    /**
     * Set by a spin clear or a kind-6 clear so that the next such clear counts as back-to-back. A
     * one- to three-line clear without a spin clears it.
     */
    public boolean backToBackReady;
    public boolean softDropping;
    public boolean forceLock;
    public boolean backToBack;
    public boolean hardDrop;
    public boolean classicRules;
    public int snapshotId;
    public ObjectHandle snapshot;
    /**
     * Spin kind: -1 for none, 0 or 1 from checkTSpin, 0 to 6 from updateSpinType, and 5 more on
     * back-to-back. reduceLinesToGo turns it into line credit.
     */
    public int spinType;

    public boolean pieceLanded;
    // Set by the secret codes that stop the game timer.
    public static boolean timerPaused;

    /**
     * settings is stored first because getStartLevel reads it. level starts one above the start
     * step, but gravityLevel starts at 1, so dropInterval runs at level-1 speed until
     * setLevelSpeed is called. board is built before createStates, which leaves stateStart
     * current.
     */
    public GameField(ValueSlots settings) {
        this.settings = settings;
        gravityLevel = 1;
        canHold = true;
        phase = 0;
        dropStartRow = 19;
        flags = AppContext.instance().getSlotManager();
        spinType = -1;
        hardDropEnabled = true;
        softDropEnabled = true;
        classicRules = AppContext.instance().getSettings().isMarathon();
        level = getStartLevel() + 1;
        board = new Playfield(this);
        createStates();
        spinCheck = false;
        backToBack = false;
    }

    /**
     * With classic rules at level 3, linesToGo becomes 15. stats must exist before scoreCounter,
     * which takes it, and board must exist before lockController and the presets.
     * updateDropInterval reads gravityLevel, not level.
     */
    public void initGame() {
        if (classicRules) {
            linesToGo = 5 * level;
        } else {
            linesToGo = settings.getValue();
        }
        createDeck();
        updateDropInterval();
        stats = new PlayerStats(getModeId(), level);
        scoreCounter = new BonusCounter(this, stats);
        lockController = new ProgressTracker(board);
        initPresets();
    }

    /**
     * Presets are released first, which also drops the ghost. Flag slot 11 is released only while
     * it is running, but effectSet is told to stop 11 whenever a bank is set. The board object
     * stays and only its buffers are cleared, and the snapshot slot goes back to TileCache.
     */
    public void shutdown() {
        disposePresets();
        if (effectSet != null) {
            if (flags.isRunning((byte) 11)) {
                flags.releaseSlot((byte) 11);
            }
            effectSet.stop((byte) 11);
        }
        effectSet = null;
        if (board != null) {
            board.clearBuffers();
        }
        if (snapshot != null) {
            TileCache.releaseSlot(snapshot);
            snapshot = null;
        }
        screen = null;
        pieceManager = null;
    }

    /**
     * Releases the game objects; subclasses may extend it.
     */
    public void disposeGame() {
        board = null;
        settings = null;
        pieceSource = null;
        scoreCounter = null;
        // stats is released before its reference is dropped. releaseStates at the end also nulls
        // currentState, so getState, switchState and handleEvent must not be called afterwards.
        if (stats != null) {
            stats.release();
            stats = null;
        }
        if (lockController != null) {
            lockController = null;
        }

        releaseStates();
    }

    /**
     * True only when a slot is loaded and still reports itself valid.
     */
    public final boolean hasSnapshot() {
        if (snapshot != null && snapshot.isValid()) {
            return true;
        }
        return false;
    }

    public final void loadSnapshot() {
        snapshot = TileCache.acquireSlot(snapshotId);
    }

    /**
     * Call loadSnapshot first, because this reads snapshot.source; the computed index becomes the
     * gravity level.
     */
    public void selectSpeed(int index) {
        setLevelSpeed(settings.computeIndex(snapshot.source, index, 0));
    }

    public static boolean isSoundEnabled() {
        return true;
    }

    public static boolean isDefaultEnabled() {
        return true;
    }

    public static boolean isRecordEnabled() {
        return true;
    }

    /**
     * Sets the gravity level and its interval together: level 3 gives a dropInterval of 800 and a
     * pieceRate of 800 / 14 = 57. speedBase is set to 71 at every level.
     */
    public final void setLevelSpeed(int s1) {
        gravityLevel = s1;
        dropInterval = levelToTicks(s1);
        speedBase = 71;
        pieceRate = dropInterval / 14;
    }

    /**
     * Unlike setLevelSpeed, this leaves pieceRate unchanged.
     */
    public final void updateDropInterval() {
        dropInterval = levelToTicks(gravityLevel);
    }

    public abstract int getModeId();

    public abstract int getBonusA();

    public abstract int getBonusB();

    public abstract int getBonusC();

    public int getSpawnColumn() {
        return 4;
    }

    public int getRightWall() {
        return 10;
    }

    public int getFloorRow() {
        return 40;
    }

    public int getLeftWall() {
        return -1;
    }

    public int getDropBonus(Piece piece, int rows) {
        return 2;
    }

    /**
     * Classic rules use fixed text ids; other modes take the id from getBonusA.
     */
    public final ShortText createLabel() {
        return classicRules
                ? TextUtil.loadText(19, 1114146)
                : TextUtil.textById(getBonusA());
    }

    public final ShortText createPreviewLabel() {
        return new ShortText(TextUtil.textById(getBonusB()));
    }

    public final ShortText createScoreLabel() {
        return new ShortText(TextUtil.textById(getBonusC()));
    }

    /**
     * Reads the marathon setting on each call, not the classicRules value saved at construction.
     */
    public final int getBaseLockDelay() {
        return AppContext.instance().getSettings().isMarathon() ? 5 : 8;
    }

    public boolean isAnimating() {
        return SoundBank.isMuted();
    }

    public static boolean isLineClearOn() {
        return true;
    }

    public boolean clearsLines() {
        return isLineClearOn();
    }

    public boolean isSpawnBlocked() {
        return false;
    }

    public boolean isBonusMode() {
        return false;
    }

    /**
     * Becomes true once progress reaches the settings count, but only while timeUp is still false,
     * so handleEvent acts on it once.
     */
    public boolean reachedTarget() {
        if (!timeUp && progress >= settings.getCount()) {
            return true;
        }
        return false;
    }

    /**
     * Input is taken only in state 4 or 5, with an active piece that isn't moving, no hard drop
     * under way and allowsMove true. State 5 also needs moves left (moveResets above zero), and
     * mode 11 refuses input while the piece can still fall one row.
     */
    public final boolean acceptsInput() {
        byte state = getState();
        return activePiece != null
                && !activePiece.moving
                && allowsMove()
                && !hardDrop
                && (state != 5 || !isCountdownDone())
                && !(state != 4 && state != 5)
                && !((getModeId() == 11) && activePiece.isFree(0, 1));
    }

    public boolean canPlaceBlock(Unit cell) {
        return true;
    }

    public boolean isGravityAllowed() {
        return true;
    }

    public final byte getState() {
        return currentState.getId();
    }

    public final void requestState(byte id) {
        currentState.setState(id);
    }

    /**
     * Move types 0 and 1 shift one column left or right, 2 and 3 rotate, and any other value does
     * nothing. stats.endRound runs only when the move took effect.
     */
    public final void applyMove(int moveType) {
        boolean moved = false;
        switch (moveType) {
            case 0:
            case 1: {
                int dir = (moveType == 0) ? -1 : 1;
                if (activePiece.isFree(dir, 0) && allowsMove()) {
                    spinCheck = false;
                    moved = true;
                    activePiece.moveBy(dir, 0);
                    // lockMs refills to 500 only while moves remain. From 15, the fourteenth move
                    // leaves 1 and refills; the fifteenth reaches 0 and does not.
                    if (tickLockCounter()) {
                        restoreLockMs();
                    }
                    onLateralShift();
                    stats.addCounter((byte) 25);
                    // A shift keeps the rotation, so only the ghost position is redone; rotations
                    // go through updateBlockColors, which also copies the rotation.
                    moveToShadow();
                }
                break;
            }
            case 2:
            case 3: {
                moved = allowsRotate() && activePiece.rotate(moveType == 2);
                if (moved) {
                    // Only type 5 pieces get a spin check; for other types spinCheck keeps its
                    // value.
                    if (activePiece.getType() == 5) {
                        if (checkTSpin()) {
                            spinCheck = true;
                        } else {
                            spinCheck = false;
                        }
                    }
                    if (tickLockCounter()) {
                        restoreLockMs();
                    }
                    onRotate();
                    stats.addCounter((byte) 24);
                    updateBlockColors();
                }
                break;
            }
            default:
                break;
        }
        if (moved) {
            stats.endRound();
        }
    }

    /**
     * Bit k of linesToAdd puts a type 8 block, positioned at row 40, into column k of row 39's
     * slots. Mask 1015 (every bit except 3) fills nine columns and leaves column 3 open.
     */
    public final void addGarbageRows(short linesToAdd) {
        TrackSlots garbageRow = board.getRow(39);
        garbageRow.updateSlots(this);

        for (int k = 0; k < 10; k++) {
            if ((linesToAdd & (1 << k)) != 0) {
                final Piece block = createPiece((byte) 8);
                block.setPosition(k, 40);
                garbageRow.setSlot(k, block.getHead());
                pieceManager.applySlot(block, (byte) 3);
            }
        }
        // Each call pays one pending row; resetTop then recomputes the board's top.
        pendingRows--;
        board.resetTop();
    }

    public final boolean isGarbagePending() {
        return hasPending();
    }

    public final boolean hasPending() {
        return pendingRows > 0;
    }

    public void setAudioEnabled(boolean on) {
        pieceManager.setAllVisible(on);
    }

    /**
     * The ghost is refreshed before the redraw so it is in place for this frame. Pending cells get
     * slot 2 and settled cells are reapplied; a hard drop still flagged in state 4 or 5 is
     * finished here.
     */
    public void tickGame() {
        refreshGhost();
        Scene scene = board.pendingCells;
        pieceManager.applyToGroup(scene, (byte) 2);
        scene.updateAll();

        scene = board.settledCells;
        pieceManager.reapplyAll(scene);
        scene.updateAll();

        byte state = getState();
        if (hardDrop && (state == 4 || state == 5)) {
            finishLock();
        }
    }

    /**
     * When board.moveAllDown fails, a row with random holes is added; randomShort over x and y
     * gives the hole count.
     */
    public final boolean tryPlace(short x, short y) {
        boolean success = board.moveAllDown();
        if (!success) {
            addGarbageRows(makeRandomMask(MathUtil.randomShort(x, y)));
        }
        return success;
    }

    /**
     * Builds a ten-column row mask with the given number of holes at random columns.
     */
    public final short makeRandomMask(int holes) {
        // Starts with all ten column bits set (1023). For each hole a random column is tried; if
        // it is already a hole, the search steps three columns lower, adding ten when it would
        // pass column 0, so it reaches every column: from column 0 it tries 7, 4, 1, 8 and so on.
        // The search stops only on a set bit, so there must be no more than ten holes.
        int mask = 1023;
        for (int i = 0; i < holes; i++) {
            int bitMask;
            for (bitMask = 1 << MathUtil.randomInt(0, 9); (mask & bitMask) == 0; bitMask >>= 3) {
                if (bitMask < 8) {
                    bitMask <<= 10;
                }
            }
            mask &= ~bitMask;
        }
        return (short) mask;
    }

    /**
     * Soft drop uses pieceRate and normal fall uses dropInterval. clampSpeed raises anything under
     * 30 to 30, so at level 10 soft drop gives 30 rather than 100 / 14 = 7.
     */
    public final int computeDropSpeed() {
        int speed = softDropping ? pieceRate : dropInterval;
        return clampSpeed(speed);
    }

    /**
     * Does nothing without an active piece. Starting soft drop divides gravityAccum by 14 and
     * stopping multiplies it back, capped at dropInterval; 705 becomes 50 and then 700, so the
     * remainder is lost.
     */
    public void setSoftDrop(boolean on) {
        if (activePiece == null) {
            return;
        }
        boolean was = this.softDropping;
        if (on && !was) {
            stats.stop();
            gravityAccum /= 14;
        } else if (!on && was) {
            gravityAccum *= 14;
            if (gravityAccum > dropInterval) {
                gravityAccum = dropInterval;
            }
        }
        softDropping = on;
    }

    public void stopSoftDrop() {
        setSoftDrop(false);
    }

    /**
     * Works only in state 4 or 5. lockPiece must run before releaseShadow because it reads the
     * ghost's position; finishLock then picks state 5 or 6.
     */
    public final void hardDropPiece() {
        byte state = getState();
        if (state != 4 && state != 5) {
            return;
        }
        hardDrop = true;
        stats.onFinish();
        onBeforeLock();
        lockPiece(activePiece);
        releaseShadow();
        finishLock();
    }

    /**
     * With a ghost the piece jumps straight to it; otherwise computeDrop moves it. Each row
     * dropped adds two points when gravity is allowed, so 12 rows give 24. lockMs and moveResets
     * are zeroed, so no later move can refill the lock timer.
     */
    public final void lockPiece(Piece piece) {
        int dropSteps;
        if (shadowPiece != null) {
            // Move the piece straight to where the ghost rests
            final int targetC = shadowPiece.x;
            final int targetR = shadowPiece.y;
            dropSteps = targetR - piece.y;
            piece.setPosition(targetC, targetR);
        } else {
            dropSteps = computeDrop(piece);
        }

        if (isGravityAllowed()) {
            scoreCounter.addTotal(2 * dropSteps);
        }

        lockMs = 0;
        moveResets = 0;
    }

    public void onLateralShift() {
    }

    /**
     * Moves the piece down as far as it can fall and returns the number of rows.
     */
    public final int computeDrop(Piece piece) {
        // drop starts at the floor row (40) as an upper bound, then takes the smallest gap below
        // any unit that passes piece.isClear. Each such unit is scanned from the later of the
        // board's topRow and the row below it, down to the first filled cell; reaching row 40
        // counts as the floor. A unit at row 10 above a filled cell at row 15 gives 5.
        Playfield board1 = this.board;
        Unit head = piece.getHead();
        int floor = getFloorRow();
        int drop = floor;
        int topClear = this.board.topRow;

        while (head != null) {
            if (piece.isClear(head.index, 0, 1)) {
                final int X = head.boardX;
                final int Y = head.boardY;
                int i = (topClear > Y) ? topClear : Y + 1;
                while (i <= 40) {
                    if (i < 40 && !board1.hasCell(X, i)) {
                        i++;
                        continue;
                    }
                    if (i >= 40) {
                        i = floor;
                    }
                    if (i - Y < drop) {
                        drop = i - Y;
                    }
                    break;
                }
            }
            head = head.next;
        }
        // The gap counts the blocking row itself, so one is taken off to rest just above it: the
        // unit from row 10 ends at row 14.
        drop--;
        piece.setPosition(piece.x, piece.y + drop);
        return drop;
    }

    public final void createDeck() {
        pieceSource = new ShuffleDeck(this);
        pieceSource.allocate(5);
    }

    /**
     * Must run before spawnActive, tickGame or any move, because pieceManager and effectSet come
     * from the screen. Settled cells get the manager's defaults.
     */
    public void setScreen(GameScreen gameScreen) {
        screen = gameScreen;
        effectSet = screen.effects;
        pieceManager = screen.slots;
        pieceManager.assignDefaults(board.settledCells);
    }

    /**
     * Does nothing while the ghost setting is off; refreshGhost releases any ghost left over.
     */
    public final void updateLinks() {
        if (AppContext.instance().getSettings().showGhost) {
            linkPreviewPiece();
            releasePieces();
        }
    }

    /**
     * Returns unless the ghost setting is on and a ghost exists. The ghost copies the active
     * rotation before it moves, so its shape matches, and then each unit recomputes its border
     * sides.
     */
    public final void updateBlockColors() {
        boolean showPreview = AppContext.instance().getSettings().showGhost;
        if (!(showPreview && shadowPiece != null)) {
            return;
        }
        shadowPiece.rotation = activePiece.rotation;
        moveToShadow();
        Unit unit = shadowPiece.getHead();
        while (unit != null) {
            unit.updateBorderSides();
            unit = unit.next;
        }
    }

    /**
     * Needs both pieces. Each ghost unit takes the body code of the active piece's first unit.
     */
    public final void updateBlockEffects() {
        byte effect = activePiece.getHead().getBodyCode();
        Unit unit = shadowPiece.getHead();
        while (unit != null) {
            unit.setEffect(effect);
            unit = unit.next;
        }
    }

    public final void releaseShadow() {
        if (shadowPiece != null) {
            pieceManager.clearSlot(shadowPiece);
            shadowPiece = null;
        }
    }

    public final Piece peekPiece() {
        return pieceForSlot(0);
    }

    public final Piece pieceForSlot(int slot) {
        return pieceSource.itemAt(slot);
    }

    public final void resetDeck() {
        pieceSource.start();
    }

    public final void restoreDeck() {
        pieceSource.stop();
    }

    public final void awardScore() {
        scoreCounter.award();
    }

    /**
     * Takes a block of the given type from the board's pool and passes it to the onPieceSet hook.
     */
    public final Piece takePiece(byte type) {
        Piece piece = board.getBlockAt(type);
        onPieceSet(piece);
        return piece;
    }

    /**
     * A frozen type -2 sprite lowers activeCount, matching the raise in createPiece, before the
     * piece goes back to the board.
     */
    public final void recyclePiece(Piece piece) {
        if (piece != null && piece.getType() == -2 && ((ModeSprite) piece).isFrozen()) {
            activeCount--;
        }
        board.addBlock(piece);
    }

    public final void releasePieces() {
        if (shadowPiece != null) {
            pieceManager.applySlot(shadowPiece, (byte) 2);
        }
        if (activePiece != null) {
            pieceManager.applySlot(activePiece, (byte) 2);
        }
    }

    /**
     * When the current state allows it, switches to state 2 and remembers the state it left. Once
     * in state 2, flag slot 5 is set, which makes canUseHold false, and all pieces are hidden
     * through setAudioEnabled.
     */
    public final void handleBlockEvent() {
        if (currentState.canFire()) {
            switchState((byte) 2, true);
        }
        if (currentState.getId() == 2) {
            setHoldFlag();
            setAudioEnabled(false);
        }
    }

    public void onRotate() {
    }

    public void onStart() {
    }

    public void onInit() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onLinesCleared() {
    }

    public void onGarbageAdded() {
    }

    /**
     * Uses screen.slots directly, so setScreen must already have run. The piece takes shape 0 and
     * slot 2 and returns to spawn, and onPieceAssigned runs last.
     */
    public final Piece spawnActive() {
        activePiece = pieceSource.newItem();
        activePiece.applyShape((byte) 0);
        screen.slots.applySlot(activePiece, (byte) 2);
        activePiece.resetToSpawn();
        onPieceAssigned();
        return activePiece;
    }

    /**
     * Only classic rules level up here, and only once linesToGo has reached zero.
     */
    public final void checkLevelUp() {
        if (classicRules && linesToGo <= 0) {
            levelUp();
        }
    }

    /**
     * Four cases. No ghost, with the setting on and an active piece that isn't moving, builds one.
     * A ghost with the setting off is released. A ghost with the setting on is redrawn with the
     * active piece. Otherwise nothing changes.
     */
    public final void refreshGhost() {
        boolean b1 = AppContext.instance().getSettings().showGhost;
        if (shadowPiece == null) {
            if (b1 && activePiece != null && !activePiece.moving) {
                linkPreviewPiece();
                releasePieces();
                return;
            }
        } else {
            if (!b1) {
                releaseShadow();
                return;
            }
            if (activePiece != null && !activePiece.moving) {
                releasePieces();
            }
        }
    }

    public final void resetStreak() {
        scoreCounter.resetStreak();
    }

    public final void increaseStreak() {
        scoreCounter.increaseStreak();
    }

    /**
     * Needs canHold and state 4 or 5. The ghost is released first because it is the preset for the
     * old active type, and commitHold swaps that piece out.
     */
    public final void holdActivePiece() {
        if (canHold) {
            int state = getState();
            if (state == 4 || state == 5) {
                releaseShadow();
                commitHold();
            }
        }
    }

    /**
     * Checks the four diagonal corners around the T piece and records the spin kind.
     */
    public final boolean checkTSpin() {
        // The flags named Clear hold board.hasCell, so true means a filled cell; corners past the
        // left, right or bottom edge stay true. The rotation maps the corners to north, west, east
        // and south. North and west filled with one other gives kind 1; east and south filled with
        // one other gives 0; anything else gives -1. In rotation 0, with top-left, top-right and
        // bottom-left filled, the kind is 1.
        if (!allowsTSpin()) {
            return false;
        }
        Piece current = this.activePiece;
        int x = current.x;
        int y = current.y;
        boolean trClear = true;
        boolean brClear = true;
        boolean tlClear = true;
        boolean blClear = true;
        if (x > 0) {
            tlClear = board.hasCell(x - 1, y - 1);
            if (y < 39) {
                blClear = board.hasCell(x - 1, y + 1);
            }
        }
        if (x < 9) {
            trClear = board.hasCell(x + 1, y - 1);
            if (y < 39) {
                brClear = board.hasCell(x + 1, y + 1);
            }
        }
        boolean northClear = false;
        boolean westClear = false;
        boolean eastClear = false;
        boolean southClear = false;
        switch (current.rotation) {
            case 0:
                northClear = tlClear;
                westClear = trClear;
                eastClear = blClear;
                southClear = brClear;
                break;
            case 1:
                northClear = trClear;
                westClear = brClear;
                eastClear = tlClear;
                southClear = blClear;
                break;
            case 2:
                northClear = brClear;
                westClear = blClear;
                eastClear = trClear;
                southClear = tlClear;
                break;
            case 3:
                northClear = blClear;
                westClear = tlClear;
                eastClear = brClear;
                southClear = trClear;
                break;
            default:
                break;
        }
        if (northClear && westClear && (eastClear || southClear)) {
            spinType = 1;
        } else if (eastClear && southClear && (northClear || westClear)) {
            spinType = 0;
        } else {
            spinType = -1;
        }
        return spinType == 1 || spinType == 0;
    }

    public final int getStartLevel() {
        return settings.getStep();
    }

    public final int getTimeLimit() {
        return settings.getCount();
    }

    public final void resetSpinType() {
        spinType = -1;
    }

    /**
     * Runs only after a clear or a spin, and outside classic rules it subtracts the raw line
     * count. Classic rules credit spins by spinType (3 or 8 gives 8) and plain clears 1, 3, 5 or 8
     * for one to four lines; back-to-back adds half, so a back-to-back four-line clear gives 8 * 3
     * / 2 = 12. An unlisted spinType keeps the line count.
     */
    public final void reduceLinesToGo() {
        int lines = linesCleared;
        boolean spin = spinCheck;
        if (lines > 0 || spin) {
            int gm = lines;
            if (classicRules) {
                if (spin) {
                    switch (spinType) {
                        case 0:
                            gm = 1;
                            break;
                        case 1:
                            gm = 4;
                            break;
                        case 2:
                        case 7:
                            gm = 2;
                            break;
                        case 3:
                        case 8:
                            gm = 8;
                            break;
                        case 4:
                        case 9:
                            gm = 12;
                            break;
                        case 5:
                        case 10:
                            gm = 16;
                            break;
                        default:
                            break;
                    }
                } else {
                    switch (lines) {
                        case 1:
                            gm = 1;
                            break;
                        case 2:
                            gm = 3;
                            break;
                        case 3:
                            gm = 5;
                            break;
                        case 4:
                            gm = 8;
                            break;
                        default:
                            break;
                    }
                }
                if (backToBack) {
                    gm = (gm * 3) / 2;
                }

            }
            linesToGo -= gm;
            linesToGo = MathUtil.maxInt(linesToGo, 0);
        }
    }

    /**
     * Below level 15, moves to the next level with its speed and five lines per level: level 4
     * goes to 5, with an interval of 600 and 25 lines to go. At level 15 it only marks the game
     * finished.
     */
    public final void levelUp() {
        if (level < 15) {
            int l = level + 1;
            setLevelSpeed(l);
            linesToGo = l * 5;
            level = l;
            stats.setLevel(level);
            screen.refreshTitle();
            // Effect 17 is shown only below level 10 while lockController is inactive, the same
            // test isEarlyLevel uses.
            if (level < 10 && !lockController.active) {
                screen.showEffect(17);
            }
            return;
        }
        finished = true;
    }

    public final boolean isEarlyLevel() {
        if (level < 10 && !lockController.active) {
            return true;
        }
        return false;
    }

    /**
     * Puts the ghost at the active piece's position and then drops it; computeDrop moves only the
     * ghost.
     */
    public final void moveToShadow() {
        Piece preview = shadowPiece;
        Piece current = activePiece;
        boolean showPreview = AppContext.instance().getSettings().showGhost;
        if (showPreview && preview != null) {
            preview.setPosition(current.x, current.y);
            computeDrop(preview);
        }
    }

    /**
     * Needs the presets and an active piece of type 0 to 6.
     */
    public final void linkPreviewPiece() {
        shadowPiece = getPreset(activePiece.getType());
        updateBlockColors();
        updateBlockEffects();
        moveToShadow();
    }

    /**
     * An empty hold takes the active piece and the next one spawns; otherwise the two pieces swap.
     * The held piece gets shape 1 and a reset rotation, the active piece gets shape 0, and canHold
     * stays false until updateCanHold runs. checkTopOut runs before the phase test, so a blocked
     * spawn goes to state 10 instead of restarting the drop.
     */
    public final void commitHold() {
        if (activePiece.getType() == 5) {
            spinCheck = false;
            resetSpinType();
        }
        if (holdPiece == null) {
            holdPiece = activePiece;
            spawnActive();
            screen.refreshSlots();
        } else {
            Piece temp = holdPiece;
            holdPiece = activePiece;
            activePiece = temp;
        }
        activePiece.resetToSpawn();
        holdPiece.resetRotation();
        holdPiece.setHidden(false);
        stats.abortRound();
        onFirstHold();

        screen.updatePieceSlots();
        activePiece.applyShape((byte) 0);
        holdPiece.applyShape((byte) 1);
        canHold = false;
        checkTopOut();
        if (phase == 0) {
            restartDrop();
            switchState((byte) 4);
            return;
        }
        switchState((byte) 10);
    }

    /**
     * Refills lockMs to 500 and moveResets to 15, seeds gravityAccum with one drop interval, and
     * moves the piece down a row if it can.
     */
    public final void restartDrop() {
        hardDrop = false;
        resetGame();
        dropStartRow = 19;
        addGravity(computeDropSpeed());
        if (activePiece.isFree(0, 1)) {
            activePiece.moveBy(0, 1);
        }
        updateLinks();
    }

    public boolean allowsHold() {
        return true;
    }

    /**
     * Hold stays possible only while a next piece or a held piece exists.
     */
    public final void updateCanHold() {
        canHold = peekPiece() != null || holdPiece != null;
    }

    /**
     * Any nonzero phase becomes 7; otherwise a time-up in a timed game gives 6. A zero result
     * leaves phase as it was.
     */
    public final void updateStatePhase() {
        int nState = 0;
        if (hasPhase()) {
            nState = 7;
        }
        if (nState == 0
                && timeUp
                && hasTimeLimit()) {
            nState = 6;
        }
        if (nState != 0) {
            phase = nState;
        }
    }

    public void onFirstHold() {
    }

    public final void refreshAndCheck() {
        refreshGhost();
        handleBlockEvent();
    }

    public final void flagBigClear() {
        stats.updateTier(linesCleared >= 4);
    }

    public final boolean isIdle() {
        return getState() == 0;
    }

    /**
     * Can turn on only when isSoftLocked is true, and here it returns false unless a subclass
     * overrides it.
     */
    public final void setWaitingLock(boolean on) {
        waitingLock = on && isSoftLocked();
    }

    public void startWaiting() {
        setWaitingLock(true);
    }

    public final void stopWaiting() {
        setWaitingLock(false);
    }

    public boolean isSoftLocked() {
        return false;
    }

    public final void releaseStates() {
        stateSettle = null;
        stateClear = null;
        stateCollapse = null;
        stateWait = null;
        stateNext = null;
        stateFall = null;
        stateEnd = null;
        stateReady = null;
        stateLock = null;
        stateSpawn = null;
        stateStart = null;
        currentState = null;
    }

    /**
     * Sets phase 3 when the piece cannot stay at its own position.
     */
    public final void checkTopOut() {
        Piece current = activePiece;
        if (current != null && !current.canPlace(0, 0, 0)) {
            phase = 3;
        }
    }

    public final void switchToHold() {
        switchState((byte) 1);
    }

    public void onPieceAssigned() {
    }

    /**
     * stateWait is released only when state 2 is current.
     */
    public final void resetPlayState() {
        if (getState() == 2) {
            stateWait.release();
        }
        pieceManager.setAllVisible(false);
        setAudioEnabled(false);
    }

    public void onPieceSet(Piece piece) {
    }

    /**
     * The result of commit decides the path. True sets phase 1 and requests state 10; false awards
     * the bonus, links the effects and counts cleared rows. The ghost is released either way.
     */
    public final void lockActivePiece() {
        hardDrop = false;
        pieceLanded = activePiece.commit();
        if (pieceLanded) {
            phase = 1;
            requestState((byte) 10);
        } else {
            stats.awardBonus();
            applyGhostLink();
            countClearedLines();
        }
        releaseShadow();
    }

    /**
     * Rebuilds the board's row mask first, because findLastRow reads it.
     */
    public final void countClearedLines() {
        board.updateRowMask();
        linesCleared = Playfield.findLastRow(board.rowMask);
    }

    public final void flushCombo() {
        stats.penalize(linesCleared);
    }

    public final void resetGravity() {
        gravityAccum = 0;
    }

    public final void addGravity(int ms) {
        gravityAccum += ms;
    }

    /**
     * Adds one point per call while soft dropping below dropStartRow, which with the default 19
     * means rows 20 and lower.
     */
    public void maybeGravity() {
        if (softDropping && dropStartRow < activePiece.y) {
            scoreCounter.addTotal(1);
        }
    }

    public final boolean isCountdownDone() {
        return moveResets <= 0;
    }

    public final boolean canSpawnNext() {
        return isSpawnBlocked() || isSoftLocked();
    }

    /**
     * Gravity interval for a level.
     */
    public static int levelToTicks(int level) {
        // Levels 1 to 15 run from 1000 down to 30, level 30 gives 1 and any other value gives 0.
        // computeDropSpeed later raises anything under 30 to 30.
        switch (level) {
            case 1:
                return 1000;
            case 2:
                return 900;
            case 3:
                return 800;
            case 4:
                return 700;
            case 5:
                return 600;
            case 6:
                return 450;
            case 7:
                return 320;
            case 8:
                return 220;
            case 9:
                return 150;
            case 10:
                return 100;
            case 11:
                return 85;
            case 12:
                return 70;
            case 13:
                return 55;
            case 14:
                return 40;
            case 15:
                return 30;
            case 30:
                return 1;
            default:
                return 0;
        }
    }

    /**
     * Lines count only when clearsLines is true. A flagged spin that isn't kind 1 and isn't at
     * kick index 4 becomes 0 with no lines or 2 with one line. Kind 1 or kick index 4 gives 1, 3,
     * 4 or 5 for zero to three lines. Four or more lines give 6, but in mode 7 only when
     * board.longestRun is at least 4.
     */
    public final void updateSpinType() {
        int lines = 0;
        if (clearsLines()) {
            lines = linesCleared;
        }
        boolean canSetByT = spinCheck;

        if (canSetByT) {
            if (spinType != 1 && activePiece.kickIndex != 4) {
                switch (lines) {
                    case 0:
                        spinType = 0;
                        break;
                    case 1:
                        spinType = 2;
                        break;
                    default:
                        break;
                }
            } else {
                switch (lines) {
                    case 0:
                        spinType = 1;
                        break;
                    case 1:
                        spinType = 3;
                        break;
                    case 2:
                        spinType = 4;
                        break;
                    case 3:
                        spinType = 5;
                        break;
                    default:
                        break;
                }
            }
        }
        if (lines >= 4) {
            if (getModeId() == 7) {
                if (board.longestRun() >= 4) {
                    spinType = 6;
                }
            } else {
                spinType = 6;
            }
        }
        // Neither a kind-6 clear nor a spin clear: a one- to three-line clear breaks the chain,
        // and a move that clears no lines keeps it.
        if (!(spinType == 6
                || (canSetByT && lines > 0))) {
            if (lines > 0 && lines < 4) {
                backToBackReady = false;
            }
            return;
        }
        // Consecutive difficult clears upgrade the spin kind
        if (backToBackReady) {
            // A second such clear in a row adds 5, so kind 3 becomes 8 and kind 6 becomes 11, and
            // backToBack is set. No method here sets backToBack back to false after the
            // constructor.
            backToBack = true;
            spinType += 5;
        }
        backToBackReady = true;
    }

    /**
     * Hands the active piece to effectSet's channels and marks flag slot 11; handleEvent releases
     * that slot once it finishes in state 4 or 5.
     */
    public void applyGhostLink() {
        effectSet.updateChannels(activePiece, pieceManager);
        flags.activate((byte) 11);
    }

    public final boolean isLockTimerDone() {
        return lockMs <= 0;
    }

    public final boolean hasLineGoal() {
        return settings.hasValue();
    }

    public final void forceFinish() {
        forceLock = true;
        finished = true;
    }

    /**
     * forceLock keeps finished true even when updateFinished has just cleared it.
     */
    public final boolean shouldLock() {
        updateFinished();
        if (forceLock) {
            finished = true;
        }
        return finished;
    }

    /**
     * A line goal takes precedence over a time limit. With neither, finished keeps whatever
     * levelUp or forceFinish set.
     */
    public void updateFinished() {
        if (hasLineGoal()) {
            finished = linesToGo <= 0;
        } else if (hasTimeLimit()) {
            finished = timeUp;
        }
    }

    public final boolean hasTimeLimit() {
        return settings.hasCount();
    }

    public int clampSpeed(int ms) {
        if (ms < 30) {
            ms = 30;
        }
        return ms;
    }

    public final void addLockTime(int ms) {
        lockMs += ms;
    }

    /**
     * Overridable; 500 is the refill value used by moves and by restartDrop.
     */
    public void restoreLockMs() {
        lockMs = 500;
    }

    public final void resetGame() {
        restoreLockMs();
        resetLockCountdown();
    }

    public final void resetLockCountdown() {
        moveResets = 15;
    }

    /**
     * Decrements before testing, so a count of 15 allows 14 refills.
     */
    public final boolean tickLockCounter() {
        moveResets--;
        return moveResets > 0;
    }

    /**
     * Indexes presets directly, so a type outside 0 to 6, or a call after disposePresets, throws.
     */
    public final Piece getPreset(byte type) {
        return presets[type];
    }

    /**
     * Builds one preset piece per type.
     */
    public final void initPresets() {
        // Needs board, because Scene.create builds each preset on it.
        presets = new Piece[7];
        for (int k = 0; k < 7; k++) {
            presets[k] = Scene.create((byte) k, board);
            for (Unit block = presets[k].getHead(); block != null; block = block.next) {
                block.setType((byte) 7);
            }
        }
    }

    /**
     * Unloading the pieces.
     */
    public final void disposePresets() {
        // The ghost is one of these presets, so shadowPiece is dropped along with them.
        if (presets != null) {
            for (int i = 0; i < 7; i++) {
                if (presets[i] != null) {
                    presets[i].release();
                    presets[i] = null;
                }
            }
        }
        presets = null;
        shadowPiece = null;
    }

    /**
     * Takes a type -2 block from the board, casts it to ModeSprite and sets its mode. Frozen
     * sprites raise activeCount, which recyclePiece lowers.
     */
    public final ModeSprite createPiece(byte type) {
        ModeSprite sprite = (ModeSprite) board.getBlockAt((byte) -2);
        sprite.setMode(type);
        if (sprite.isFrozen()) {
            activeCount++;
        }
        return sprite;
    }

    public final void startRound() {
        stats.startRound();
    }

    public boolean isRollEnabled() {
        return true;
    }

    public boolean allowsMove() {
        return true;
    }

    public boolean allowsRotate() {
        return true;
    }

    public boolean allowsTSpin() {
        return true;
    }

    public boolean isPieceFalling() {
        if (!activePiece.moving) {
            return true;
        }
        return false;
    }

    public void onFinish() {
        if (activePiece != null && activePiece.getHead() == null) {
            activePiece = null;
        }
    }

    public boolean canDrop() {
        return board.isRowBelow(1);
    }

    public void onBeforeLock() {
    }

    /**
     * Builds all eleven states on this field and makes stateStart (id 0) current.
     */
    public final void createStates() {
        stateSettle = new HurryBehavior(this);
        stateClear = new RetryState(this);
        stateCollapse = new FallState(this);
        stateWait = new TimedScreen(this);
        stateNext = new Countdown(this);
        stateFall = new ConveyorEntity(this);
        stateEnd = new AttackState(this);
        stateReady = new ActionState(this);
        stateLock = new LockState(this);
        stateSpawn = new PlayingState(this);
        stateStart = new StartupPanel(this);
        currentState = stateStart;
    }

    public final void switchState(byte newState) {
        switchState(newState, false);
    }

    /**
     * When keepPrevious is set, the new state is told which state to return to.
     */
    public final void switchState(byte newState, boolean keepPrevious) {
        // keepPrevious leaves the old state uncancelled and tells the new state the old id, except
        // when leaving state 2. The new state is reset only if the old one was not marked active,
        // and its active flag records keepPrevious. So after switchState(2, true) from state 4,
        // stateWait is active, and a later plain switch away does not reset the state it enters.
        byte previous = currentState.getId();
        if (!keepPrevious) {
            currentState.cancel();
        }
        boolean suspended = currentState.active;
        switch (newState) {
            case 0:
                currentState = stateStart;
                break;
            case 1:
                currentState = stateReady;
                break;
            case 2:
                currentState = stateWait;
                break;
            case 3:
                currentState = stateSpawn;
                break;
            case 4:
                currentState = stateFall;
                break;
            case 5:
                currentState = stateLock;
                break;
            case 6:
                currentState = stateClear;
                break;
            case 7:
                currentState = stateCollapse;
                break;
            case 8:
                currentState = stateSettle;
                break;
            case 9:
                currentState = stateNext;
                break;
            case 10:
                currentState = stateEnd;
                break;
            default:
                break;
        }
        if (keepPrevious && previous != 2) {
            currentState.setState(previous);
        }
        if (!suspended) {
            currentState.reset();
        }
        currentState.active = keepPrevious;
    }

    /**
     * A piece that still has units goes to state 5; an emptied piece goes to state 6.
     */
    public void finishLock() {
        if (activePiece.getHead() != null) {
            requestState((byte) 5);
            return;
        }
        requestState((byte) 6);
    }

    /**
     * A finished game moves to phase 7; otherwise lockController updates. The lines label is
     * refreshed in both cases.
     */
    public void endRound() {
        if (shouldLock()) {
            phase = 7;
        } else {
            lockController.update();
        }
        screen.refreshLinesLabel();
    }

    /**
     * Phase is set before endRound, so a time-up phase 6 becomes 7 when shouldLock is also true.
     */
    public final void concludeRound() {
        scoreCounter.commit();
        updateStatePhase();
        endRound();
    }

    /**
     * Stat 19 stores progress. Marathon runs also step the context stats, then the stat table
     * accumulates and the layer set renders.
     */
    public void saveResults() {
        if (shouldLock()) {
            stats.setFlag((byte) 0, true);
        }
        stats.addStat((byte) 19, progress);
        scoreCounter.saveProgress();
        AppContext context = AppContext.instance();
        boolean classic = context.getSettings().isMarathon();
        if (classic) {
            context.getStats().step(stats);
        }
        context.getStatTable().accumulate(stats, classic);
        context.getLayerSet().render(stats, context.getStatTable());
    }

    /**
     * timerPaused is static, so pausing here stops progress in every GameField instance.
     */
    public final void pauseTimer() {
        timerPaused = true;
    }

    public final void resumeTimer() {
        timerPaused = false;
    }

    /**
     * States 0, 1 and 2 only record the amount and pass it on. In the other states progress grows
     * by the full amount, but the state receives at most 125: 300 adds 300 to progress and
     * forwards 125. Reaching the time limit sets timeUp; outside states 5, 6 and 8 it also sets
     * phase 6 and requests state 10. In state 4 or 5, flag slot 11 is released and the channels
     * cleared once that slot has finished.
     */
    public void handleEvent(int event, int amount) {
        byte state = currentState.getId();
        stats.recordEvent(amount);
        if (state != 1 && state != 2 && state != 0) {
            if (phase == 0 && !timerPaused) {
                progress += amount;
            }
            if (amount > 125) {
                amount = 125;
            }
            if (hasTimeLimit() && reachedTarget()) {
                timeUp = true;
                if (state != 5 && state != 6 && state != 8) {
                    phase = 6;
                    requestState((byte) 10);
                }
            }
            if ((state == 4 || state == 5) && flags.isFinished((byte) 11)) {
                flags.releaseSlot((byte) 11);
                effectSet.clearChannels();
            }
        }
        currentState.update(event, amount);
    }

    public final boolean hasPhase() {
        return phase != 0;
    }

    public final boolean canUseHold() {
        return !flags.isRunning((byte) 5);
    }

    public final void setHoldFlag() {
        flags.activate((byte) 5);
    }

    public final void clearHoldFlag() {
        flags.releaseSlot((byte) 5);
    }

    /**
     * Covers rows fromRow to toRow inclusive: 30 to 39 gives ten rows, and row 35 is stored at
     * index 5.
     */
    public final void initOccupancy(int fromRow, int toRow) {
        int rows = toRow - fromRow + 1;
        this.rowCount = rows;
        boardOriginRow = fromRow;
        occupancy = new boolean[rows][10];
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < 10; j++) {
                occupancy[i][j] = false;
            }
        }
    }

    public final void releaseOccupancy() {
        for (int i = 0; i < this.rowCount; i++) {
            occupancy[i] = null;
        }
        occupancy = null;
    }

    public final void setOccupied(int row, int column, boolean value) {
        occupancy[row - boardOriginRow][column] = value;
    }

    public final boolean isOccupied(int row, int column) {
        return occupancy[row - boardOriginRow][column];
    }

    /**
     * Places the given number of single blocks at random free cells between the two rows,
     * never next to an existing cell.
     */
    public final void scatterBlocks(int fromRow, int toRow, int count, byte kind) {
        // Picks random cells until count blocks are placed, so the range must hold that many free
        // cells with no filled side neighbours or the loop never ends. Each placement is marked in
        // occupancy and on the board, and the grid is freed at the end.
        initOccupancy(fromRow, toRow);
        int placed = 0;
        while (placed < count) {
            int column = MathUtil.randomInt(0, 9);
            int row = MathUtil.randomInt(fromRow, toRow);
            if (canPlaceAt(column, row)) {
                setOccupied(row, column, true);
                Piece block = createPiece(kind);
                block.setPosition(column, row);
                board.placeBlock(row, column, block.getHead());
                placed++;
            }
        }
        releaseOccupancy();
    }

    /**
     * Rejects a cell that is marked in occupancy, filled on the board, or has a filled board cell
     * to its left, right, above or below. Diagonals are not checked, and a neighbour past the
     * board edge is skipped.
     */
    public boolean canPlaceAt(int column, int row) {
        boolean free = true;
        if (isOccupied(row, column) || board.hasCell(column, row)
                || column + 1 < 10 && board.hasCell(column + 1, row)
                || column - 1 >= 0 && board.hasCell(column - 1, row)
                || row + 1 < 40 && board.hasCell(column, row + 1)
                || row - 1 >= 0 && board.hasCell(column, row - 1)) {
            free = false;
        }
        return free;
    }
}
