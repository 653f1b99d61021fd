/**
 * Holds one game engine built from the current settings. rebuild disposes any previous engine
 * before it creates a new one, so at most one engine from this factory is live at a time;
 * currentEngine reads it through the shared app context.
 */
public final class EngineFactory {
    public GameField engine;

    public static GameField currentEngine() {
        return AppContext.instance().getEngineFactory().engine;
    }

    /**
     * Returns the new engine, which is null when the settings mode has no matching case.
     */
    public final GameField rebuild() {
        clear();
        this.engine = createEngine();
        return this.engine;
    }

    public final void clear() {
        if (this.engine != null) {
            // Clearing the field after disposal makes a second clear call a no-op.
            this.engine.disposeGame();
            this.engine = null;
        }
    }

    /**
     * Builds ValueSlots with the start level as step and the settings limit as value, then picks
     * the engine class by mode 0 to 11; any other mode leaves the result null.
     */
    private GameField createEngine() {
        GameField engine = null;
        SaveData2 level = AppContext.instance().getSettings();
        int levelType = level.mode;
        int levelNumber = level.startLevel;
        ValueSlots data = new ValueSlots();
        data.setStep(levelNumber);
        data.setValue(AppContext.instance().getSettings().getLimit());
        switch (levelType) {
            case 0:
                engine = new GameState(data);
                break;
            case 1:
                engine = new LevelMode(data);
                break;
            case 2:
                engine = new RefereeMode(data);
                break;
            case 3:
                engine = new WaitAction(data);
                break;
            case 4:
                engine = new MenuScreen2(data);
                break;
            case 5:
                engine = new RoundPlayer(data);
                break;
            case 6:
                engine = new TradePanel(data);
                break;
            case 7:
                engine = new LevelScene(data);
                break;
            case 8:
                engine = new ToggleMenu(data);
                break;
            case 9:
                engine = new ConveyorController(data);
                break;
            case 10:
                engine = new CountdownPlayer(data);
                break;
            case 11:
                engine = new ClassicMode(data);
                break;
        }
        return engine;
    }
}
