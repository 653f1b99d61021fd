public final class ScrollPanel extends DisplayGroup {
    public ObjectHandle sprite;
    public DisplayGroup child;
    public ScrollLayer owner;
    public NineSliceFrame right;
    public NineSliceFrame left;

    public void release() {
        if (this.right != null) {
            this.right.setParent(this.child);
            DisplayGroup frame = this.right;
            SpriteLinks.unlink(frame);
            this.right.release();
            this.right = null;
        }

        if (this.left != null) {
            this.left.setParent(this.child);
            DisplayGroup frame = this.left;
            SpriteLinks.unlink(frame);
            this.left.release();
            this.left = null;
        }

        this.setParent(null);
        if (this.child != null) {
            this.owner = null;
            this.child.setParent(null);
            this.child = null;
        }

        if (this.sprite != null) {
            TileCache.releaseSlot(this.sprite);
            this.sprite = null;
        }

    }

    private void layoutButtons() {
        short ty = 0;
        short bounds = this.right.height;
        if (this.owner != null) {
            short targetPosition = this.owner.getContentLength();
            short extent = this.owner.height;
            if (extent >= targetPosition) {
                this.right.setVisible(false);
                this.left.setVisible(false);
            } else {
                ty = (short) FixedMath.shiftRight(16, FixedMath.fixedMultiply(bounds, FixedMath.fixedDivide(targetPosition, FixedMath.shiftLeft(extent, 16))));
                this.right.setVisible(true);
                this.left.setVisible(true);
            }
        }

        Body body = this.left;
        short x = this.left.width;
        short height = ty < 8 ? 8 : ty;
        body.setSize(x, height);
        this.left.childAt(0).setSize(this.left.width, this.left.height);
    }

    private void placeSlider() {
        short bounds = this.left.height;
        int freeSpace = this.right.height - bounds;
        short barY = 0;
        if (this.owner != null) {
            if (this.owner.getScrollOffset() > this.owner.getContentLength() - this.owner.height) {
                barY = (short) freeSpace;
            } else {
                barY = (short) FixedMath.shiftRight(16, FixedMath.fixedMultiply(freeSpace, this.owner.getScrollRatio()));
            }
        }

        this.left.setPosition(this.left.x, barY);
    }

    public void bind(ScrollLayer lew) {
        DisplayGroup hub = (DisplayGroup) this.right.childAt(0);
        this.owner = lew;
        short frameHeight = (short) (this.owner.target.height + this.owner.target.y);
        hub.setSize(hub.width, frameHeight);
        hub.setPosition(hub.x, this.owner.y);
        this.setSize(hub.width, hub.height);
        this.setParent(hub);
        Body rn = (DisplayGroup) hub.childAt(0);
        rn.setSize(rn.width, hub.height);
        rn = (DisplayGroup) this.right.childAt(0);
        rn.setSize(rn.width, hub.height);
        this.layoutButtons();
        this.placeSlider();
    }

    public boolean handleEvent(Body source, int what, int refresh) {
        if (-111 == what) {
            this.layoutButtons();
            this.placeSlider();
        }

        return false;
    }

    public void setup(ScrollLayer lew, DisplayGroup parent) {
        this.child = ResourceAccess.getDisplayGroup(this.sprite.source, 0);
        this.right = NineSliceFrame.create((DisplayGroup) this.child.childAt(0));
        this.right.setParent(parent);
        this.left = NineSliceFrame.create((DisplayGroup) this.child.childAt(0));
        this.left.setParent(parent);
        this.bind(lew);
    }

    public void loadResources() {
        this.sprite = TileCache.acquireSlot(491535);
    }

    public boolean isVisible() {
        return this.sprite != null && this.sprite.isValid();
    }
}
