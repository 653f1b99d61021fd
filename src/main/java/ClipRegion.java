/**
 * Collects up to three dirty rectangles and repaints them through a clip rectangle (x, y, width,
 * height) shifted by a translation (offsetX, offsetY). addRect and updateFrom record dirty areas,
 * merging two rects when their union covers at most mergeThreshold pixels more than the two do.
 * flush merges the list again, then for each rect narrows the clip with nextRect, has
 * AppHost.current() paint through this region and restores the clip. The paint methods translate
 * coordinates, skip or trim against the clip and set the clipping flag when an item lies fully
 * inside; images end in the subclass hook drawRegion, text goes through a BlockAccessor.
 * startIteration, nextRect and endIteration share cursor, which is -1 outside a flush.
 */
public abstract class ClipRegion {
    /**
     * xs, ys, widths, heights and areas are parallel arrays of three dirty-rect slots; only the
     * first count entries are live, and each areas entry is kept equal to its width times height.
     */
    public short[] xs = new short[3];
    public short y;
    public short[] ys = new short[3];
    public int count;
    public short[] bounds;
    /**
     * True while the current item is known to lie wholly inside the clip, so paintClipped draws it
     * without trimming; paint, paintRows and paintTiles set it back to false when they finish.
     */
    public boolean clipping;
    public short[] heights = new short[3];
    public short height;
    public short width;
    public short offsetX;
    /**
     * Set by the constructor; if false, flush replaces the dirty list with one rect covering the
     * whole source size.
     */
    public boolean initialized;
    public short x;
    public int[] source;
    public short offsetY;
    public short[] widths = new short[3];
    public int[] areas = new int[3];
    /**
     * Index of the next dirty rect that nextRect will apply; -1 outside an iteration.
     */
    public int cursor = -1;
    /**
     * Extra pixels a merged rect may cover beyond the summed areas of its two parts; the
     * constructor sets it to the X value of source.
     */
    public int mergeThreshold;

    public static ClipRegion create(int[] source) {
        return new ClipRenderer(source);
    }

    public ClipRegion(int[] source) {
        initialized = true;
        // Copies source, then seeds bounds as a rect at (0, 0) sized by the X and Y values of
        // source.
        this.source = IntTriple.copy(source);
        bounds = ShortArrays.makeShorts((short)0, (short)0, (short)IntTriple.getX(source), (short)IntTriple.getY(source));
        mergeThreshold = IntTriple.getX(source);
    }

    // align 0 keeps the left edge, 1 centers, anything else aligns to the right
    public static short alignedOffset(byte align, short space, short size) {
        short result = 0;
        // Example: space 100 and size 40 give 0 for align 0, 30 for align 1 and 60 for any other
        // value; a size larger than space gives a negative offset.
        if (align != 0) {
            result = (short)(space - size);
            if (align == 1) {
                result >>= 1;
            }
        }
        return result;
    }

    public abstract void drawSpan(short x, short y, short w, short h, boolean clipped, int red, int green, int blue);

    /**
     * Subclass hook that copies the w by h area at (u, v) of image to (x, y); paintClipped only
     * calls it with a non-empty rect already cut to the clip.
     */
    public abstract void drawRegion(Drawable image, int x, int y, int u, int v, int w, int h);

    public final void paint(ShortText shortText, short x, short y, short w, short h, BlockAccessor blockAccessor, byte align, int flags, int length, short textWidth) {
        // Nothing is drawn when the text entry at index flags is 0.
        if (shortText.charAt(flags) == 0) {
            return;
        }
        short x2 = (short)(x + offsetX);
        short y2 = (short)(y + offsetY);
        // A box fully inside the clip sets clipping so the text is drawn untrimmed; a partial
        // overlap is drawn with trimming, and no overlap returns.
        if (ShortArrays.rectContains(this.x, this.y, width, height, x2, y2, w, h)) {
            clipping = true;
        } else if (!ShortArrays.rectsOverlap(this.x, this.y, width, height, x2, y2, w, h)) {
            return;
        }
        // Only x is shifted by alignment, placing textWidth inside w; y is passed on unchanged.
        blockAccessor.update(this, shortText, (short)(x + alignedOffset(align, w, textWidth)), y, flags, length);
        clipping = false;
    }

