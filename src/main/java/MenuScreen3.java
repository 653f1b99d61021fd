/**
 * A game scene bound to resource slot 163845. onCreate acquires the slot, onStep pulls the
 * playfield, panel and stage from its source, and each frame lays out text from
 * TextUtil.loadText(2, 163845) into the panel.
 */
public final class MenuScreen3 extends GameScene
{
	public MenuScreen3(Panel panel, AnimationSlot animationSlot, AnimationSlot secondAnimationSlot)
	{
		super(panel, animationSlot, secondAnimationSlot);
		this.nextTimer = 6000;
	}

	public final void onFrame()
	{
		// onPause runs every frame, so the left soft key mode is reapplied before the layout.
		onPause();
		ShortText text = new ShortText(TextUtil.loadText(2, 163845));
		LayoutHelper.layoutRow(this.panel, text);
		super.onFrame();
	}

	public final void finishRound()
	{
		// The panel is aligned before the base class finishes the round.
		this.panel.alignTarget();
		super.finishRound();
	}

	public final void onPause()
	{
		this.leftSoftKey.setMode(0, 4);
		super.onPause();
	}

	public final void onCreate()
	{
		super.onCreate();
		this.resources =  TileCache.acquireSlot(163845);
	}

	public final void onStep()
	{
		super.onStep();
		StreamReader resource = this.resources.source;
		this.playfield = ResourceAccess.getDisplayGroup(resource, 1);
		ResourceAccess.getMessageView(resource, 0);
		this.panel = ResourceAccess.getScrollLayer(resource, 4);
		this.stage = ResourceAccess.getDisplayGroup(resource, 5);
	}

}
