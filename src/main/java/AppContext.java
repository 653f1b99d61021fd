/**
 * Builds the game's shared subsystems at construction and exposes each one through a getter that
 * reads a field of gameHolder. The constructor seeds the random generator from the clock, creates
 * the holder and its subsystems, then registers itself. The lifecycle hooks forward to the screen
 * controller and the sound player. quitGame saves through the slot pair before exiting, and
 * onEvent drives the state stack until it reports completion.
 */
public final class AppContext extends AppHost {

	public GameContext2 gameHolder;

	public AppContext() {
		// The seed comes from the millisecond clock and is set before any subsystem exists.
		seedRandom();
		gameHolder = new GameContext2();
		gameHolder.createSubsystems();
		register();
	}

	public final InputModeManager getInputModes() {
		return gameHolder.inputModes;
	}

	public final RepeatTimer getRepeatTimer() {
		return gameHolder.repeatTimer;
	}

	public final AudioManager getPlayfield() {
		return gameHolder.menuMusic;
	}

	public static int seedRandom() {
		int now = AppHost.currentTimeMillisInt();
		ConfigUtil.setRandomSeed(now);
		return now;
	}

	public final LayerSet getLayerSet() {
		return gameHolder.layerSet;
	}

	public final StatTable getStatTable() {
		return gameHolder.statTable;
	}

	public final Stats getStats() {
		return gameHolder.stats;
	}

	private void closeMenus() {
		instance().getSoundPlayer().halt();
		gameHolder.screenController.handleKey(-13);
	}

	public final boolean handleEvent(Body source, int type, int command) {
		boolean processed = false;
		// Only event type -109 is handled, and it returns true even when quitGame declines to exit
		// because the repeat timer is running.
		if (type == -109) {
			quitGame();
			processed = true;
		}
		return processed;
	}

	public final void saveGame() {
		gameHolder.slotPair.writeAll();
		gameHolder.slotPair.store();
	}

	public final void onPause() {
		closeMenus();
	}

	public final void onResume() {
		gameHolder.screenController.handleKey(-14);
	}

	public final void disposeGame() {
		gameHolder.updateAll();
	}

	public final void quitGame() {
		// While the repeat timer runs, nothing is saved and the app keeps going.
		if (getRepeatTimer().running)
			return;
		saveGame();
		AppHost.exitApp();
	}

	public static AppContext instance() {
		// The cast holds because the AppHost constructor stores each new host in GameContext, so
		// the current host is this class whenever an AppContext was the last host constructed.
		return (AppContext) AppHost.current();
	}

	public final SpriteHolder getSpriteHolder() {
		return gameHolder.spriteHolder;
	}

	public final PrefsCodec getPrefs() {
		return gameHolder.prefs;
	}

	public final SlotManager getSlotManager() {
		return gameHolder.slotManager;
	}

	public final SoundPlayer2 getSoundPlayer() {
		return gameHolder.soundPlayer;
	}

	public final TileCache getTileCache() {
		return gameHolder.tileCache;
	}

	public final SlotPair getSlotPair() {
		return gameHolder.slotPair;
	}

	public final SpriteRegistry getSpriteRegistry() {
		return gameHolder.spriteRegistry;
	}

	public final void onEvent(int time, int dt) {
		// When process() returns true the run is over: the context unregisters and drops the
		// stack.
		if (gameHolder.stateStack.process()) {
			unregister();
			gameHolder.stateStack = null;
		}
	}

	public final ScreenController getScreenController() {
		return gameHolder.screenController;
	}

	public final EngineFactory getEngineFactory() {
		return gameHolder.engineFactory;
	}

	public final SaveData2 getSettings() {
		return gameHolder.settings;
	}

	public final ItemTable getItemTable() {
		return gameHolder.itemTable;
	}

	public final AssetLoader getAssetLoader() {
		return gameHolder.assetLoader;
	}

	public final BattlePasscode getPasscode() {
		return gameHolder.passcode;
	}
}
