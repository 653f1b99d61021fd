public final class ResultScreen extends GameScene {
    public int level;
    public MessageView headerLabel;
    public MessageView valueLabel;
    public MessageView subtitleLabel;
    public MessageView titleLabel;
    public DisplayGroup listBox;

    private boolean isOverflowing() {
        if (this.listBox.contentHeight() + 1 > this.panel.height) {
            return true;
        }
        return false;
    }

    private void layoutTop() {
        this.listBox.setSize(this.listBox.left, (short) (8 + this.titleLabel.height));
        this.panel.setSize(this.panel.left, (short) 47);
        this.panel.setExtent(this.panel.top, (short) 208);
        this.panel.content.setExtent(this.panel.top, (short) 208);
    }

    private void layoutBottom() {
        this.listBox.setSize(this.listBox.left, this.titleLabel.height);
        this.panel.setSize(this.panel.left, (short) 39);
        this.panel.setExtent(this.panel.top, (short) 224);
        this.panel.content.setExtent(this.panel.top, (short) 224);
    }

    public final void onStep() {
        super.onStep();
        StreamReader data = this.resources.source;
        this.playfield = ResourceAccess.getFnData(data, 1);
        this.headerLabel = ResourceAccess.getGr(data, 0);
        this.panel = ResourceAccess.getEw(data, 3);
        this.stage = ResourceAccess.getFnData(data, 4);
        this.valueLabel = ResourceAccess.getGr(data, 5);
        this.subtitleLabel = ResourceAccess.getGr(data, 6);
        this.listBox = ResourceAccess.getFnData(data, 7);
        this.titleLabel = ResourceAccess.getGr(data, 2);
    }

    public final void populate() {
        super.populate();
        ShortText header = new ShortText("_");
        header.setFromInt(TextUtil.iconFor(this.level));
        this.headerLabel.setText(header);
        int level2 = this.level;
        this.titleLabel.setText(new ShortText(TextUtil.textById((level2 * 4) + 57)));
        MessageView titleLabel2 = this.titleLabel;
        MessageView messageView = this.titleLabel;
        titleLabel2.setSize(messageView.left, (short) 0);
        short backWidth = this.valueLabel.frame.height;
        short width = this.valueLabel.getLength();
        int level3 = this.level;
        this.valueLabel.setText(TextUtil.formatMillis(AppContext.instance().getRenderer().getIndexed(level3, (byte) 1)));
        this.valueLabel.setExtent(this.valueLabel.top, (short) width);
        this.valueLabel.setSize(this.valueLabel.left, (short) ((backWidth - width) / 2));
        int level4 = this.level;
        this.subtitleLabel.setText(new ShortText(AppContext.instance().getRenderer().getIndexed(level4, (byte) 0)));
        this.subtitleLabel.setExtent(this.subtitleLabel.top, (short) width);
        this.subtitleLabel.setSize(this.subtitleLabel.left, (short) ((backWidth - width) / 2));
        layoutTop();
        if (isOverflowing()) {
            layoutBottom();
        }
        this.firstBox.setPosition(3, 34);
        this.secondBox.setPosition(1, 4);
    }

    public ResultScreen(Panel panel2, int level2, AnimationSlot box, AnimationSlot box2) {
        super(panel2, box, box2);
        this.level = level2;
    }

    public final void onCreate() {
        super.onCreate();
        this.resources = TileCache.acquireSlot(1605681);
    }
}
