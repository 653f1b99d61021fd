/**
 * Draws a resizable frame by splitting a renderer's cells into fixed corners and stretched or
 * tiled edges. create picks a style from the anchor group's flags, builds the frame with the
 * matching renderer and cell slots, and links it to that group. paint clips against the region and
 * dispatches on style. Styles 0 to 2 draw a single three-part strip. The composite styles draw a
 * border and leave left, top, drawWidth and drawHeight set to the inner area for a further border,
 * overlay or tail pass. layout shrinks the owner scroll layer to its content and resizes the frame
 * to match; release restores the saved sizes.
 */
public final class NineSliceFrame extends DisplayGroup {
    /**
     * Three values handed to forwardSpan when style 4 draws its inner border.
     */
    public short[] widths;
    /**
     * Image tiled above the tail in style 7; its height is also the step used by snapToGrid.
     */
    public Drawable rightSide;
    /**
     * Owner scroll layer height saved by layout and written back by release.
     */
    public short frameWidth;
    public Drawable leftSide;
    public ScrollLayer owner;
    /**
     * This frame's own height saved by layout and restored by release.
     */
    public short sideX;
    public Callback renderer;
    /**
     * Cell indices for the single-strip styles. The public and drawable constructors set all three
     * to -1, while the two-slot constructor leaves extraSlot at 0.
     */
    public int slotA;
    public int slotB;
    public int extraSlot;
    public int style;
    /**
     * Rectangle the draw helpers read; paint seeds it from the frame bounds and composite styles
     * rewrite it before each strip, finishing on the inner area.
     */
    public short left;
    public short top;
    public short drawWidth;
    public short drawHeight;

    public NineSliceFrame(int modelId, Callback model) {
        this.style = modelId;
        this.renderer = model;
        this.slotA = this.slotB = this.extraSlot = -1;
    }

    private NineSliceFrame(int type, Callback q, int slot0, int slot1, int slot2) {
        this.style = type;
        this.renderer = q;
        this.slotA = slot0;
        this.slotB = slot1;
        this.extraSlot = slot2;
    }

    private NineSliceFrame(int type, Callback q, int slot, int slot2) {
        this.style = type;
        this.renderer = q;
        this.slotA = slot;
        this.slotB = slot2;
    }

    private NineSliceFrame(int type, Callback q, Drawable gm0, Drawable gm1) {
        this.style = type;
        this.renderer = q;
        this.slotB = this.slotA = this.extraSlot = -1;
        this.rightSide = gm0;
        this.leftSide = gm1;
    }

    private static NineSliceFrame createStyle2() {
        return new NineSliceFrame(2, ResourceAccess.getCallbackAt(1114146, 114), 0, 1);
    }

    private static NineSliceFrame createStyle5() {
        return new NineSliceFrame(5, ResourceAccess.getCallbackAt(1114146, 113));
    }

    private static NineSliceFrame createStyle7() {
        // The slot is held only while the callback and the two images are read, and is handed back
        // before the frame is built.
        ObjectHandle slot = TileCache.acquireSlot(1114146);
        StreamReader src = slot.source;
        Callback q = ResourceAccess.getCallback(src, 109);
        Drawable gm0 = ResourceAccess.getDrawable(src, 110);
        Drawable gm1 = ResourceAccess.getDrawable(src, 111);
        TileCache.releaseSlot(slot);
        return new NineSliceFrame(7, q, gm0, gm1);
    }

    private static NineSliceFrame createStyle0(DisplayGroup anchor) {
        Callback model;
        // Flag -13 takes callback 1 and -14 takes callback 2; both draw cells 0, 1 and 2 as a
        // vertical strip.
        if (anchor.flags == -13) {
            model = ResourceAccess.getCallbackAt(491535, 1);
        } else {
            model = ResourceAccess.getCallbackAt(491535, 2);
        }
        return new NineSliceFrame(0, model, 0, 1, 2);
    }

    public static NineSliceFrame create(DisplayGroup lfn) {
        NineSliceFrame frame;
        // The anchor's flags pick the style: -14 and -13 give style 0, -12 gives style 5, -11
        // gives style 2 and -10 gives style 7.
        switch (lfn.flags) {
            case -14:
            case -13:
                frame = createStyle0(lfn);
                break;
            case -12:
                frame = createStyle5();
                break;
            case -11:
                frame = createStyle2();
                break;
            case -10:
                frame = createStyle7();
                break;
            default:
                frame = null;
        }
        frame.attachTo(lfn);
        return frame;
    }

    public void attachTo(DisplayGroup parent) {
        SpriteLinks.relink(this, parent);
    }

