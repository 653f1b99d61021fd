public final class AppContext extends AppHost {

	public GameContext2 gameHolder;

	public AppContext() {
		initGame();
		gameHolder = new GameContext2();
		gameHolder.createSubsystems();
		register();
	}

	public final InputModeManager getMenu() {
		return gameHolder.clock;
	}

	public final RepeatTimer getBoardState() {
		return gameHolder.hud;
	}

	public final AudioManager getPlayfield() {
		return gameHolder.menuMusic;
	}

	public static int initGame() {
		int now = AppHost.currentTimeMillisInt();
		ConfigUtil.setLevel(now);
		return now;
	}

	public final LayerSet getInput() {
		return gameHolder.ui;
	}

	public final StatTable getRenderer() {
		return gameHolder.statTable;
	}

	public final Stats getAudio() {
		return gameHolder.music;
	}

	private void closeMenus() {
		instance().getTimers().halt();
		gameHolder.world.handleKey(-13);
	}

	public final boolean handleEvent(Body source, int type, int command) {
		boolean processed = false;
		if (type == -109) {
			quitGame();
			processed = true;
		}
		return processed;
	}

	public final void onStart() {
		gameHolder.slotPair.applyAll();
		gameHolder.slotPair.isActive();
	}

	public final void onEnter() {
		closeMenus();
	}

	public final void onLeave() {
		gameHolder.world.handleKey(-14);
	}

	public final void disposeGame() {
		gameHolder.updateAll();
	}

	public final void quitGame() {
		if (getBoardState().running)
			return;
		onStart();
		AppHost.exitApp();
	}

	public static AppContext instance() {
		return (AppContext) AppHost.current();
	}

	public final SpriteHolder getSound() {
		return gameHolder.effects;
	}

	public final PrefsCodec getScores() {
		return gameHolder.options;
	}

	public final SlotManager getDialogs() {
		return gameHolder.pause;
	}

	public final SoundPlayer2 getTimers() {
		return gameHolder.soundPlayer;
	}

	public final TileCache getEngine() {
		return gameHolder.display;
	}

	public final SlotPair getPlayer() {
		return gameHolder.slotPair;
	}

	public final SpriteRegistry getLevelData() {
		return gameHolder.spriteTable;
	}

	public final void onEvent(int time, int dt) {
		if (gameHolder.camera.process()) {
			unregister();
			gameHolder.camera = null;
		}
	}

	public final ScreenController getEffects() {
		return gameHolder.world;
	}

	public final EngineFactory getPalette() {
		return gameHolder.engineFactory;
	}

	public final SaveData2 getStats() {
		return gameHolder.input;
	}

	public final ItemTable getTiles() {
		return gameHolder.saveData;
	}

	public final AssetLoader getSaveStore() {
		return gameHolder.sound;
	}

	public final BattlePasscode getTilesSet() {
		return gameHolder.passcode;
	}
}
