public final class ScrollPanel extends DisplayGroup {
    public ObjectHandle sprite;
    public DisplayGroup child;
    public ScrollLayer owner;
    public NineSliceFrame right;
    public NineSliceFrame left;

    public void release() {
        if (this.right != null) {
            this.right.linkTo(this.child);
            DisplayGroup frame = this.right;
            SpriteLinks.unlink(frame);
            this.right.release();
            this.right = null;
        }

        if (this.left != null) {
            this.left.linkTo(this.child);
            DisplayGroup frame = this.left;
            SpriteLinks.unlink(frame);
            this.left.release();
            this.left = null;
        }

        this.linkTo((DisplayGroup) null);
        if (this.child != null) {
            this.owner = null;
            this.child.linkTo((DisplayGroup) null);
            this.child = null;
        }

        if (this.sprite != null) {
            TileCache.releaseSlot(this.sprite);
            this.sprite = null;
        }

    }

    private void layoutButtons() {
        short ty = 0;
        short bounds = this.right.boundsHeight;
        if (this.owner != null) {
            short targetPosition = this.owner.getTargetPosition();
            short extent = this.owner.extent;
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
        short x = this.left.boundsWidth;
        short height = ty < 8 ? 8 : ty;
        body.setPosition(x, height);
        this.left.childAt(0).addLast(this.left.getBody());
    }

    private void placeSlider() {
        short bounds = this.left.boundsHeight;
        int freeSpace = this.right.boundsHeight - bounds;
        short barY = 0;
        if (this.owner != null) {
            if (this.owner.getPosition() > this.owner.getTargetPosition() - this.owner.extent) {
                barY = (short) freeSpace;
            } else {
                barY = (short) FixedMath.shiftRight(16, FixedMath.fixedMultiply(freeSpace, this.owner.computeScrollDelta()));
            }
        }

        this.left.moveTo(this.left.originX, barY);
    }

    public void bind(ScrollLayer lew) {
        DisplayGroup hub = this.right.content;
        this.owner = lew;
        short frameHeight = (short) (this.owner.target.boundsHeight + this.owner.target.originY);
        hub.setPosition(hub.boundsWidth, frameHeight);
        hub.moveTo(hub.originX, this.owner.originY);
        this.addLast(hub.getBody());
        this.linkTo(hub);
        Body rn = (DisplayGroup) hub.childAt(0);
        rn.setPosition(rn.boundsWidth, hub.boundsHeight);
        rn = (DisplayGroup) this.right.childAt(0);
        rn.setPosition(rn.boundsWidth, hub.boundsHeight);
        this.layoutButtons();
        this.placeSlider();
    }

    public boolean onMessage(Body source, int what, int refresh) {
        if (-111 == what) {
            this.layoutButtons();
            this.placeSlider();
        }

        return false;
    }

    public void setup(ScrollLayer lew, DisplayGroup parent) {
        this.child = ResourceAccess.getFnData(this.sprite.source, 0);
        this.right = NineSliceFrame.create((DisplayGroup) this.child.childAt(0));
        this.right.linkTo(parent);
        this.left = NineSliceFrame.create((DisplayGroup) this.child.childAt(0));
        this.left.linkTo(parent);
        this.bind(lew);
    }

    public void loadResources() {
        this.sprite = TileCache.acquireSlot(491535);
    }

    public boolean isVisible() {
        return this.sprite != null && this.sprite.isReady();
    }
}
