public final class GravityActor extends TimedStage
{
    public final void onPause()
    {
        body.shift(0, -10);
        super.onPause();
    }

    public final void onCreate()
    {
        super.onCreate();
        handle = TileCache.acquireSlot(98307);
    }

    public GravityActor(Panel panel, AnimationSlot first, AnimationSlot second)
    {
        super(panel, first, second);
        ticks = 0;
    }

    public final void onStep()
    {
        super.onStep();
        StreamReader source = handle.source;
        primaryNode = ResourceAccess.getNode(source, 1);
        menu = ResourceAccess.getItemMenu(source, 2);
        scroll = ResourceAccess.getScroller(source, 3);
        secondaryNode = ResourceAccess.getNode(source, 4);
    }

    public final void updateFrame()
    {
        onPause();
        super.updateFrame();
    }
}
