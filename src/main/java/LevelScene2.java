public final class LevelScene2 extends TimedStage {
    public final void onCreate() {
        super.onCreate();
        resources = TileCache.acquireSlot(65538);
    }

    public LevelScene2(Panel host, AnimationSlot dataHandlerA, AnimationSlot dataHandlerB) {
        super(host, dataHandlerA, dataHandlerB);
        nextTimer = 0;
    }

    public final void onStep() {
        super.onStep();

        StreamReader localResource = resources.source;

        bonusGroup = ResourceAccess.getDisplayGroup(localResource, 1);
        frozenMenuWidget = ResourceAccess.getMenu(localResource, 2);
        hammerArea = ResourceAccess.getScrollLayer(localResource, 3);
        particles = ResourceAccess.getDisplayGroup(localResource, 4);
        Body mBoxB = ResourceAccess.getMessageView(localResource, 5);
        Body staticBoxA = frozenMenuWidget.cursor;

        staticBoxA.setPosition(frozenMenuWidget.cursorStart,
                               (short) (mBoxB.top + mBoxB.span));
        short others = hammerArea.target.span;

        if (staticBoxA.top < others && staticBoxA.getBottom() > others) {
            staticBoxA.setPosition(staticBoxA.homeX,
                                   hammerArea.target.span);
        }
    }

    public final void updateFrame() {
        firstBox.setOffset(0, -10);
        if (host.pageId == 14) {
            secondBox.setOffset(1, 4);
        }
        super.updateFrame();
    }
}