    // Rounds the height up so the repeated middle section fits whole cells.
    private short snapToGrid(short targetHeight) {
        // Integer division truncates toward zero, and any remainder adds one more cell. With a
        // cell height of 10 and cellY(1)+cellY(10) = 20, a target of 47 gives 20 + 2*10 = 40; that
        // differs, so 50 is returned. A target of 40 is returned unchanged. A target of 15 gives a
        // quotient of 0, then 20, then 30.
        short cellHeight = this.rightSide.height;
        Callback model = this.renderer;
        short topHeight = model.cellY(1);
        short snapBase = (short) (topHeight + model.cellY(10));
        short snapped = (short) (snapBase + (targetHeight - snapBase) / cellHeight * cellHeight);
        return snapped != targetHeight ? (short) (snapped + cellHeight) : targetHeight;
    }

    /**
     * The frame and owner heights are saved first, so a second call before release would save
     * already-shrunk sizes. Example: owner height 200, target y 10 and content bottom 150 give
     * 160, a shrink of 40. A frame 100 high then becomes 60 high at y (100-60)/2 = 20.
     */
    public void layout(ScrollLayer lew) {
        Body parent = lew.target;
        short offsetY = parent.y;
        this.sideX = this.height;
        this.owner = lew;
        this.frameWidth = lew.height;
        short crossPos = lew.width;
        short anchorHeight = (short) (offsetY + ItemLayout.getContentBottom(lew));
        short maxWidth = (short) (this.frameWidth - anchorHeight);
        short trailingDelta = (short) (this.sideX - maxWidth);
        // Sizes change only when the shrink is positive, that is, when the content ends above the
        // owner's bottom; otherwise they are only saved.
        boolean cond = trailingDelta < this.sideX;
        if (cond) {
            if (trailingDelta > this.sideX && this.sideX > trailingDelta) {
                trailingDelta = this.sideX;
            }
            // Style 7 rounds the new height up to whole rightSide rows.
            if (this.style == 7) {
                trailingDelta = this.snapToGrid(trailingDelta);
            }
            // The target is sized to its content bottom, and the owner to that plus the target's
            // y.
            parent.setSize(crossPos, (short) (anchorHeight - offsetY));
            if (lew.flags == -17) {
                ItemLayout.alignLast(lew);
            }
            lew.setSize(crossPos, anchorHeight);
            Body body = (DisplayGroup) this.childAt(0);
            // The first child loses the same height as the owner.
            body.setSize(this.width, (short) (body.height - maxWidth));
            this.setBounds(this.x, (short) ((this.sideX - trailingDelta) / 2), this.width, trailingDelta);
        }
    }

    /**
     * The right cell keeps its own width at the right edge and the left cell fills the rest. With
     * drawWidth 100 and a right cell 12 wide, 88 is filled from left and the right cell sits at
     * left + 88.
     */
    private void drawRow(ClipRegion clip, int leftSlot, int rightSlot) {
        Callback model = this.renderer;
        int rightWidth = model.cellX(rightSlot);
        short innerWidth = (short) (this.drawWidth - rightWidth);
        short innerX = this.left;
        short rightEdge = (short) (innerX + innerWidth);
        model.drawCell(leftSlot, clip, innerX, this.top, innerWidth, this.drawHeight, true, false);
        model.drawCellAt(rightSlot, clip, rightEdge, this.top);
    }

    /**
     * Lays three cells left to right using their cellX widths. With drawWidth 100, a first cell 8
     * wide and a last cell 6 wide, the middle spans 86 from left + 8 and the last cell starts at
     * left + 94.
     */
    private void drawColumn(ClipRegion clip, int topSlot, int middleSlot, int bottomSlot) {
        Callback model = this.renderer;
        short topHeight = model.cellX(topSlot);
        int bottomHeight = topHeight + model.cellX(bottomSlot);
        short middleY = (short) (topHeight + this.left);
        short middleHeight = (short) (drawWidth - bottomHeight);
        short bottomY = (short) (middleY + middleHeight);
        model.drawCellAt(topSlot, clip, this.left, this.top);
        model.drawCell(middleSlot, clip, middleY, top, middleHeight, this.drawHeight, true, false);
        model.drawCellAt(bottomSlot, clip, bottomY, this.top);
    }

