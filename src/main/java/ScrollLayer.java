/**
 * Scrolls a target group along one axis over a list of item bodies, with optional next and
 * previous arrow widgets. readState loads the arrows, target, orientation, item count, capacity
 * and items, then aligns. Alignment offsets the target to the first visible item, or centers the
 * items when centered is set and they fit. Arrow visibility and enablement come from the clip
 * offsets of the first and last visible items. In handleEvent, directional keys highlight arrows
 * and move the selection. The move shifts the target by one text line or snaps it to the next
 * clipped item, then dispatches event -111.
 */
public class ScrollLayer extends DisplayGroup {
    public DisplayGroup target;
    public int capacity;
    public Body[] items;
    public int count;
    public boolean vertical = true;
    public boolean centered = false;
    public FocusWidget nextArrow;
    public FocusWidget prevArrow;
    public ScrollLayer() {
        super();
    }

    public static ScrollLayer asScrollLayer(Object o) {
        return (ScrollLayer) o;
    }

    /**
     * Reallocates items at the new size and copies the first min(capacity, count) entries; for
     * example, count 5 and new capacity 3 copies items 0 to 2.
     */
    public final void setCapacity(final int newCapacity) {
        capacity = newCapacity;
        final Body[] arr = allocItems();
        final int maxCopy0 = capacity;
        final int maxCopy1 = count;
        int maxCopy = maxCopy0;
        if (maxCopy0 >= maxCopy1) {
            maxCopy = maxCopy1;
        }
        for (int idx = 0; idx < maxCopy; ++idx) {
            arr[idx] = items[idx];
        }
        items = arr;
    }

    public final void setItem(final int id, final Body item) {
        items[id] = item;
    }

    public final Body getItem(final int id) {
        Body item = items[id];
        return item;
    }

    public final void alignTarget() {
        // With no items the target is not moved, since the visible-item lookups fall back to
        // items[0] and items[count - 1]; the arrows are still refreshed.
        if (count > 0) {
            final Body firstVisible = findFirstVisible();
            final Body lastVisible = findLastVisible();
            final DisplayGroup c = target;
            boolean overflow;
            // Overflow means the visible span along the scroll axis is larger than the target.
            if (vertical) {
                overflow = getContentHeight() > c.height;
            } else {
                overflow = getContentWidth() > c.width;
            }
            short tx = c.offsetX;
            short ty = c.offsetY;
            if (centered && !overflow) {
                // Center the visible items inside the target.
                if (vertical) {
                    // The offset equals (span - size) / 2, truncated toward zero. For example,
                    // target height 100, first.y 0 and the last item ending at 60 give -20,
                    // leaving 20 above and 20 below.
                    ty = (short) (-(c.height + firstVisible.y - (lastVisible.y + lastVisible.height)) / 2);
                } else {
                    tx = (short) (-(c.width + firstVisible.x - (lastVisible.x + lastVisible.width)) / 2);
                }
            } else if (vertical) {
                // Otherwise the target is offset to the first visible item's position along the
                // axis.
                ty = firstVisible.y;
            } else {
                tx = firstVisible.x;
            }
            c.setOffset(tx, ty);
        }
        refreshBounds();
    }

    public final void refreshBounds() {
        updateArrowsVisible();
        updateArrowsEnabled();
    }

    public final short getScrollOffset() {
        short v3 = 0;
        if (vertical) {
            v3 = target.offsetY;
        } else {
            v3 = target.offsetX;
        }
        return v3;
    }

    public final short getContentLength() {
        if (vertical) {
            return getContentHeight();
        } else {
            return getContentWidth();
        }
    }

    /**
     * Returns fixed-point zero when the content fits. Otherwise the result comes from the negated
     * clip offset of the first visible item and the overflow length (content minus target size),
     * each shifted left by 16 before FixedMath.invScale.
     */
    public final int getScrollRatio() {
        final Body firstVisible = findFirstVisible();
        final short[] pt = ShortPair.newPair();
        target.computeClipOffset(pt, firstVisible, false);
        if (!vertical) {
            short start = getContentWidth();
            if (target.width >= start) {
                return FixedMath.zeroFixed();
            }
            int offset = FixedMath.shiftLeft(-ShortPair.getFirst(pt), 16);
            return FixedMath.invScale(FixedMath.shiftLeft(start - target.width, 16), 16, offset);
        }
        short end = getContentHeight();
        if (target.height >= end) {
            return FixedMath.zeroFixed();
        }
        int offset = FixedMath.shiftLeft(-ShortPair.getSecond(pt), 16);
        return FixedMath.invScale(FixedMath.shiftLeft(end - target.height, 16), 16, offset);
    }

