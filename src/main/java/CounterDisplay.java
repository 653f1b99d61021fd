/**
 * Shows the active view's score total in a label and shows an indicator only while that total is
 * below a threshold derived from the indicator's text width. loadResources must run before
 * refresh, since refresh uses both views and the threshold.
 */
public final class CounterDisplay extends ScreenBase
{

	public int digitCount;
	public MessageView valueLabel;
	public MessageView indicator;
	/**
	 * -1 means nothing has been shown yet, so the first refresh writes the label for any total
	 * other than -1.
	 */
	public int lastValue = -1;
	

	public final void loadResources()
	{
		super.loadResources();
		valueLabel = ResourceAccess.getMessageView(resources, 24);
		indicator = ResourceAccess.getMessageView(resources, 25);
		indicator.setVisible(true);
		computeDigits();
	}


	public final void refresh()
	{
		super.refresh();
		int value = activeView.scoreCounter.total;

		if (value != lastValue)
		{
			lastValue = value;
			ShortText string = new ShortText(value);
			valueLabel.setText(string);
			// With digitCount 1000, the indicator stays visible for totals 0 to 999 and hides from
			// 1000.
			boolean visible = value < digitCount;
			indicator.setVisible(visible);
		}
	}


	public final void onEvent(int dismissed, int b)
	{
		refresh();
	}


	// power of ten for the number of six-pixel slots left beside the indicator, capped
	private void computeDigits()
	{
		// An indicator width of 97 gives (121-97)/6 = 4 slots, so digits is 10000; a width of 25
		// gives 16 slots, but the cap stops at 10,000,000.
		int available = (121 - indicator.getTextWidth()) / 6;
		int digits = 1;

		for (int i = 0; i < available; ++i)
		{
			if (digits >= 9999999)
			{
				break;
			}
			digits *= 10;
		}

		digitCount = digits;
	}

	
	public final void reset()
	{
		// Clearing the cache makes refresh rewrite the label even when the total has not changed.
		lastValue = -1;
		refresh();
	}

}
