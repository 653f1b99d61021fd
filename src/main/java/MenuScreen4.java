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
		ShortText dt = new ShortText();
		GameField eg = EngineFactory.currentEngine();
		dt.appendAll(eg.createScoreLabel());
		ScrollLayer l = this.panel;
		ShortText ds = dt;
		LayoutHelper.layoutRow(l, ds);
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
		ScrollLayer l = this.panel;
		l.invalidate();
	}

	public MenuScreen4(Panel p, AnimationSlot slot1, AnimationSlot slot2) 
	{
		super(p, slot1, slot2);
		this.nextTimer = 0;
	}

}
