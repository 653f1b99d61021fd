public final class LevelScreen2 extends GameScene {

    public void onCreate() {
        super.onCreate();
        this.resources = TileCache.acquireSlot(327690);
    }

    public void finishRound() {
        this.panel.onUpdate();
        super.finishRound();
    }

    public void onStep() {
        super.onStep();
        StreamReader src = this.resources.source;
        this.playfield = ResourceAccess.getFnData(src, 1);
        this.panel = ResourceAccess.getEw(src, 3);
        this.stage = ResourceAccess.getFnData(src, 4);
        ShortText text = ResourceAccess.getFt(src, 2);
        LayoutHelper.layoutColumn(this.panel, text);
    }

    public void updateFrame() {
        this.onPause();
        super.updateFrame();
    }

    public void onPause() {
        this.firstBox.onEvent(0, 4);
        super.onPause();
    }

    public LevelScreen2(Panel panel, AnimationSlot slot1, AnimationSlot slot2) {
        super(panel, slot1, slot2);
    }
}
