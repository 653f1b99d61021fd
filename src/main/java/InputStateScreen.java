/**
 * Runs a stage machine over screens. checkAvailable maps an input code and the current stage to a
 * new GameScene built by changeState, which keeps the outgoing scene in previousState. onChange
 * defers setup: the call after a transition sets pendingRefresh, and once previousState is cleared
 * and the new scene reports isReady, applyState attaches it and restores the saved selection. Code
 * 4 steps back one level or resets to stage 0.
 */
public final class InputStateScreen extends BaseWidget
{


	public GameScene currentState;

	public GameScene previousState;

	/**
	 * Stage 0 is the top level; codes 65, 68, 69 and 70 lead to stages 1, 4, 5 and 6; stages 2 and
	 * 3 sit below 1, and 7 below 6.
	 */
	public int stage = 0;

	/**
	 * These fields hold the panel's selected index and level, or stage 6's current value in
	 * savedY, so that going back can restore them.
	 */
	public int savedX;
	public int savedY;

	public boolean transitioning;
	public boolean pendingRefresh;


	public InputStateScreen(int a, int b)
	{
		super(a, b);
	}

	
	public final void dispose()
	{
		if (currentState != null)
		{
			currentState.onDestroy();
			currentState = null;
		}
		if (previousState != null)
		{
			previousState.onDestroy();
			previousState = null;
		}
		super.dispose();
	}

	public final void update()
	{
		super.update();
		reset();
	}

	private void reset()
	{
		stage = 0;

		if (currentState != null)
		{
			currentState.restart();
		}

		savedX = 0;
		savedY = 0;
		leftSoftKey.setMode(0, -10);
		rightSoftKey.setMode(1, -12);
	}





	public final boolean checkAvailable(int code)
	{
		boolean result = false;

		if (stage == 0)
		{
			switch (code)
			{
				case 65:
				{
					result = changeState((byte)0);
					stage = 1;
					break;
				}
				case 68:
				{
					result = changeState((byte)3);
					stage = 4;
					break;
				}
				case 69:
				{
					result = changeState((byte)4);
					stage = 5;
					break;
				}
				case 70:
				{
					result = changeState((byte)5);
					stage = 6;
					break;
				}
				default:
					break;
			}
		}
		else if (stage == 1)
		{
			switch (code)
			{
				case 66:
				{
					// The level and index are read before changeState replaces currentState,
					// because after that the cast no longer applies.
					byte br = (byte)(savedY = ((LedPanelScreen)currentState).getLevel());
					savedX = ((LedPanelScreen)currentState).getSelectedIndex();

					result = changeState((byte)1);
					((LevelScreen3)currentState).levelIndex = br;
					stage = 2;
					break;
				}
				case 67:
				{
					byte br = (byte)(savedY = ((LedPanelScreen)currentState).getLevel());
					savedX = ((LedPanelScreen)currentState).getSelectedIndex();

					result = changeState((byte)2);
					((OptionsMenu)currentState).mode = br;
					stage = 3;
					break;
				}
				default:
					break;
			}
		}
		else if (stage == 6)
		{
			if (code == 28)
			{
				// The value is kept in savedY so that code 4 from stage 7 can reselect it on the
				// rebuilt stage 6 screen.
				int h = (savedY = ((StageScreen2)currentState).getCurrentValue());

				result = changeState((byte)6);
				((MedalScreen)currentState).level = h;
				stage = 7;
			}
		}
		else if (stage == 2 || stage == 3)
		{
			if (code == 4)
			{
				result = changeState((byte)0);
				stage = 1;
			}
		}
		else if (stage == 7)
		{
			if (code == 4)
			{
				result = changeState((byte)5);
				stage = 6;
			}
		}

		// Code 4 that caused no back step, for example at stage 0, 1, 4 or 5, resets to stage 0
		// and counts as handled.
		if (!result)
		{
			if (code == 4)
			{
				reset();
				result = true;
			}
		}
		if 
		(
			!result
			&&
			!super.checkAvailable(code)
		)
		{
			return false;
		}
		return true;
	}

	private void applyState()
	{
		dialog.unregister();
		currentState.onStep();
		currentState.onStart();
		currentState.attach(root);

		// At stage 0 the item selection is left unchanged.
		if (stage != 0)
		{
			selectedIndex = items.selectedIndex;
		}

		currentState.onFrame();

		// restore the selection saved before leaving the panel
		if (stage == 1)
		{
			((LedPanelScreen)currentState).selectIndex(savedX);
			((LedPanelScreen)currentState).setLevel(savedY);
		}
		else if (stage == 6)
		{
			((StageScreen2)currentState).onSelect(savedY);
		}
	}

	public final boolean onKey(Body body, int code, int state)
	{
		boolean captured = false;

		// Code 1 destroys the outgoing scene if one is kept; otherwise it destroys the current
		// one.
		if (code == 1)
		{
			clearPrevious();
			captured = true;
		}
		if ((captured) || super.onKey(body, code, state))
		{
			return true;
		}
		return false;
	}

	private boolean changeState(byte kind)
	{
		// onChange reads this flag and turns it into pendingRefresh one call later.
		transitioning = true;

		if (currentState != null)
		{
			previousState = currentState;
			// The outgoing scene is restarted but kept until clearPrevious destroys it.
			previousState.restart();
			currentState = null;
		}

		currentState = GameScene.create(kind, this, leftSoftKey, rightSoftKey);

		currentState.onCreate();
		dialog.register();

		return true;
	}

	private void clearPrevious()
	{
		if (previousState == null)
		{
			currentState.onDestroy();
			currentState = null;
			return;
		}

		previousState.onDestroy();
		previousState = null;
	}


	public final void onChange(int extra, int elapsed)
	{
		super.onChange(extra, elapsed);

		if 
		(
			previousState == null
			&&
			currentState != null
			&&
			currentState.isReady()
			&&
			this.pendingRefresh
		)
		{
			this.pendingRefresh = false;
			applyState();
		}

		// This runs after the pendingRefresh check, so applyState never fires in the same call
		// that first sees the transition.
		if (transitioning)
		{
			pendingRefresh = true;
			transitioning = false;
		}
	}

	public final void refresh()
	{
		// While an outgoing scene is still kept, only focus is requested; at any nonzero stage the
		// scene is paused and ticked with the items disabled.
		if (previousState != null)
		{
			AppContext.instance().requestFocus();
		}
		else if (stage != 0)
		{
			currentState.onPause();
			setItemsEnabled(false);
			currentState.onTick();
		}
		else
		{
			super.refresh();
			setItemsEnabled(true);
		}
	}
}
