/**
 * TimedStage that acquires cache cell 65538 on creation and keeps the handle in resources. On each
 * step it reads five parts from that cell's stream by index and lays out the menu directly below
 * the message view. Each frame sets the soft-key modes before the parent frame runs, and sets the
 * right key's mode only on page 14.
 */
public final class LevelScene2 extends TimedStage {
    public final void onCreate() {
        super.onCreate();
        resources = TileCache.acquireSlot(65538);
    }

    public LevelScene2(Panel host, AnimationSlot leftSoftKey, AnimationSlot rightSoftKey) {
        super(host, leftSoftKey, rightSoftKey);
        nextTimer = 0;
    }

    public final void onStep() {
        super.onStep();

        StreamReader localResource = resources.source;

        playfield = ResourceAccess.getDisplayGroup(localResource, 1);
        menu = ResourceAccess.getMenu(localResource, 2);
        panel = ResourceAccess.getScrollLayer(localResource, 3);
        stage = ResourceAccess.getDisplayGroup(localResource, 4);
        Body mBoxB = ResourceAccess.getMessageView(localResource, 5);
        Body staticBoxA = menu;

        staticBoxA.setPosition(menu.x,
                               (short) (mBoxB.y + mBoxB.height));
        short others = panel.target.height;

        // If the menu now straddles the scroll layer's target height, its top moves down to that
        // height. Example: menu y 40 and height 30 with target height 50 gives 40 < 50 and 70 >
        // 50, so y becomes 50.
        if (staticBoxA.y < others && staticBoxA.y + staticBoxA.height > others) {
            staticBoxA.setPosition(staticBoxA.x,
                                   panel.target.height);
        }
    }

    public final void onFrame() {
        leftSoftKey.setMode(0, -10);
        if (host.pageId == 14) {
            rightSoftKey.setMode(1, 4);
        }
        super.onFrame();
    }
}