    public void readState(final StreamReader r) {
        super.readState(r);
        // Fields are read in stream order: next arrow, previous arrow, target, the two flags,
        // count, capacity, then count items. count must not exceed capacity, or the item loop
        // writes past the array.
        nextArrow = FocusWidget.cast(r.readAny((byte) 97, true, false));
        prevArrow = FocusWidget.cast(r.readAny((byte) 97, true, false));
        target = DisplayGroup.fromObject(r.readAny((byte) 68, true, false));
        vertical = r.readBoolean();
        centered = r.readBoolean();
        count = r.nextInt();
        capacity = r.nextInt();
        items = allocItems();
        for (int i = 0; i < count; i++) {
            final Body item = Body.cast(r.readAny((byte) 67, true, false));
            items[i] = item;
        }
        // Alignment runs only when the reader reports itself enabled.
        if (StreamReader.isEnabled()) {
            alignTarget();
        }
    }

    public final Body[] allocItems() {
        return new Body[capacity];
    }

    /**
     * Returns the first item that is visible and inside the target, else items[0]; count must be
     * at least 1.
     */
    public final Body findFirstVisible() {
        Body[] list = items;
        for (int i = 0; i < count; i++) {
            if (list[i].visible && target.contains(list[i])) {
                return list[i];
            }
        }
        return list[0];
    }

    /**
     * Searches from the end, falling back to the last item; count must be at least 1.
     */
    public final Body findLastVisible() {
        Body[] list = items;
        int i = count - 1;
        while (i >= 0) {
            boolean visible = list[i].visible;
            if (visible && target.contains(list[i])) {
                return list[i];
            }
            --i;
        }
        return items[count - 1];
    }

    public final short getContentWidth() {
        Body last = findLastVisible();
        short start = last.x;
        short axis = last.width;
        Body first = findFirstVisible();
        // The span runs from the first visible item's left edge to the last one's right edge, cut
        // to a short. For example, first.x 10 and last.x 50 with width 20 give 60.
        int extent = start + axis - first.x;
        return (short) extent;
    }


    public final short getContentHeight() {
        Body last = findLastVisible();

        short start = last.y;
        short axis = last.height;
        Body first = findFirstVisible();
        // Same span along y, from the first visible item's top to the last one's bottom.
        int extent = start + axis - first.y;
        return (short) extent;
    }

    public boolean handleEvent(final Body c, final int evt, final int keyType) {
        // -114 realigns. -128 sets the arrow focus flags from keyType and returns false without
        // calling the base handler.
        if (evt == -114) {
            alignTarget();
            return true;
        }
        if (evt == -128) {
            setArrowsVisible(keyType);
            return false;
        }
        // -125 coming from either arrow with keyType 0 or 3 dispatches -111 with 1, and the event
        // still reaches the base handler.
        if (evt == -125) {
            boolean fromNext = nextArrow != null && nextArrow.contains(c);
            boolean fromPrev = prevArrow != null && prevArrow.contains(c);
            if ((keyType == 0 || 3 == keyType) && (fromNext || fromPrev)) {
                dispatch(this, -111, 1);
            }
        } else if (evt == -121 || evt == -120 || evt == -119) {
            // When vertical, keyType 1 and 2 map to -1 and +1; when horizontal, keyType 3 and 4
            // do. Any other keyType gives 0 and goes to onCustomEvent.
            int action = 0;
            if (vertical) {
                if (keyType == 1) {
                    action = -1;
                } else if (keyType == 2) {
                    action = 1;
                }
            } else if (keyType == 3) {
                action = -1;
            } else if (keyType == 4) {
                action = 1;
            }
            if (action != 0) {
                if (count <= 0) {
                    return true;
                }
                // With arrows, the arrow in the move direction is highlighted for -120 and -119
                // and unhighlighted for -121. Without arrows, -121 dispatches -111 with 1. Only
                // -119 actually scrolls.
                if (nextArrow != null) {
                    final FocusWidget bound;
                    if (action == 1) {
                        bound = nextArrow;
                    } else {
                        bound = prevArrow;
                    }
                    boolean enable = (-121 != evt);
                    bound.setHighlighted(enable);
                } else if (-121 == evt) {
                    dispatch(this, -111, 1);
                }
                if (evt == -119) {
                    moveSelection(action);
                }
                return true;
            }
            if (onCustomEvent(evt, keyType)) {
                return true;
            }
        }
        return super.handleEvent(c, evt, keyType);
    }

