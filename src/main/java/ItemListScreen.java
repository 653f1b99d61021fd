/**
 * Keeps a Menu's selection across dispose and rebind. dispose saves items.selectedIndex,
 * bindHandle fetches the menu as resource value -1, and refresh restores focus and selection.
 */
public class ItemListScreen extends OverlayScreen
{
	public int selectedIndex;
	public Menu items;

	public void setItemsEnabled(boolean enabled)
	{
		for(int n = 0; n < this.items.itemCount(); n++)
		{
			(this.items.itemAt(n)).setEnabled(enabled);
		}
		// After re-enabling, the selected item is set again at its own index so the menu reapplies
		// it.
		if(enabled)
		{
			int selected = this.items.selectedIndex;
			FocusWidget item = this.items.itemAt(selected);
			this.items.setItem(selected, item);
		}
	}

	public ItemListScreen(int xOffset, int yOffset)
	{
		super(xOffset, yOffset);
	}

	public void refresh()
	{
		super.refresh();
		this.items.itemAt(this.selectedIndex).requestFocus();
		this.items.selectIndex(this.selectedIndex, true);
	}

	public void bindHandle()
	{
		super.bindHandle();
		this.items = Menu.asMenu(this.resource.getValue(-1));
	}

	public void dispose()
	{
		if(this.items != null)
		{
			this.selectedIndex = this.items.selectedIndex;
			this.items = null;
		}
		super.dispose();
	}
}