    /**
     * Stacks three cells top to bottom using cellY heights, with the middle cell filling the gap.
     * With drawHeight 50, a first cell 10 high and a last cell 8 high, the bottom cell starts at
     * top + 42 and the middle covers 32 from top + 10.
     */
    private void drawEdges(ClipRegion clip, int leftSlot, int rightSlot, int bottomSlot) {
        Callback model = this.renderer;
        short topHeight = model.cellY(leftSlot);
        short bottomHeight = model.cellY(bottomSlot);
        short repeatHeight = (short) (drawHeight - (topHeight + bottomHeight));
        short midY = (short) (this.top + topHeight);
        short bottomY = (short) (midY + repeatHeight);
        model.drawCellAt(bottomSlot, clip, left, bottomY);
        // When the end cells leave room, the first cell is drawn across drawWidth and half of
        // drawHeight instead of at its own size.
        if (topHeight + bottomHeight < drawHeight) {
            model.drawCell(leftSlot, clip, left, top, drawWidth, (short) (drawHeight / 2), false, false);
        } else {
            model.drawCellAt(leftSlot, clip, left, top);
        }
        // No middle cell is drawn when the end cells fill or overrun the height.
        if (repeatHeight > 0) {
            model.drawCell(rightSlot, clip, left, midY, drawWidth, repeatHeight, false, true);
        }
    }

    /**
     * Draws into whatever rectangle the previous pass left, which for style 4 is the inner area
     * after drawStyle3.
     */
    private void drawFrameBorder(ClipRegion canvas) {
        canvas.forwardSpan(this.left, this.top, this.drawWidth, this.drawHeight, true, ShortTriple.getX(widths), ShortTriple.getY(widths), ShortTriple.getZ(widths));
    }

    /**
     * Style 5 covers the inner area left by drawStyle3 with cell 8, passing true for both flags.
     */
    private void drawOverlay(ClipRegion clip) {
        Callback model = this.renderer;
        model.drawCell(8, clip, left, top, drawWidth, drawHeight, true, true);
    }

    /**
     * Top band: cells 0-2 across the full width, cellY(0) high. Left side: cells 3, 5 and 7 as a
     * vertical strip. Right side: cells 4, 6 and 8. Bottom band: cells 9-11, cellY(9) high. The
     * rectangle fields are rewritten before each strip because the helpers read them.
     */
    private void drawStyle6(ClipRegion clip) {
        short originalLeft = left;
        short originalTop = top;
        short originalWidth = drawWidth;
        short originalHeight = drawHeight;
        Callback model = this.renderer;
        short top0 = model.cellY(0);
        short left3 = model.cellX(3);
        short right4 = model.cellX(4);
        short bottom9 = model.cellY(9);
        short midTop = (short) (originalTop + top0);
        short centerHeight = (short) (originalHeight - top0 - bottom9);
        this.left = originalLeft;
        this.top = originalTop;
        this.drawWidth = originalWidth;
        this.drawHeight = top0;
        this.drawColumn(clip, 0, 1, 2);
        this.left = originalLeft;
        this.top = midTop;
        this.drawWidth = left3;
        this.drawHeight = centerHeight;
        this.drawEdges(clip, 3, 5, 7);
        this.left = (short) (originalLeft + originalWidth - right4);
        this.top = midTop;
        this.drawWidth = right4;
        this.drawHeight = centerHeight;
        this.drawEdges(clip, 4, 6, 8);
        this.left = originalLeft;
        this.top = (short) (originalTop + originalHeight - bottom9);
        this.drawWidth = originalWidth;
        this.drawHeight = bottom9;
        this.drawColumn(clip, 9, 10, 11);
        // Leaves the fields on the inner area for drawTail. Bounds 0,0,100,80 with a top of 10,
        // sides of 6 and a bottom of 12 give 6,10,88,58.
        this.left = (short) (originalLeft + left3);
        this.top = midTop;
        this.drawWidth = (short) (originalWidth - left3 - right4);
        this.drawHeight = (short) (originalHeight - top0 - bottom9);
    }

    /**
     * Uses the same bands as drawStyle6 but with cells 5-7 at the bottom. Each side is a single
     * cell, 3 on the left and 4 on the right, stretched down the gap between the bands.
     */
    private void drawStyle3(ClipRegion clip) {
        short originalLeft = left;
        short originalTop = top;
        short originalWidth = drawWidth;
        short originalHeight = drawHeight;
        Callback model = this.renderer;
        short topHeight = model.cellY(0);
        short leftCellWidth = model.cellX(3);
        short rightCellWidth = model.cellX(4);
        short bottomHeight = model.cellY(5);
        short centerY = (short) (originalTop + topHeight);
        short centerHeight = (short) (originalHeight - topHeight - bottomHeight);
        this.left = originalLeft;
        this.top = originalTop;
        this.drawWidth = originalWidth;
        this.drawHeight = topHeight;
        this.drawColumn(clip, 0, 1, 2);
        model.drawCell(3, clip, originalLeft, centerY, leftCellWidth, centerHeight, false, true);
        model.drawCell(4, clip, (short) (originalLeft + originalWidth - rightCellWidth), centerY, rightCellWidth, centerHeight, false, true);
        this.left = originalLeft;
        this.top = (short) (originalTop + originalHeight - bottomHeight);
        this.drawWidth = originalWidth;
        this.drawHeight = bottomHeight;
        this.drawColumn(clip, 5, 6, 7);
        // Styles 4 and 5 draw into the inner area left here.
        this.left = (short) (originalLeft + leftCellWidth);
        this.top = centerY;
        this.drawWidth = (short) (originalWidth - leftCellWidth - rightCellWidth);
        this.drawHeight = (short) (originalHeight - topHeight - bottomHeight);
    }

