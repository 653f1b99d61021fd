public final class ToggleMenu extends GameField
{


	public ColorSprite toggleButton;
	public boolean collapsed;


	public final void applyGhostLink()
	{
		super.applyGhostLink();
		boolean newState = !collapsed;
		collapsed = newState;
	}


	public final boolean isSoftLocked()
	{
		return true;
	}


	public final void endGame()
	{
		if (toggleButton != null)
		{
			toggleButton.setParent((Element)null);
			toggleButton = null;
		}
		super.endGame();
	}


	public final void bindScreen(GameScreen screen)
	{
		super.bindScreen(screen);

		toggleButton = Widgets.getColorSprite(assets.stream, 15);
		pieceManager.register(toggleButton, (byte)7);
	}


	public final int getBoardWidth()
	{
		if (collapsed)
		{
			return 5;
		}
		return 10;
	}


	public final int getInvalidIndex()
	{
		if (collapsed)
		{
			return -1;
		}
		return 4;
	}


	public final int getPanelHeight()
	{
		return 89;
	}


	public final int getPreviewCount()
	{
		if (collapsed)
		{
			return 2;
		}
		return 7;
	}


	public final int getFooterHeight()
	{
		return 91;
	}


	public final int getRowWidth()
	{
		return 8;
	}


	public final int getSpacing()
	{
		return 88;
	}


	public final void onInit()
	{
		super.onInit();
		applyDelay(1);
	}


	public ToggleMenu(ValueSlots slots)
	{
		super(slots);
		snapshotId = 851994;
	}
}
