/**
 * Application-wide manager that holds references to all major
 * subsystems.
 */
public final class GameContext2 {
    public Display2 screenDisplay;

    public LayerSet ui;
    public WindowStack windowStack;
    public ScreenController world;
    public SlotManager pause;
    public Stats music;
    public AudioManager menuMusic;
    public InputModeManager clock;

    public ItemTable saveData;
    public EngineFactory engineFactory;
    public SoundPlayer2 soundPlayer;
    public AssetLoader sound;
    public StatTable statTable;
    public PrefsCodec options;
    public BattlePasscode passcode;
    public TileCache display;
    public SpriteRegistry spriteTable;
    public SaveData2 input;
    public RepeatTimer hud;
    public SpriteHolder effects;
    public SlotPair slotPair;
    public StateStack camera;

    public final void createSubsystems() {
        saveData = new ItemTable();
        soundPlayer = new SoundPlayer2();
        options = new PrefsCodec();
        display = new TileCache();
        effects = new SpriteHolder();
        slotPair = new SlotPair();
        camera = new StateStack();
        input = new SaveData2();
        engineFactory = new EngineFactory();
        clock = new InputModeManager();
        sound = new AssetLoader();
        screenDisplay = new Display2();
        windowStack = new WindowStack();
        world = new ScreenController();
        pause = new SlotManager();
        world.init(screenDisplay, windowStack);
        spriteTable = new SpriteRegistry();
        passcode = new BattlePasscode();
        registerSprites();
        hud = new RepeatTimer();
        menuMusic = new AudioManager();
        music = new Stats();
        statTable = new StatTable();
        ui = new LayerSet();
    }

    private void registerSprites() {
        ListState sprite;

        sprite = new SlotPanel();
        sprite.setValues(0, new int[] {
                        0x000f, 0x000e, 0x000f, 0x0010
                }, 4, 2);
        spriteTable.register(sprite);

        sprite = new SoundOption();
        sprite.setValues(7, new int[] {
                        0x000f, 0x000e, 0x0010, 0x0007
                }, 4, 3);
        spriteTable.register(sprite);

        sprite = new MenuState();
        sprite.setValues(6, new int[] {
                        0x000f, 0x000e, 0x0010, 0x0008
                }, 4, 0);
        spriteTable.register(sprite);

        sprite = new FrameOverlay();
        sprite.setValues(8, new int[] {
                        0x000f, 0x000e, 0x0010, 0x0010
                }, 4, 0);
        spriteTable.register(sprite);

        sprite = new OptionScreen();
        sprite.setValues(14, new int[] {
                        0x000f, 0x000e, 0x000f, 0x000b
                }, 4, 1);
        spriteTable.register(sprite);

        sprite = new OptionScreen();
        sprite.setValues(15, new int[] {
                        0x000f, 0x000e, 0x000f, 0x000c
                }, 4, 1);
        spriteTable.register(sprite);

        sprite = new OptionScreen();
        sprite.setValues(16, new int[] {
                        0x000f, 0x000e, 0x000f, 0x000d
                }, 4, 1);
        spriteTable.register(sprite);

        sprite = new OptionScreen();
        sprite.setValues(17, new int[] {
                        0x000f, 0x000e, 0x000f, 0x000e
                }, 4, 1);
        spriteTable.register(sprite);

        sprite = new OptionScreen();
        sprite.setValues(18, new int[] {
                        0x000f, 0x000e, 0x0010, 0x0009
                }, 4, 0);
        spriteTable.register(sprite);

        sprite = new KeyActionHandler();
        sprite.setValues(19, new int[] {
                        0x000c, 0x000a, 0x0010, 0x000e
                }, 4, 0);
        spriteTable.register(sprite);

        sprite = new KeyActionHandler();
        sprite.setValues(20, new int[] {
                        0x000c, 0x000d, 0x0009, 0x000c
                }, 4, 0);
        spriteTable.register(sprite);

        sprite = new KeyActionHandler();
        sprite.setValues(21, new int[] {
                        0x000a, 0x000a, 0x0009, 0x000f
                }, 4, 0);
        spriteTable.register(sprite);

        sprite = new KeyActionHandler();
        sprite.setValues(22, new int[] {
                        0x000e, 0x000a, 0x000d, 0x000e
                }, 4, 0);
        spriteTable.register(sprite);

        sprite = new KeyActionHandler();
        sprite.setValues(23, new int[] {
                        0x000b, 0x000a, 0x000f, 0x000b
                }, 4, 0);
        spriteTable.register(sprite);

        sprite = new KeyActionHandler();
        sprite.setValues(24, new int[] {
                        0x000b, 0x000a, 0x000f, 0x000d
                }, 4, 0);
        spriteTable.register(sprite);

        sprite = new KeyActionHandler();
        sprite.setValues(25, new int[] {
                        0x000f, 0x000b, 0x000e, 0x000e
                }, 4, 0);
        spriteTable.register(sprite);

    }

    public final void updateAll() {
        slotPair.release();
        input.reset();
        PrefsCodec.resetAudio();
        music.reset();
        statTable.clear();
        ui.update();
    }
}
