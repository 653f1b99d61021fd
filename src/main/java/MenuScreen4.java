/**
 * Game scene that acquires resource slot 229383 in onCreate; onStep then reads the playfield,
 * panel and stage from that slot's stream, so it must run after onCreate. Each frame, the text
 * from the current engine's createScoreLabel is laid out into the panel, and onPause sets the left
 * soft key mode before the superclass frame runs.
 */
public final class MenuScreen4 extends GameScene
{
	@Override
	public final void onCreate()
	{
		super.onCreate();
		this.resources = TileCache.acquireSlot(229383);
	}
	@Override
	public final void onFrame()
	{
		ShortText text = new ShortText();
		text.appendAll(EngineFactory.currentEngine().createScoreLabel());
		LayoutHelper.layoutRow(this.panel, text);
		onPause();
		super.onFrame();
	}
	@Override
	public final void onStep()
	{
		super.onStep();
		StreamReader reader = this.resources.source;
		this.playfield = ResourceAccess.getDisplayGroup(reader, 1);
		ResourceAccess.getMessageView(reader, 0);
		this.panel = ResourceAccess.getScrollLayer(reader, 3);
		this.stage = ResourceAccess.getDisplayGroup(reader, 4);
		ResourceAccess.getMessageView(reader, 2);
	}
	@Override
	public final void onPause()
	{
		this.leftSoftKey.setMode(0, 4);
		super.onPause();
	}
	public final void flushPanel()
	{
		this.panel.invalidate();
	}

	public MenuScreen4(Panel p, AnimationSlot slot1, AnimationSlot slot2) 
	{
		super(p, slot1, slot2);
		this.nextTimer = 0;
	}

}
