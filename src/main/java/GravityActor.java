/**
 * A timed stage that acquires tile-cache slot 98307 on create. On each step it binds playfield,
 * menu, panel and stage to entries 1 to 4 of that slot's stream. Pausing sets the left soft key to
 * mode 0, -10 before the base pause runs, and every frame runs that pause before the base frame.
 */
public final class GravityActor extends TimedStage
{
    public final void onPause()
    {
        leftSoftKey.setMode(0, -10);
        super.onPause();
    }

    public final void onCreate()
    {
        super.onCreate();
        resources = TileCache.acquireSlot(98307);
    }

    public GravityActor(Panel panel, AnimationSlot first, AnimationSlot second)
    {
        super(panel, first, second);
        nextTimer = 0;
    }

    public final void onStep()
    {
        super.onStep();
        StreamReader source = resources.source;
        playfield = ResourceAccess.getDisplayGroup(source, 1);
        menu = ResourceAccess.getMenu(source, 2);
        panel = ResourceAccess.getScrollLayer(source, 3);
        stage = ResourceAccess.getDisplayGroup(source, 4);
    }

    public final void onFrame()
    {
        onPause();
        super.onFrame();
    }
}
