/**
 * Application-wide manager that holds references to all major
 * subsystems.
 */
public final class GameContext2 {
    /**
     * Built ahead of screenController because createSubsystems passes it, with windowStack, to
     * screenController.init.
     */
    public Display2 screenDisplay;

    public LayerSet layerSet;
    public WindowStack windowStack;
    public ScreenController screenController;
    public SlotManager slotManager;
    public Stats stats;
    public AudioManager menuMusic;
    public InputModeManager inputModes;

    public ItemTable itemTable;
    public EngineFactory engineFactory;
    public SoundPlayer2 soundPlayer;
    public AssetLoader assetLoader;
    public StatTable statTable;
    public PrefsCodec prefs;
    public BattlePasscode passcode;
    public TileCache tileCache;
    /**
     * Filled by registerSprites with sixteen entries during createSubsystems.
     */
    public SpriteRegistry spriteRegistry;
    public SaveData2 settings;
    public RepeatTimer repeatTimer;
    public SpriteHolder spriteHolder;
    public SlotPair slotPair;
    public StateStack stateStack;

    /**
     * Assigns a new instance to every field, so a second call replaces all subsystems. Order
     * matters in two places: screenDisplay and windowStack must exist before
     * screenController.init, and spriteRegistry must exist before registerSprites.
     */
    public final void createSubsystems() {
        itemTable = new ItemTable();
        soundPlayer = new SoundPlayer2();
        prefs = new PrefsCodec();
        tileCache = new TileCache();
        spriteHolder = new SpriteHolder();
        slotPair = new SlotPair();
        stateStack = new StateStack();
        settings = new SaveData2();
        engineFactory = new EngineFactory();
        inputModes = new InputModeManager();
        assetLoader = new AssetLoader();
        screenDisplay = new Display2();
        windowStack = new WindowStack();
        screenController = new ScreenController();
        slotManager = new SlotManager();
        // Placed after both arguments are constructed; moved earlier, it would receive whatever
        // those fields held before, which is null on a first call.
        screenController.init(screenDisplay, windowStack);
        spriteRegistry = new SpriteRegistry();
        passcode = new BattlePasscode();
        // Must follow the spriteRegistry constructor above, since every registration goes through
        // that field.
        registerSprites();
        repeatTimer = new RepeatTimer();
        menuMusic = new AudioManager();
        stats = new Stats();
        statTable = new StatTable();
        layerSet = new LayerSet();
    }

    /**
     * Registers sixteen entries, each set up by setValues with an id, a four-element int array,
     * the array length 4 and a final int. The ids used are 0, 7, 6 and 8, then 14 through 25 in
     * order.
     */
    private void registerSprites() {
        ListState sprite;

        sprite = new SlotPanel();
        sprite.setValues(0, new int[] {
                        0x000f, 0x000e, 0x000f, 0x0010
                }, 4, 2);
        spriteRegistry.register(sprite);

        sprite = new SoundOption();
        sprite.setValues(7, new int[] {
                        0x000f, 0x000e, 0x0010, 0x0007
                }, 4, 3);
        spriteRegistry.register(sprite);

        sprite = new MenuState();
        sprite.setValues(6, new int[] {
                        0x000f, 0x000e, 0x0010, 0x0008
                }, 4, 0);
        spriteRegistry.register(sprite);

        sprite = new FrameOverlay();
        sprite.setValues(8, new int[] {
                        0x000f, 0x000e, 0x0010, 0x0010
                }, 4, 0);
        spriteRegistry.register(sprite);

        // OptionScreen is registered five times, for ids 14 to 18. The entries differ only in the
        // array's last two elements and in the final argument, which is 1 for ids 14 to 17 and 0
        // for id 18.
        sprite = new OptionScreen();
        sprite.setValues(14, new int[] {
                        0x000f, 0x000e, 0x000f, 0x000b
                }, 4, 1);
        spriteRegistry.register(sprite);

        sprite = new OptionScreen();
        sprite.setValues(15, new int[] {
                        0x000f, 0x000e, 0x000f, 0x000c
                }, 4, 1);
        spriteRegistry.register(sprite);

        sprite = new OptionScreen();
        sprite.setValues(16, new int[] {
                        0x000f, 0x000e, 0x000f, 0x000d
                }, 4, 1);
        spriteRegistry.register(sprite);

        sprite = new OptionScreen();
        sprite.setValues(17, new int[] {
                        0x000f, 0x000e, 0x000f, 0x000e
                }, 4, 1);
        spriteRegistry.register(sprite);

        sprite = new OptionScreen();
        sprite.setValues(18, new int[] {
                        0x000f, 0x000e, 0x0010, 0x0009
                }, 4, 0);
        spriteRegistry.register(sprite);

        // KeyActionHandler fills ids 19 to 25, seven entries, each with final argument 0; their
        // arrays vary in every position.
        sprite = new KeyActionHandler();
        sprite.setValues(19, new int[] {
                        0x000c, 0x000a, 0x0010, 0x000e
                }, 4, 0);
        spriteRegistry.register(sprite);

        sprite = new KeyActionHandler();
        sprite.setValues(20, new int[] {
                        0x000c, 0x000d, 0x0009, 0x000c
                }, 4, 0);
        spriteRegistry.register(sprite);

        sprite = new KeyActionHandler();
        sprite.setValues(21, new int[] {
                        0x000a, 0x000a, 0x0009, 0x000f
                }, 4, 0);
        spriteRegistry.register(sprite);

        sprite = new KeyActionHandler();
        sprite.setValues(22, new int[] {
                        0x000e, 0x000a, 0x000d, 0x000e
                }, 4, 0);
        spriteRegistry.register(sprite);

        sprite = new KeyActionHandler();
        sprite.setValues(23, new int[] {
                        0x000b, 0x000a, 0x000f, 0x000b
                }, 4, 0);
        spriteRegistry.register(sprite);

        sprite = new KeyActionHandler();
        sprite.setValues(24, new int[] {
                        0x000b, 0x000a, 0x000f, 0x000d
                }, 4, 0);
        spriteRegistry.register(sprite);

        sprite = new KeyActionHandler();
        sprite.setValues(25, new int[] {
                        0x000f, 0x000b, 0x000e, 0x000e
                }, 4, 0);
        spriteRegistry.register(sprite);

    }

    /**
     * Resets the per-session subsystems in a fixed order, ending with layerSet.update. It relies
     * on createSubsystems having run, since every field it uses is null before that.
     */
    public final void updateAll() {
        slotPair.release();
        settings.reset();
        // Reaches the sound player through AppContext.instance() rather than through this object's
        // soundPlayer field.
        PrefsCodec.resetSound();
        stats.reset();
        statTable.clear();
        layerSet.update();
    }
}