    public final void paintRows(ShortText shortText, int[] ranges, int lineCount, short x, short y, short w, short h, int firstLine, BlockAccessor blockAccessor, byte align, short[] alignWidths) {
        // Without a block accessor there is no row size, so nothing is drawn.
        if (blockAccessor == null) {
            return;
        }
        int size = blockAccessor.size();
        // size is the pitch between rows; for deciding visibility, the first row counts as size
        // minus getFlags() high.
        int coreHeight = size - blockAccessor.getFlags();
        short left = (short)(x + offsetX);
        short top = (short)(y + offsetY);
        // True when the whole box width fits inside the clip horizontally, which every row needs
        // before it can be drawn untrimmed.
        boolean fullLeftRight = left >= this.x && (short)(left + w - 1) <= (short)(this.x + width - 1);
        short clipBottom = (short)(this.y + height - 1);
        short bottom = (short)(top + h - 1);
        // lines that lie fully above the clip area are skipped
        int hiddenAbove = this.y - top;
        int line = firstLine;
        int visibleTop = top;
        if (hiddenAbove > 0) {
            visibleTop = top + hiddenAbove;
            if (hiddenAbove > coreHeight) {
                // Example: size 10, getFlags() 2 and hiddenAbove 25 give coreHeight 8 and a start
                // at firstLine + 1 + 17 / 10 = firstLine + 2.
                line = firstLine + 1 + (hiddenAbove - coreHeight) / size;
                coreHeight = size;
            }
        }
        // Every remaining line lies above the clip.
        if (line > lineCount - 1) {
            return;
        }
        short visibleBottom = bottom;
        if (bottom > clipBottom) {
            visibleBottom = clipBottom;
        }
        // dy is the row's y in untranslated coordinates; first and last bound the visible part in
        // those same coordinates.
        int rowOffset = (line - firstLine) * size;
        short dy = (short)(top - offsetY + rowOffset);
        int first = visibleTop - offsetY;
        int last = visibleBottom - offsetY;
        int current = line;
        int rowTop = y + rowOffset;
        int rowBottom = rowTop + coreHeight;
        do {
            // A row is drawn untrimmed only if it fits horizontally and lies between first and
            // last vertically.
            clipping = fullLeftRight && rowTop >= first && rowBottom - 1 <= last;
            // Each ranges entry packs the line's last index in the high 16 bits and its first in
            // the low 16; for example 0x00120005 gives start 5, end 18 and length 14.
            int end = ranges[current] >> 16;
            int start = ranges[current] & 0xFFFF;
            blockAccessor.update(this, shortText, (short)(x + alignedOffset(align, w, alignWidths[current])), dy, start, end - start + 1);
            dy += size;
            current++;
            rowTop = rowBottom;
            rowBottom += size;
        } while (current < lineCount && rowTop <= last);
        clipping = false;
    }

    public final void paintClipped(Drawable image, short x, short y, short u, short v, short w, short h, int alpha) {
        // When clipping is false, the translated rect is cut to the clip and u and v move by the
        // amount cut from the left and top, keeping image pixels on the same screen pixels; for
        // example clip x 10 and x2 4 give x3 10 and a source x of u + 6.
        short x2 = (short)(x + offsetX);
        short y2 = (short)(y + offsetY);
        short x3 = x2;
        short y3 = y2;
        short w2 = w;
        short h2 = h;
        if (!clipping) {
            int clipRight = this.x + width;
            int right = x2 + w;
            int clipBottom = this.y + height;
            int bottom = y2 + h;
            if (this.x > x2) {
                x3 = this.x;
            }
            if (this.y > y2) {
                y3 = this.y;
            }
            if (clipRight < right) {
                right = clipRight;
            }
            if (clipBottom < bottom) {
                bottom = clipBottom;
            }
            w2 = (short)(right - x3);
            h2 = (short)(bottom - y3);
        }
        // An empty intersection draws nothing; zero-size tiles from paintTiles end here.
        if (w2 > 0 && h2 > 0) {
            BitUtil.maskLayer(alpha);
            drawRegion(image, x3, y3, u + (x3 - x2), v + (y3 - y2), w2, h2);
        }
    }

    public final void paintOpaque(Drawable image, short x, short y, short u, short v, short w, short h) {
        paintClipped(image, x, y, u, v, w, h, 255);
    }

