public final class MapScreen extends GameScene {
    public int mapId;
    public MessageView mapView;

    public final void onEnter() {
        super.onEnter();
        ShortText focusWidget = new ShortText();
        focusWidget.appendAll(TextUtil.textAt36(this.mapId));
        this.mapView.setText(focusWidget);
        short oy = this.mapView.width;
        short height = (short)(this.mapView.lineCount * this.mapView.getLength());
        this.mapView.setSize(oy, height);
        this.panel.frame.setSize(this.panel.width, this.panel.height);
        this.panel.refresh();
        Event.fire(7, 0);
        EffectPlayer.play(1, 4);
    }

    public final void onCreate() {
        super.onCreate();
        this.resources = TileCache.acquireSlot(1671219);
    }

    public final void onStep() {
        super.onStep();
        DataBlock ri = this.resources.data;
        this.playfield = ResourceAccess.getNode(ri, 1);
        this.mapView = ResourceAccess.getMessageView(ri, 3);
        ResourceAccess.getSlider(ri, 4);
        this.panel = ResourceAccess.getPanel(ri, 2);
        this.stage = ResourceAccess.getNode(ri, 5);
    }

    public MapScreen(Panel host, int mapId, AnimationSlot enterSlot, AnimationSlot exitSlot) {
        super(host, enterSlot, exitSlot);
        this.mapId = mapId;
    }
}
