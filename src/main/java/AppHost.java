/*
 * Base host for the screen tree: it registers itself in GameContext as the current host, tracks
 * which Body has focus, and turns key presses and releases into dispatched events with
 * auto-repeat. pressKey records one pending key and dispatches press, repeat and release events to
 * the focused screen, while tickRepeat advances the repeat clock. setPaused toggles the pause
 * state and calls the onPause and onResume hooks that subclasses override. Static helpers read
 * MIDlet properties and check a built version string against MIDlet-Version.
 */
import javax.microedition.midlet.MIDlet;

public class AppHost extends DisplayGroup {

	public AppHost() {
		pendingAction = 0;
		repeatEnabled = true;
		mode = 0;
		stateBuffer = ShortPair.newPair();
		timer = new GroupData();
		GameContext.getInstance().screens = this;
		screen = this;
		short[] asc = ShapeHolder.getShapeData();
		setBounds(ShortArrays.getShort0(asc),
				ShortArrays.getShort1(asc), ShortArrays.getShort2(asc),
				ShortArrays.getShort3(asc));
		KeyMapper.getInstance();
	}

	/**
	 * Moves focus from one Body to another, where steps is the target's depth minus the source's.
	 * A zero or negative step unfocuses from and climbs to its parent. A zero or positive step
	 * climbs from to, and that node is focused after the recursion returns, so focus is set
	 * top-down. Example: from at depth 4 with its grandparent as to gives steps -2, so from and
	 * its parent lose focus and the grandparent is refocused when reached.
	 */
	public static void walkScreens(Body from, Body to, int steps) {
		if (from == to)
			return;
		int span = steps;
		Body deferred = null;
		if (steps <= 0) {
			from.setFocus(false);
			from = from.parent;
			span = steps + 1;
			if (from == to)
				to.setFocus(true);
		}
		if (steps >= 0) {
			deferred = to;
			to = to.parent;
			span--;
		}
		walkScreens(from, to, span);
		if (deferred != null)
			deferred.setFocus(true);
	}

	public static void shutdownGame() {
		tetrisrevolution.instance.shutdown();
	}

	public final void leavePause() {
		onResume();
	}

	public final void pauseApp() {
		if (!paused) {
			invalidate();
			setPaused(true);
		}
	}

	public final void releaseKeys() {
		releaseCurrentKey();
	}

	public final void resumeApp() {
		if (paused) {
			invalidate();
			setPaused(false);
		}
	}

