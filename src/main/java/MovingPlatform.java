/**
 * A clipped window that scrolls a target body through its own bounds. configure records the target
 * and copies the anchor's size and position. computeFlags decides whether the target overflows the
 * window (active) and whether reversal starts it at the far end (blocked). Modes 0 and 1 scroll
 * continuously along x or y and paint a wrapped second copy. Modes 2 and 3 slide back and forth
 * along x or y, pausing at each end. start registers it for onEvent ticks, which switch between
 * moving (phase 2) and waiting (phase 1). reset stops and unregisters it.
 */
public final class MovingPlatform extends DisplayGroup {

    public MovingPlatform() {
        phase = 0;
        mode = 0;
        // dwell starts at its threshold of 50, so the first moving tick steps immediately.
        dwell = 50;
        forward = true;
        firstPass = true;
    }

    public final void setup(Body target, Body anchor, int range, int mode, int period, int travel) {
        configure(target, anchor, range, mode, period, travel, false);
    }

    public final void reset() {
        phase = 0;
        unregister();
    }

    public final void restart() {
        // Returns to the starting state: forward unless blocked, scroll offsets zeroed, and the
        // wrap copy placed one target length plus the gap behind.
        forward = !blocked;
        firstPass = true;
        scrollX = 0;
        scrollY = 0;
        if(mode == 0)
            wrapX = -(target.width + scale(period, range));
        else
        if(mode == 1)
            wrapY = -(target.height + scale(period, range));
        invalidate();
    }

    private void configure(Body target_, Body anchor_, int range_, int mode_, int period_, int travel_, boolean reversed_) {
        short targetWidth = target_.width;
        short targetHeight = target_.height;
        short anchorWidth = anchor_.width;
        short anchorHeight = anchor_.height;
        baseX = target_.x;
        baseY = target_.y;
        mode = mode_;
        period = period_;
        range = range_;
        travel = travel_;
        reversed = reversed_;
        setSize(anchorWidth, anchorHeight);
        setPosition(anchor_.x, anchor_.y);
        clipped = true;
        target = target_;
        computeFlags();
        if(blocked) {
            forward = false;
        }
        if(mode_ == 0) {
            // The wrap copy starts one target width plus the scaled gap behind the first copy. For
            // example, width 200, period 500 and range 100 give a gap of 50 and wrapX of -250.
            wrapX = -(targetWidth + scale(period_, range_));
        } else if(mode_ == 1) {
            wrapY = -(targetHeight + scale(period_, range_));
        }
        syncPosition();
    }

    private boolean isMoving() {
        return phase != 0;
    }

    public final void update() {
        computeFlags();
        syncPosition();
        // When the target overflows after a layout change, scrolling restarts from the beginning.
        if(active)
            restart();
        invalidate();
    }

    private static int scale(int length, int range) {
        // Integer scaling by range per thousand, rounded toward zero; for example, scale(50, 40)
        // is 2.
        return length * range / 1000;
    }

    private void shiftX(int delta) {
        scrollX += delta;
        wrapX += delta;
        // Once a copy has moved past twice the target length plus the gap, less the window size
        // not covered by travel, it jumps back to -(width - travel). This lets the two copies
        // leapfrog each other.
        if(scrollX > 2 * (target.width + scale(period, range)) - (width - travel))
            scrollX = -(width - travel);
        if(wrapX > 2 * (target.width + scale(period, range)) - (width - travel))
            wrapX = -(width - travel);
    }

    private void stepX(int delta) {
        if(forward) {
            scrollX += delta;
            // Going forward, movement stops at target.width - width, or at 0 when blocked. Going
            // backward uses the mirrored limits. Reaching a limit clamps the offset and switches
            // to phase 1 to wait.
            int limit = !blocked ? target.width - width : 0;
            if(scrollX >= limit) {
                scrollX = limit;
                phase = 1;
            }
        } else {
            scrollX -= delta;
            int limit = blocked ? -width + target.width : 0;
            if(scrollX <= limit) {
                scrollX = limit;
                phase = 1;
            }
        }
    }

    public final void onEvent(int interval, int delta) {
        if(isMoving() && active) {
            if(phase == 2) {
                // Movement happens only once dwell reaches 50. The step is dwell scaled by range,
                // not the elapsed time; for example, dwell 50 and range 40 move 2 units.
                if(dwell >= 50) {
                    int scaledDwell = scale(dwell, range);
                    if(mode == 0)
                        shiftX(scaledDwell);
                    else if(mode == 2)
                        stepX(scaledDwell);
                    else if(mode == 1)
                        shiftY(scaledDwell);
                    else if(mode == 3)
                        stepY(scaledDwell);
                    dwell = 0;
                    invalidate();
                } else {
                    dwell += delta;
                }
                return;
            }
            // At an end, timer collects delta until it reaches period, then movement resumes. The
            // first pause keeps the direction, and every later pause flips it.
            if(phase == 1) {
                timer += delta;
                if(timer >= period) {
                    timer = 0;
                    phase = 2;
                    if(firstPass) {
                        firstPass = false;
                        return;
                    }
                    forward = !forward;
                }
            }
        }
    }

