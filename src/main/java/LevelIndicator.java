/**
 * Shows the rate for activeView.progress as whole hundreds and redraws only when that value
 * changes. lastLevel starts at -2 so the first refresh always draws.
 */
public final class LevelIndicator extends ScreenBase
{
	public int lastLevel = -2;
	public MessageView display;

	public final void refresh()
	{
		super.refresh();
		int level = activeView.stats.computeRateFor(activeView.progress);
		int tens = level/100;
		if(tens != this.lastLevel)
		{
			// A rate of -1 gives tens 0 and is shown as 0. A rate of 1234 gives tens 12, and
			// format mode 3 shows 12.
			if(level == -1)
			{
				level = 0;
			}
			this.display.setText(NumericFormatter.createFormatted(level, (byte)3));
			this.lastLevel = tens;
		}
	}

	public final void onEvent(int event, int state)
	{
		refresh();
	}

	public final void loadResources()
	{
		super.loadResources();
		this.display = ResourceAccess.getMessageView(this.resources, 32);
	}

	public final void resetLevel()
	{
		this.lastLevel = -2;
		refresh();
	}
}
