/**
 * Game field variant with a toggle sprite and a collapsed flag that flips on each applyGhostLink.
 * The flag chooses between two wall and spawn-column layouts, while the mode id and bonus values
 * stay fixed. setScreen attaches the sprite and shutdown detaches it.
 */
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


	public final void shutdown()
	{
		if (toggleButton != null)
		{
			toggleButton.setParent((DisplayGroup)null);
			toggleButton = null;
		}
		super.shutdown();
	}


	public final void setScreen(GameScreen screen)
	{
		super.setScreen(screen);

		// The sprite comes from the snapshot the base setScreen has prepared.
		toggleButton = ResourceAccess.getColorSprite(snapshot.source, 15);
		pieceManager.assignSlot(toggleButton, (byte)7);
	}


	public final int getRightWall()
	{
		// When collapsed, the walls are -1 and 5 with spawn column 2; otherwise they are 4 and 10
		// with spawn column 7.
		if (collapsed)
		{
			return 5;
		}
		return 10;
	}


	public final int getLeftWall()
	{
		if (collapsed)
		{
			return -1;
		}
		return 4;
	}


	public final int getBonusB()
	{
		return 89;
	}


	public final int getSpawnColumn()
	{
		if (collapsed)
		{
			return 2;
		}
		return 7;
	}


	public final int getBonusC()
	{
		return 91;
	}


	public final int getModeId()
	{
		return 8;
	}


	public final int getBonusA()
	{
		return 88;
	}


	public final void onInit()
	{
		super.onInit();
		selectSpeed(1);
	}


	public ToggleMenu(ValueSlots slots)
	{
		super(slots);
		snapshotId = 851994;
	}
}
