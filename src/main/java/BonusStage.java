/**
 * Timed menu stage built from resource slot 131076: onCreate acquires the slot, onStep binds the
 * playfield, menu, scroll panel and stage group from its stream, and onStart moves the menu under
 * the panel's first line.
 */
public final class BonusStage extends TimedStage {
    public final void onStart() {
        super.onStart();
        MessageView line = (MessageView) panel.getItem(0);
        // The menu keeps its x and takes the height of panel item 0 as its y, so panel and menu
        // must already be bound, as onStep does.
        this.menu.setPosition(this.menu.x, line.height);
    }

    public final void onCreate() {
        super.onCreate();
        this.resources = TileCache.acquireSlot(131076);
    }

    public final void onStep() {
        super.onStep();
        StreamReader stream = this.resources.source;
        this.playfield = ResourceAccess.getDisplayGroup(stream, 1);
        this.menu = ResourceAccess.getMenu(stream, 2);
        this.panel = ResourceAccess.getScrollLayer(stream, 3);
        this.stage = ResourceAccess.getDisplayGroup(stream, 4);
    }

    public final void onFrame() {
        this.leftSoftKey.setMode(0, -10);
        super.onFrame();
    }

    public BonusStage(Panel menuHost, AnimationSlot leftSoftKey, AnimationSlot rightSoftKey) {
        super(menuHost, leftSoftKey, rightSoftKey);
        this.nextTimer = 0;
    }
}
