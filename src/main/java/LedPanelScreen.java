/**
 * Menu panel that loads six text views and five slider gauges from its resource stream and fills
 * them from Achievements when it starts. onCreate acquires the resource slot, onStep builds both
 * arrays, and onStart needs them; onDestroy clears them. The menu's selected index is exposed as a
 * level for saving and restoring.
 */
public final class LedPanelScreen extends MenuPanel2
{

	public SliderControl[] gauges = null;
	public MessageView[] sensors = null;


	public final void onCreate()
	{
		super.onCreate();
		resources = TileCache.acquireSlot(1703988);
	}


	public final void onStep()
	{
		super.onStep();
		StreamReader stream = resources.source;
		gauges = new SliderControl[5];
		sensors = new MessageView[6];
		// Resource ids 6 to 11 become sensors 0 to 5, and ids 12 to 16 become gauges 0 to 4.
		int i, it = 6 + 6;

		for (i = 6; i < it; i++)
		{
			sensors[i - 6] = ResourceAccess.getMessageView(stream, i);
		}

		it = 12 + 5;

		for (i = 12; i < it; i++)
		{
			gauges[i - 12] = ResourceAccess.getSliderControl(stream, i);
		}
	}


	public final void onDestroy()
	{
		int i = 0, it;

		if (sensors != null)
		{
			for (it = 6; i < it; i++)
			{
				sensors[i] = null;
			}
		}

		i = 0;

		if (gauges != null)
		{
			for (it = 5; i < it; i++)
			{
				gauges[i] = null;
			}
		}

		sensors = null;
		gauges = null;
		super.onDestroy();
	}



	public LedPanelScreen(Panel panel, AnimationSlot a, AnimationSlot b)
	{
		super(panel, a, b);
	}


	public final void onStart()
	{
		super.onStart();
		Achievements achievements = Achievements.getInstance();

		for (int i = 0; i < 6; i++)
		{
			ShortText string = NumericFormatter.createFormatted(achievements.getProgress((byte)i), (byte)5);
			sensors[i].setText(string);
		}

		for (int i = 0; i < 5; i++)
		{
			boolean state = achievements.isBonusUnlocked((byte)i);
			SliderControl gauge = gauges[i];
			// Frame 1 marks an unlocked bonus and frame 0 a locked one.
			gauge.setFrame(state ? 1 : 0);
		}
	}


	public final boolean isSupported(int index)
	{
		if (super.isSupported(index))
		{
			return true;
		}
		return false;
	}


	public final int getLevel()
	{
		return ((Menu)panel).selectedIndex;
	}


	/**
	 * Selecting with the flag set, then refreshing, lets a saved level from getLevel be shown
	 * again.
	 */
	public final void setLevel(int value)
	{
		((Menu)panel).selectIndex(value, true);
		refreshSelection();
	}
}