    // repeats the image every tileW x tileH pixels across the view area
    public final void paintTiles(Drawable image, short tileW, short tileH, short insetX, short insetY, short u, short v, short imageW, short imageH, short viewX, short viewY, short viewW, short viewH) {
        // The view rect is translated and cut to the clip; tiling then runs in untranslated
        // coordinates from startX and tileStartY.
        short left = (short)(viewX + offsetX);
        short top = (short)(viewY + offsetY);
        int clipRight = x + width;
        int right = left + viewW;
        int clipBottom = y + height;
        int bottom = top + viewH;
        if (x > left) {
            left = x;
        }
        if (y > top) {
            top = y;
        }
        if (clipRight < right) {
            right = clipRight;
        }
        if (clipBottom < bottom) {
            bottom = clipBottom;
        }
        short w = (short)(right - left);
        short h = (short)(bottom - top);
        if (w <= 0 || h <= 0) {
            return;
        }
        int startX = left - offsetX;
        int endX = startX + w;
        int tileStartY = top - offsetY;
        int endY = tileStartY + h;
        int stepY;
        for (; tileStartY < endY; tileStartY += stepY) {
            // phaseY is the position inside the current tile measured from viewY; for example
            // tileH 16, viewY 0, tileStartY 20 and endY 100 give phaseY 4, tileEndY 16 and stepY
            // 12, so the next pass starts at 32 on a tile boundary.
            int phaseY = (tileStartY - viewY) % tileH;
            int tileEndY = MathUtil.minInt(tileH, endY - tileStartY + phaseY);
            stepY = tileEndY - phaseY;
            // The image sits insetY pixels into each tile: destOffsetY skips inset still ahead of
            // phaseY, srcOffsetY skips image rows already passed, and drawH is cut to the image
            // height and the tile end, reaching 0 when only inset is visible.
            int destOffsetY = MathUtil.maxInt(0, insetY - phaseY);
            int srcOffsetY = MathUtil.maxInt(0, phaseY - insetY);
            int drawH = MathUtil.maxInt(0, MathUtil.minInt(imageH, tileEndY - insetY) - srcOffsetY);
            int stepX;
            for (int tileStartX = startX; tileStartX < endX; tileStartX += stepX) {
                int phaseX = (tileStartX - viewX) % tileW;
                int tileEndX = MathUtil.minInt(tileW, endX - tileStartX + phaseX);
                stepX = tileEndX - phaseX;
                int destOffsetX = MathUtil.maxInt(0, insetX - phaseX);
                int srcOffsetX = MathUtil.maxInt(0, phaseX - insetX);
                int drawW = MathUtil.maxInt(0, MathUtil.minInt(imageW, tileEndX - insetX) - srcOffsetX);
                // Each piece already lies inside the clip, so paintOpaque draws it without
                // trimming again.
                clipping = true;
                paintOpaque(image, (short)(tileStartX + destOffsetX), (short)(tileStartY + destOffsetY), (short)(u + srcOffsetX), (short)(v + srcOffsetY), (short)drawW, (short)drawH);
            }
        }
        clipping = false;
    }

    public final void shift(short dx, short dy) {
        // Moves the translation that the paint methods add to their coordinates; every call also
        // goes through CallCounter.increment.
        CallCounter.increment();
        offsetX += dx;
        offsetY += dy;
    }

    public final short getLocalX() {
        // Clip edge in untranslated coordinates, the inverse of the offset that the paint methods
        // add.
        return (short)(x - offsetX);
    }

    public final short getLocalY() {
        return (short)(y - offsetY);
    }

    public final short getWidth() {
        return width;
    }

    public final short getHeight() {
        return height;
    }

    public final void setOffsetBounds(short x, short y, short width, short height) {
        // Translates the given rect by the offset before storing it as the clip.
        setBounds((short)(x + offsetX), (short)(y + offsetY), width, height);
    }

