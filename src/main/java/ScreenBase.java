/**
 * Base screen part with hook methods for subclasses. loadResources reads a resource cell, and
 * release calls the unload hook, then detaches the listener group and drops the label.
 */
public class ScreenBase extends Subscriber
{


	public StreamReader resources;

	public MessageView label;

	public GameField activeView;

	public DisplayGroup listener;


	public void loadResources()
	{
		resources = TileCache.readCell(1507374);
	}


	public void refresh()
	{}


	public void onAttach(GameScreen screen)
	{}


	public final void setVisible(boolean bool)
	{
		// listener must be set before this is called.
		listener.setVisible(bool);
	}


	public void unload()
	{}


	public final void release()
	{
		unload();
		detachListener();
		label = null;
	}


	public final void detachListener()
	{
		if (listener != null)
		{
			listener.setParent((DisplayGroup)null);
		}
	}
}