    public void moveSelection(final int dir) {
        // Always calls moveToItem with force set to true.
        final boolean looped = true;
        this.moveToItem(dir, looped);
    }

    public void moveToItem(final int dir, final boolean force) {
        int idx = -1;
        final short[] pt = ShortPair.newPair();
        Body[] list = items;
        // Forward picks the first visible item clipped past the far edge (positive offset on the
        // axis); backward picks the last one clipped before the near edge (negative offset).
        if (dir == 1) {
            for (int touchedIdx = 0; touchedIdx < count; touchedIdx++) {
                target.computeClipOffset(pt, list[touchedIdx], true);
                if ((!vertical && ShortPair.getFirst(pt) > 0 || vertical && ShortPair.getSecond(pt) > 0)
                        && list[touchedIdx].visible) {
                    idx = touchedIdx;
                    break;
                }
            }
        } else {
            for (int touchedIdx = count - 1; touchedIdx >= 0; touchedIdx--) {
                target.computeClipOffset(pt, list[touchedIdx], false);
                if ((!vertical && ShortPair.getFirst(pt) < 0 || vertical && ShortPair.getSecond(pt) < 0)
                        && list[touchedIdx].visible) {
                    idx = touchedIdx;
                    break;
                }
            }
        }
        if (idx >= 0) {
            if (list[idx] instanceof MessageView) {
                // Text views scroll by one line height in the move direction. For example, dir -1
                // with line height 12 moves the target by -12 on the scroll axis; other items are
                // snapped to instead.
                short step = (short) (dir * ((MessageView) list[idx]).getLineHeight());
                target.translate(vertical ? 0 : step, vertical ? step : 0);
            } else {
                final Body targetItem = list[idx];
                boolean keepSelection = (dir == 1);
                target.snapTo(targetItem, keepSelection);
            }
            // When no clipped item is found, nothing moves and no -111 event is sent.
            updateArrowsEnabled();
            dispatch(this, -111, 0);
        }
    }

    public boolean onCustomEvent(final int evt, final int keyType) {
        // Hook for subclasses: return true to consume a non-directional key event passed from
        // handleEvent.
        return false;
    }

    public final void updateArrowsVisible() {
        // With no items, both arrows are hidden; prevArrow is expected to be set whenever
        // nextArrow is.
        if (nextArrow != null) {
            boolean en = false;
            if (count > 0) {
                final short[] pt = ShortPair.newPair();
                target.computeClipOffset(pt, findFirstVisible(), false);
                boolean firstSecondZero = ShortPair.getSecond(pt) == 0;
                boolean firstFirstZero = ShortPair.getFirst(pt) == 0;
                target.computeClipOffset(pt, findLastVisible(), true);
                boolean lastSecondZero = ShortPair.getSecond(pt) == 0;
                boolean lastFirstZero = ShortPair.getFirst(pt) == 0;
                // Arrows are shown unless everything already fits without clipping.
                if (firstSecondZero && firstFirstZero && lastSecondZero && lastFirstZero) {
                    en = false;
                } else {
                    en = true;
                }
            }
            nextArrow.setVisible(en);
            prevArrow.setVisible(en);
        }
    }

    public void updateArrowsEnabled() {
        if (nextArrow != null && count > 0) {
            final short[] pt = ShortPair.newPair();
            target.computeClipOffset(pt, findFirstVisible(), false);
            // prevArrow is enabled while the first visible item is clipped on the near side, and
            // nextArrow while the last is clipped on the far side.
            prevArrow.setEnabled((vertical ? ShortPair.getSecond(pt) : ShortPair.getFirst(pt)) < 0);
            target.computeClipOffset(pt, findLastVisible(), true);
            nextArrow.setEnabled((vertical ? ShortPair.getSecond(pt) : ShortPair.getFirst(pt)) > 0);
        }
    }

    public final void setArrowsVisible(final int visible) {
        if (nextArrow != null) {
            boolean bFlag = false;
            // Sets the focus flag, not visibility, on both arrows; any nonzero value means true.
            if (visible != 0) {
                bFlag = true;
            }
            final boolean show = bFlag;
            nextArrow.setFocusFlag(show);
            prevArrow.setFocusFlag(show);
        }
    }
}
