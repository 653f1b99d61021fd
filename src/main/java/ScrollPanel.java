/**
 * Scroll bar for a ScrollLayer, made of two NineSliceFrames: a track and a thumb. loadResources
 * must take the sprite slot before setup. setup reads the bar's display group from that slot,
 * creates both frames from the group's first child, parents them and binds the bar to the layer.
 * Binding sizes the track from the layer target, then sizes and places the thumb; handleEvent
 * repeats those two steps on event -111. release unwinds the frames, the parenting and the sprite
 * slot.
 */
public final class ScrollPanel extends DisplayGroup {
    public ObjectHandle sprite;
    public DisplayGroup child;
    public ScrollLayer owner;
    public NineSliceFrame track;
    public NineSliceFrame thumb;

    public void release() {
        // Each frame is moved back under the bar group and unlinked before its own release runs.
        if (this.track != null) {
            this.track.setParent(this.child);
            DisplayGroup frame = this.track;
            SpriteLinks.unlink(frame);
            this.track.release();
            this.track = null;
        }

        if (this.thumb != null) {
            this.thumb.setParent(this.child);
            DisplayGroup frame = this.thumb;
            SpriteLinks.unlink(frame);
            this.thumb.release();
            this.thumb = null;
        }

        this.setParent(null);
        if (this.child != null) {
            this.owner = null;
            this.child.setParent(null);
            this.child = null;
        }

        // The sprite slot is handed back only after every frame made from its data has been
        // released.
        if (this.sprite != null) {
            TileCache.releaseSlot(this.sprite);
            this.sprite = null;
        }

    }

    /**
     * Hides both parts when the layer's visible height covers its content length. Otherwise the
     * thumb height is the track height scaled in 16-bit fixed point from content length and
     * visible height. A missing owner, or any result under 8, gives a height of 8.
     */
    private void sizeThumb() {
        short ty = 0;
        short trackHeight = this.track.height;
        if (this.owner != null) {
            short contentLength = this.owner.getContentLength();
            short extent = this.owner.height;
            if (extent >= contentLength) {
                this.track.setVisible(false);
                this.thumb.setVisible(false);
            } else {
                ty = (short) FixedMath.shiftRight(16, FixedMath.fixedMultiply(trackHeight, FixedMath.fixedDivide(contentLength, FixedMath.shiftLeft(extent, 16))));
                this.track.setVisible(true);
                this.thumb.setVisible(true);
            }
        }

        short height = ty < 8 ? 8 : ty;
        this.thumb.setSize(this.thumb.width, height);
        this.thumb.childAt(0).setSize(this.thumb.width, this.thumb.height);
    }

    /**
     * Reads the thumb height, so it must run after sizeThumb. A scroll offset past content length
     * minus visible height pins the thumb to the end of the free track space. Otherwise the free
     * space is scaled by the layer's scroll ratio and shifted down 16 bits. With no owner the
     * thumb stays at 0.
     */
    private void placeThumb() {
        short thumbHeight = this.thumb.height;
        int freeSpace = this.track.height - thumbHeight;
        short barY = 0;
        if (this.owner != null) {
            if (this.owner.getScrollOffset() > this.owner.getContentLength() - this.owner.height) {
                barY = (short) freeSpace;
            } else {
                barY = (short) FixedMath.shiftRight(16, FixedMath.fixedMultiply(freeSpace, this.owner.getScrollRatio()));
            }
        }

        this.thumb.setPosition(this.thumb.x, barY);
    }

    public void bind(ScrollLayer layer) {
        DisplayGroup hub = (DisplayGroup) this.track.childAt(0);
        this.owner = layer;
        // The track's first child spans the layer target's y plus its height and starts at the
        // layer's y; the bar takes that child's size and becomes its child.
        short frameHeight = (short) (this.owner.target.height + this.owner.target.y);
        hub.setSize(hub.width, frameHeight);
        hub.setPosition(hub.x, this.owner.y);
        this.setSize(hub.width, hub.height);
        this.setParent(hub);
        Body rn = (DisplayGroup) hub.childAt(0);
        rn.setSize(rn.width, hub.height);
        rn = (DisplayGroup) this.track.childAt(0);
        rn.setSize(rn.width, hub.height);
        this.sizeThumb();
        this.placeThumb();
    }

    public boolean handleEvent(Body source, int what, int refresh) {
        if (-111 == what) {
            this.sizeThumb();
            this.placeThumb();
        }

        // Always returns false, whatever the event.
        return false;
    }

    public void setup(ScrollLayer layer, DisplayGroup parent) {
        this.child = ResourceAccess.getDisplayGroup(this.sprite.source, 0);
        // Both frames come from the same group, so its flags give them the same style.
        this.track = NineSliceFrame.create((DisplayGroup) this.child.childAt(0));
        this.track.setParent(parent);
        this.thumb = NineSliceFrame.create((DisplayGroup) this.child.childAt(0));
        this.thumb.setParent(parent);
        this.bind(layer);
    }

    public void loadResources() {
        this.sprite = TileCache.acquireSlot(491535);
    }

    /**
     * True only while a slot taken by loadResources still reports itself valid.
     */
    public boolean isVisible() {
        return this.sprite != null && this.sprite.isValid();
    }
}