	public void saveGame() {
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public static AppHost current() {
		return GameContext.getInstance().screens;
	}

	public static ShortText appVersionText() {
		ShortText version = new ShortText(buildVersionString());
		ShortText reported = new ShortText(getAppPropertyText(TextUtil2
				.toBuffer("MIDlet-Version")));
		if (reported.contentEquals(version))
			return version;
		version.appendAll(TextUtil2.toBuffer("-Error"));
		return version;
	}

	public static void exitApp() {
		signalExit();
		shutdownGame();
	}

	public static GroupData currentTimer() {
		return current().timer;
	}

	public static int currentTimeMillisInt() {
		return (int) currentTimeMillis();
	}

	public final void tickRepeat(int a, int b) {
		int selected = pendingAction;
		int timeToNext = repeatTicks;
		// The first tick after a press turns the marker into -350, so the next -119 repeat needs
		// more than 500 accumulated units of b, and each later one needs more than 150.
		if (selected != 0)
			if (timeToNext == 0x7fffffff) {
				timeToNext = -350;
			} else {
				timeToNext += b;
				if (timeToNext > 150) {
					screen.dispatch(screen, -119, resolveKey(selected));
					timeToNext = 0;
				}
			}
		repeatTicks = timeToNext;
		timer.onEvent(a, b);
	}

	public static void signalExit() {
		AppHost host = current();
		// The exiting flag makes this run once, so later calls neither dispatch nor change state.
		if (!host.exiting) {
			Body root = host.rootPanel;
			if (root != null)
				root.dispatch(root, -115, -1);
			host.exiting = true;
		}
	}

	public static ShortText newText() {
		return new ShortText();
	}

	public static ShortText newTextBuffer() {
		return new ShortText();
	}

	public static byte versionMajor() {
		return (byte) GameConstants.getVersionMajor();
	}

	public static byte versionMinor() {
		return (byte) GameConstants.getVersionMinor();
	}

	public static short versionBuild() {
		return (short) (byte) GameConstants.getVersionBuild();
	}

	public static long currentTimeMillis() {
		return System.currentTimeMillis();
	}

	public static ShortText buildVersionString() {
		ShortText dot = new ShortText(TextUtil2.toBuffer("."));
		ShortText tSeg = new ShortText(versionMajor());
		tSeg.appendAll(dot);
		tSeg.appendAll(new ShortText(versionMinor()));
		tSeg.appendAll(dot);
		tSeg.appendAll(new ShortText(versionBuild()));
		return tSeg;
	}

	public static String getAppProperty2(String query) {
		// A missing property and a missing MIDlet instance both yield the text NULL, which
		// isPropertyPresent treats as absent.
		String result = "NULL";
		try {
			result = ((MIDlet) tetrisrevolution.instance)
					.getAppProperty(query);
		} catch (NullPointerException e) {
		}
		if (result == null)
			result = "NULL";
		return result;
	}

	public static ShortText getAppPropertyText(ShortText q) {
		return TextUtil2.toBuffer(getAppProperty2(TextUtil2.readString(q)));
	}

	public static boolean isPropertyPresent(ShortText q) {
		if (q.length() > 0
				&& !q.contentEquals(TextUtil2.toBuffer("NULL")))
			return true;
		return false;
	}

	public final void setPaused(boolean value) {
		if (paused != value) {
			paused = value;
			if (paused)
				enterPause();
			else
				leavePause();
		}
	}

	public final void bindKey(int controlKey, int gameKey) {
		// Clearing the pending key first means a key held across the remap is never reported as
		// released.
		clearPending();
		keyMap[controlKey] = (short) gameKey;
	}

	public final void clearPending() {
		pendingAction = 0;
	}

	public final int resolveKey(int key) {
		// A zero entry means no remapping, and key codes outside the 29-entry table throw.
		if (keyMap[key] != 0)
			key = keyMap[key];
		return key;
	}

	/**
	 * A true held flag acts as a release: it dispatches -121 only if key matches the pending one.
	 * Key 0 is a no-op, so releasing with nothing pending does nothing.
	 */
	public final void pressKey(int key, boolean held) {
		switch (key) {
		default:
			int action = resolveKey(key);
			int current = pendingAction;
			Body target = screen;
			if (held) {
				if (current == key) {
					pendingAction = 0;
					target.dispatch(target, -121, action);
				} else if (repeatEnabled)
					pressKey(current, true);
			} else if (current != 0) {
				// A press while another key is pending first releases that key, and with repeat
				// enabled the new press stops there.
				pressKey(current, true);
				if (!repeatEnabled)
					pressKey(key, false);
			} else {
				pendingAction = key;
				repeatTicks = 0x7fffffff;
				target.dispatch(target, -120, action);
				// The press event may switch screens, so the first repeat is sent only if the same
				// Body still has focus.
				if (screen == target)
					target.dispatch(target, -119, action);
			}
			break;

		case 0:
			break;

		case 24:
			if (!held)
				Brightness.volumeUp();
			break;

		case 25:
			if (!held)
				Brightness.volumeDown();
			break;
		}
	}

	public final void releaseCurrentKey() {
		int current = pendingAction;
		pressKey(current, true);
	}

	public final void switchScreen(Body newRoot) {
		// Focus goes to the deepest active Body under newRoot, and the depth difference tells
		// walkScreens which side to climb.
		Body leaf = newRoot.activeLeaf();
		Body previous = screen;
		screen = leaf;
		int d1 = leaf.depth();
		int d2 = previous.depth();
		walkScreens(previous, leaf, d1 - d2);
	}

	public final void enterPause() {
		// Releasing first ensures no key stays pending across the pause.
		releaseKeys();
		short state[] = stateBuffer;
		ShortPair.copyPair(ShortPair.makePair(x, y), state);
		onPause();
	}

	public ActionNode rootPanel;
	public boolean paused;
	public GroupData timer;
	public short stateBuffer[];
	public Body screen;
	public int pendingAction;
	public int repeatTicks;
	public boolean exiting;
	public short[] keyMap = new short[29];
	public boolean repeatEnabled;
	public byte mode;
}
