/**
 * Scene that takes resource slot 327690 in onCreate. On each onStep it reads the playfield, panel,
 * stage and a text from that slot by index and lays the text out in the panel, so onStep needs
 * onCreate to have run first.
 */
public final class LevelScreen2 extends GameScene {

    public void onCreate() {
        super.onCreate();
        this.resources = TileCache.acquireSlot(327690);
    }

    public void finishRound() {
        this.panel.alignTarget();
        super.finishRound();
    }

    public void onStep() {
        super.onStep();
        StreamReader src = this.resources.source;
        this.playfield = ResourceAccess.getDisplayGroup(src, 1);
        this.panel = ResourceAccess.getScrollLayer(src, 3);
        this.stage = ResourceAccess.getDisplayGroup(src, 4);
        ShortText text = ResourceAccess.getShortText(src, 2);
        LayoutHelper.layoutColumn(this.panel, text);
    }

    public void onFrame() {
        // The soft-key setup in onPause runs before the base frame work on every frame.
        this.onPause();
        super.onFrame();
    }

    public void onPause() {
        this.leftSoftKey.setMode(0, 4);
        super.onPause();
    }

    public LevelScreen2(Panel panel, AnimationSlot slot1, AnimationSlot slot2) {
        super(panel, slot1, slot2);
    }
}