    /**
     * Fills the inner area from the top with rightSide tiles and anchors the leftSide image to its
     * bottom.
     */
    private void drawTail(ClipRegion clip) {
        Drawable right = this.rightSide;
        Drawable left = this.leftSide;
        short rightWidth = right.width;
        short rightHeight = right.height;
        short leftWidth = left.width;
        short leftHeight = left.height;
        short x = this.left;
        short y = this.top;
        short w = this.drawWidth;
        short fillHeight = (short) (this.drawHeight - leftHeight);
        if (fillHeight > 0) {
            clip.paintTiles(right, rightWidth, rightHeight, (short) 0, (short) 0, (short) 0, (short) 0, rightWidth, rightHeight, x, y, w, fillHeight);
        }

        short tailY = (short) (y + fillHeight);
        short skipped = 0;
        // A leftSide taller than the area has its top rows skipped so its bottom still lines up.
        // An area 20 high with an image 30 high gives a fill of -10, skips 10 rows, and draws 20
        // rows from source row 10 at y.
        if (tailY < y) {
            skipped = (short) (y - tailY);
            tailY = y;
        }
        short tailHeight = (short) (leftHeight - skipped);
        clip.paintTiles(left, leftWidth, tailHeight, (short) 0, (short) 0, (short) 0, skipped, leftWidth, tailHeight, x, tailY, w, tailHeight);
    }

    /**
     * The visible test shifts the bounds by the clip offset and intersects them with the clip
     * rectangle, but the draw helpers get the unshifted bounds. Example: with clip 0,0,240,320,
     * zero offset and a frame at x -50 with width 40, the right edge -10 falls left of 0, so
     * neither the frame nor its children are painted.
     */
    public void paint(ClipRegion clip) {
        this.left = this.x;
        this.top = this.y;
        this.drawWidth = this.width;
        this.drawHeight = this.height;
        short clipX = clip.x;
        short clipY = clip.y;
        short clipWidth = clip.width;
        short clipHeight = clip.height;
        short visibleX = (short) (this.x + clip.offsetX);
        short visibleY = (short) (this.y + clip.offsetY);
        int clipRight = clipX + clipWidth;
        int visibleRight = visibleX + this.drawWidth;
        int clipBottom = clipY + clipHeight;
        int visibleBottom = visibleY + this.drawHeight;
        if (clipX > visibleX) {
            visibleX = clipX;
        }

        if (clipY > visibleY) {
            visibleY = clipY;
        }

        if (clipRight < visibleRight) {
            visibleRight = clipRight;
        }

        if (clipBottom < visibleBottom) {
            visibleBottom = clipBottom;
        }

        // The differences are cast to short, so they wrap like the other coordinates.
        if ((short) (visibleRight - visibleX) > 0 && (short) (visibleBottom - visibleY) > 0) {
            switch (this.style) {
                case 0:
                    drawEdges(clip, slotA, slotB, extraSlot);
                    break;
                case 1:
                    drawColumn(clip, slotA, slotB, extraSlot);
                    break;
                case 2:
                    drawRow(clip, slotA, slotB);
                    break;
                case 3:
                    drawStyle3(clip);
                    break;
                case 4:
                    drawStyle3(clip);
                    drawFrameBorder(clip);
                    break;
                case 5:
                    drawStyle3(clip);
                    drawOverlay(clip);
                    break;
                case 6:
                    drawStyle6(clip);
                    break;
                case 7:
                    drawStyle6(clip);
                    drawTail(clip);
            }

            // Children are painted over the frame whenever it is visible, even for a style value
            // the switch does not name.
            super.paint(clip);
        }

    }

    /**
     * Puts back the heights saved by layout, centring the frame at y (298 - sideX) / 2, and zeroes
     * the saved sizes; owner itself stays set. The frame is then unlinked and its renderer, widths
     * and images are dropped.
     */
    public void release() {
        if (this.owner != null) {
            this.owner.setSize(this.owner.width, this.frameWidth);
            this.setBounds(this.x, (short) ((298 - sideX) / 2), this.width, sideX);
            this.sideX = this.frameWidth = 0;
        }

        SpriteLinks.unlink(this);
        if (renderer != null) {
            renderer = null;
        }

        if (widths != null) {
            widths = null;
        }

        if (rightSide != null) {
            rightSide = null;
        }

        if (leftSide != null) {
            leftSide = null;
        }

    }
}