    public final void setBounds(short x, short y, short width, short height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public final void startIteration() {
        cursor = 0;
    }

    public final void endIteration() {
        cursor = -1;
        // Ending an iteration also drops every dirty rect, so rects added after a flush start a
        // fresh list.
        clearRects();
    }

    // merges dirty rects whose union wastes little area, then repaints each one
    public final void flush() {
        short w;
        short h;
        if (!initialized) {
            // Without initialization the whole source area is repainted as one rect.
            clearRects();
            addRect((short)0, (short)0, (short)IntTriple.getX(source), (short)IntTriple.getY(source));
        }
        // Example with mergeThreshold 0: 10x10 rects at (0, 0) and (10, 0) have a 20x10 union of
        // 200, wasting 200 - (100 + 100) = 0, so they merge into slot i.
        for (int i = 0; i < count - 1; i++) {
            short x1 = xs[i];
            short y1 = ys[i];
            short w1 = widths[i];
            short h1 = heights[i];
            int a1 = areas[i];
            int j = i + 1;
            while (j < count) {
                short x2 = xs[j];
                short y2 = ys[j];
                short short1 = MathUtil.minShort(x1, x2);
                short minY = MathUtil.minShort(y1, y2);
                w = (short)(MathUtil.maxShort((short)(x1 + w1), (short)(x2 + widths[j])) - short1);
                h = (short)(MathUtil.maxShort((short)(y1 + h1), (short)(y2 + heights[j])) - minY);
                int tryArea = w * h;
                if (tryArea - (a1 + areas[j]) <= mergeThreshold) {
                    xs[i] = short1;
                    ys[i] = minY;
                    widths[i] = w;
                    heights[i] = h;
                    areas[i] = tryArea;
                    // Entries after j shift down to close the gap, and j-- makes the next pass
                    // test the entry that moved into slot j.
                    for (int k = j + 1; k < count; k++) {
                        xs[k - 1] = xs[k];
                        ys[k - 1] = ys[k];
                        widths[k - 1] = widths[k];
                        heights[k - 1] = heights[k];
                        areas[k - 1] = areas[k];
                    }
                    // The grown rect is reloaded so later candidates are tested against the union.
                    x1 = xs[i];
                    y1 = ys[i];
                    w1 = widths[i];
                    h1 = heights[i];
                    a1 = areas[i];
                    count--;
                    j--;
                }
                j++;
            }
        }
        startIteration();
        // The clip is saved because nextRect narrows the current bounds; restoring it after each
        // rect lets the next one start from the full clip.
        short bx = x;
        short by = y;
        short bw = width;
        short bh = height;
        while (nextRect()) {
            // A dirty rect outside the clip leaves width or height at zero or below and is not
            // painted.
            if (width <= 0 || height <= 0) {
                setBounds(bx, by, bw, bh);
            } else {
                // The current host paints through this region while its bounds are narrowed to the
                // dirty rect.
                AppHost.current().paint(this);
                setBounds(bx, by, bw, bh);
            }
        }
        endIteration();
    }

    // adds a dirty rect; with all three slots used, the cheapest pair of rects is merged
    public final void addRect(short x, short y, short w, short h) {
        // Empty rects are ignored, which also drops the cut-away results that updateFrom can pass
        // in.
        if (w <= 0 || h <= 0) {
            return;
        }
        short x2 = 0;
        short y2 = 0;
        short w2 = 0;
        short h2 = 0;
        int bestArea = Integer.MAX_VALUE;
        int bestI = 0;
        int bestJ = 1;
        boolean doubleSplit = false;
        int area = w * h;
        int[] areas = this.areas;
        int count = this.count;
        // First pass: merge into the first slot whose union wastes no more than mergeThreshold;
        // otherwise remember the slot with the smallest union area.
        for (int i = 0; i < count; i++) {
            short x1 = xs[i];
            short y1 = ys[i];
            short w1 = widths[i];
            short h1 = heights[i];
            short shortx = MathUtil.minShort(x1, x);
            short shorty = MathUtil.minShort(y1, y);
            short short1 = (short)(MathUtil.maxShort((short)(x1 + w1), (short)(x + w)) - shortx);
            short short2 = (short)(MathUtil.maxShort((short)(y1 + h1), (short)(y + h)) - shorty);
            int tryArea = short1 * short2;
            if (tryArea - (areas[i] + area) <= mergeThreshold) {
                xs[i] = shortx;
                ys[i] = shorty;
                widths[i] = short1;
                heights[i] = short2;
                areas[i] = tryArea;
                return;
            }
            if (tryArea < bestArea) {
                bestArea = tryArea;
                x2 = shortx;
                y2 = shorty;
                w2 = short1;
                h2 = short2;
                bestI = i;
            }
        }
        // A free slot takes the rect unchanged.
        if (count < 3) {
            xs[count] = x;
            ys[count] = y;
            widths[count] = w;
            heights[count] = h;
            areas[count] = w * h;
            this.count++;
            return;
        }
        // With all three slots full, each pair of existing rects is compared with the best union
        // found above, by smallest union area rather than wasted area; if a pair wins it merges
        // into slot bestI and the new rect takes slot bestJ, otherwise the new rect merges into
        // slot bestI.
        for (int i = 0; i < 2; i++) {
            for (int j = i + 1; j < 3; j++) {
                short x3 = xs[i];
                short y3 = ys[i];
                short w3 = widths[i];
                short h3 = heights[i];
                short x4 = xs[j];
                short y4 = ys[j];
                short w4 = widths[j];
                short h4 = heights[j];
                short shortx = MathUtil.minShort(x3, x4);
                short shorty = MathUtil.minShort(y3, y4);
                final short short1 = (short)(MathUtil.maxShort((short)(x3 + w3), (short)(x4 + w4)) - shortx);
                final short short2 = (short)(MathUtil.maxShort((short)(y3 + h3), (short)(y4 + h4)) - shorty);
                final int tryArea = short1 * short2;
                if (tryArea < bestArea) {
                    doubleSplit = true;
                    bestArea = tryArea;
                    x2 = shortx;
                    y2 = shorty;
                    w2 = short1;
                    h2 = short2;
                    bestI = i;
                    bestJ = j;
                }
            }
        }
        xs[bestI] = x2;
        ys[bestI] = y2;
        widths[bestI] = w2;
        heights[bestI] = h2;
        areas[bestI] = bestArea;
        if (doubleSplit) {
            xs[bestJ] = x;
            ys[bestJ] = y;
            widths[bestJ] = w;
            heights[bestJ] = h;
            areas[bestJ] = w * h;
        }
    }

    /**
     * Records the on-screen area of body as dirty; for a nested body each ancestor's x minus its
     * offsetX is summed while walking up, and an invisible ancestor or a topmost ancestor other
     * than AppHost.current() means nothing is added.
     */
    public final void updateFrom(final Body body) {
        short selfX = body.x;
        short selfY = body.y;
        short selfW = body.width;
        short selfH = body.height;
        if (body.parent != null) {
            Body deepestChild = body;
            short parentX = 0;
            short parentY = 0;
            for (DisplayGroup currChild = body.parent; currChild != null; currChild = currChild.parent) {
                if (!currChild.visible) {
                    return;
                }
                parentX = (short)(parentX + currChild.x - currChild.offsetX);
                parentY = (short)(parentY + currChild.y - currChild.offsetY);
                deepestChild = currChild;
            }
            if (AppHost.current() != deepestChild) {
                return;
            }
            short parentAbsX = (short)(selfX + parentX);
            short parentAbsY = (short)(selfY + parentY);
            // Adding the parent's offset back cancels its scroll, giving the origin of the
            // parent's own box; the body rect is then cut to that box.
            short parentAbsClipX = (short)(parentX + body.parent.offsetX);
            short parentAbsClipY = (short)(parentY + body.parent.offsetY);
            int parentAbsClipRight = parentAbsClipX + body.parent.width;
            int parentAbsRight = parentAbsX + selfW;
            int parentAbsClipBottom = parentAbsClipY + body.parent.height;
            int parentAbsBottom = parentAbsY + selfH;
            if (parentAbsClipX > parentAbsX) {
                parentAbsX = parentAbsClipX;
            }
            if (parentAbsClipY > parentAbsY) {
                parentAbsY = parentAbsClipY;
            }
            if (parentAbsClipRight < parentAbsRight) {
                parentAbsRight = parentAbsClipRight;
            }
            if (parentAbsClipBottom < parentAbsBottom) {
                parentAbsBottom = parentAbsClipBottom;
            }
            // The cut rect may have zero or negative size, which addRect ignores.
            addRect(parentAbsX, parentAbsY, (short)(parentAbsRight - parentAbsX), (short)(parentAbsBottom - parentAbsY));
            return;
        }
        // A body without a parent counts only when it is the current host itself.
        if (body == AppHost.current()) {
            addRect(selfX, selfY, selfW, selfH);
        }
    }

    public final boolean hasRects() {
        return count > 0;
    }

    public final void clearRects() {
        // Slots are not wiped; count alone marks which entries are live.
        count = 0;
    }

    // narrows the current bounds to the next dirty rect
    public final boolean nextRect() {
        // startIteration must set cursor to 0 first; with cursor at -1 this check passes and the
        // array read fails.
        if (cursor >= count) {
            return false;
        }
        final short otherx = xs[cursor];
        final short othery = ys[cursor];
        final int otherRight = otherx + widths[cursor];
        final int thisRight = x + width;
        final int otherBottom = othery + heights[cursor];
        final int thisBottom = y + height;
        if (otherx > x) {
            x = otherx;
        }
        if (othery > y) {
            y = othery;
        }
        // The new size is measured from the narrowed origin and can reach zero or below when the
        // rects do not overlap; flush checks for that.
        if (otherRight < thisRight) {
            width = (short)(otherRight - x);
        } else {
            width = (short)(thisRight - x);
        }
        if (otherBottom < thisBottom) {
            height = (short)(otherBottom - y);
        } else {
            height = (short)(thisBottom - y);
        }
        ++cursor;
        return true;
    }

    /**
     * Public entry to drawSpan with the same arguments.
     */
    public final void forwardSpan(short x, short y, short w, short h, boolean clipped, int red, int green, int blue) {
        drawSpan(x, y, w, h, clipped, red, green, blue);
    }
}
