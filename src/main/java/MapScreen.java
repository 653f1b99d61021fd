/**
 * Shows the unlock hint text for one map inside a scrolling panel. onCreate acquires the screen's
 * resource slot, onStep reads the playfield, message view, scroll layer and stage from that slot's
 * stream by index, and onStart fills the message view and sizes it to its text. onStep reads the
 * slot onCreate stored and onStart uses the views onStep bound, so the three must run in that
 * order.
 */
public final class MapScreen extends GameScene {
    public int mapId;
    public MessageView mapView;

    public final void onStart() {
        super.onStart();
        ShortText focusWidget = new ShortText();
        focusWidget.appendAll(TextUtil.unlockHintText(this.mapId));
        this.mapView.setText(focusWidget);
        short oy = this.mapView.width;
        // The height fits the wrapped text exactly; for example, 4 lines at 15 px give 60. The
        // width is kept.
        short height = (short)(this.mapView.lineCount * this.mapView.getLineHeight());
        this.mapView.setSize(oy, height);
        // The scroll layer's target is resized and realigned only after the message view has its
        // new height.
        this.panel.target.setSize(this.panel.width, this.panel.height);
        this.panel.alignTarget();
        this.leftSoftKey.setMode(7, 0);
        this.rightSoftKey.setMode(1, 4);
    }

    public final void onCreate() {
        super.onCreate();
        this.resources = TileCache.acquireSlot(1671219);
    }

    public final void onStep() {
        super.onStep();
        StreamReader ri = this.resources.source;
        this.playfield = ResourceAccess.getDisplayGroup(ri, 1);
        this.mapView = ResourceAccess.getMessageView(ri, 3);
        ResourceAccess.getSliderControl(ri, 4);
        this.panel = ResourceAccess.getScrollLayer(ri, 2);
        this.stage = ResourceAccess.getDisplayGroup(ri, 5);
    }

    public MapScreen(Panel host, int mapId, AnimationSlot leftSoftKey, AnimationSlot rightSoftKey) {
        super(host, leftSoftKey, rightSoftKey);
        this.mapId = mapId;
    }
}
