/**
 * Shows a menu from its resource slot. onStep binds the playfield, the stage and the menu, which
 * also becomes the panel. onFrame sets the soft keys and applies the menu at 0,0, and onDestroy
 * clears it.
 */
public final class ListScreen extends GameScene {
    public Menu list;

    public ListScreen(Panel parent, AnimationSlot leftSoftKey, AnimationSlot rightSoftKey) {
        super(parent, leftSoftKey, rightSoftKey);
    }

    public final void onCreate() {
        super.onCreate();
        this.resources = TileCache.acquireSlot(1409067);
    }

    public final void onStep() {
        StreamReader resource = this.resources.source;
        this.playfield = ResourceAccess.getDisplayGroup(resource, 1);
        this.list = ResourceAccess.getMenu(resource, 2);
        this.panel = this.list;
        this.stage = ResourceAccess.getDisplayGroup(resource, 3);
    }

    public final void onFrame() {
        this.leftSoftKey.setMode(0, -10);
        this.rightSoftKey.setMode(1, 7);
        ScreenHelper.applyAt(this.list, 0, 0);
        super.onFrame();
    }

    public final void onDestroy() {
        if (this.list != null) {
            ScreenHelper.clear(this.list);
            this.list = null;
        }
        super.onDestroy();
    }

    public final void onTick() {
        this.list.moveToItem(0, true);
    }
}