    public final void start() {
        // Before the first end-stop, a restart begins by waiting; after that, it begins by moving.
        if(firstPass)
            phase = 1;
        else
            phase = 2;
        register();
    }

    private void shiftY(int delta) {
        scrollY += delta;
        wrapY += delta;
        if(scrollY > 2 * (target.height + scale(period, range)) - (height - travel))
            scrollY = -(height - travel);
        if(wrapY > 2 * (target.height + scale(period, range)) - (height - travel))
            wrapY = -(height - travel);
    }

    private void stepY(int delta) {
        if(forward) {
            scrollY += delta;
            int limit = !blocked ? target.height - height : 0;
            if(scrollY >= limit) {
                scrollY = limit;
                phase = 1;
            }
        } else {
            scrollY -= delta;
            int limit = blocked ? -height + target.height : 0;
            if(scrollY <= limit) {
                scrollY = limit;
                phase = 1;
            }
        }
    }

    public final void paint(ClipRegion clipRegion) {
        short localX = clipRegion.getLocalX();
        short localY = clipRegion.getLocalY();
        short width = clipRegion.getWidth();
        short height = clipRegion.getHeight();
        short left = x;
        short top = y;
        short ownWidth = this.width;
        short ownHeight = this.height;
        // Intersects the clip rectangle with the window and returns early when no area is visible.
        int clipRight = localX + width;
        int right = left + ownWidth;
        int clipBottom = localY + height;
        int bottom = top + ownHeight;
        if(localX > left)
            left = localX;
        if(localY > top)
            top = localY;
        if(clipRight < right)
            right = clipRight;
        if(clipBottom < bottom)
            bottom = clipBottom;
        short visibleWidth = (short)(right - left);
        short visibleHeight = (short)(bottom - top);
        if(visibleWidth <= 0 || visibleHeight <= 0)
            return;

        clipRegion.setOffsetBounds(left, top, visibleWidth, visibleHeight);
        if(active) {
            // Each paint shifts the clip region by the offset and then shifts it back, so the
            // region is left as it was found.
            clipRegion.shift((short)(-scrollX), (short)(-scrollY));
            target.paint(clipRegion);
            clipRegion.shift((short)scrollX, (short)scrollY);
            // Wrapping modes draw a second copy for seamless scrolling
            if(mode == 0 || mode == 1) {
                clipRegion.shift((short)(-wrapX), (short)(-wrapY));
                target.paint(clipRegion);
                clipRegion.shift((short)wrapX, (short)wrapY);
            }
        } else {
            clipRegion.shift(x, (short)0);
            target.paint(clipRegion);
            clipRegion.shift((short)(-x), (short)0);
        }
        // Restores the caller's clip bounds after painting.
        clipRegion.setOffsetBounds(localX, localY, width, height);
    }

    private void syncPosition() {
        if(active) {
            // While active, the target sits at the window origin, offset by travel along the
            // scrolling axis. When inactive, it goes back to its recorded base position.
            if(mode == 0)
                target.setPosition((short)(x + travel), baseY);
            else if(mode == 2 || mode == 3)
                target.setPosition(x, baseY);
            else if(mode == 1)
                target.setPosition(x, (short)(y + travel));
        } else {
            target.setPosition(baseX, baseY);
        }
    }

    private void computeFlags() {
        short targetWidth = target.width;
        short targetHeight = target.height;
        if(mode == 0 || mode == 2) {
            // Horizontal modes compare right edges. The target is active when it extends past the
            // window or when reversed is set, and blocked only when reversed is set and it fits.
            blocked = reversed && targetWidth + target.x <= width + x;
            active = targetWidth + target.x > width + x || reversed;
        } else {
            // Vertical modes make the same comparison using heights offset by baseY and y.
            blocked = reversed && targetHeight - baseY <= height - y;
            active = targetHeight - baseY > height - y || reversed;
        }
    }

    public int mode;
    public int range;
    public int period;
    public int travel;
    public boolean forward;
    public int dwell;
    public int wrapX;
    public int wrapY;
    public int scrollX;
    public int scrollY;
    public boolean active;
    public boolean blocked;
    public int phase;
    public int timer;
    public Body target;
    public boolean reversed;
    public boolean firstPass;
    public short baseX;
    public short baseY;
}
