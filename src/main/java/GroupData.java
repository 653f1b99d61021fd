/*
 * Forwards time events to a list of child subscribers and advances its own tick by each incoming
 * delta, scaled by a fixed-point rate. onEvent scales the delta, adds it to tick, notifies the
 * children and then compacts the list. remove only nulls a slot and sets modified, so a removal
 * made during notification never shifts the indices being walked. startAll and resetAll apply
 * start and reset down through nested groups.
 */
import java.util.Vector;

public class GroupData extends Subscriber {
    public Vector items;
    public boolean stopped;
    public boolean modified;
    public int tick;
    /**
     * While the rate equals powerOfTwo(16), onEvent passes deltas through unchanged; a zero rate
     * counts as stopped.
     */
    public int rate = FixedMath.checkFixed(FixedMath.powerOfTwo(16));
    /**
     * The fraction of a tick left over from the last scaled delta, carried into the next one so
     * that slow rates still advance over time.
     */
    public int remainder = FixedMath.checkFixed(FixedMath.zeroFixed());

    public final boolean contains(Subscriber child) {
        return SubscriberListUtil.indexOf(child, this.items) >= 0;
    }

    public GroupData() {
        this.items = SubscriberListUtil.newList();
    }

    public final boolean isStopped() {
        return this.stopped || FixedMath.isEqual(FixedMath.zeroFixed(), this.rate);
    }

    public final int size() {
        return SubscriberListUtil.size(this.items);
    }

    public final Subscriber get(int idx) {
        return SubscriberListUtil.get(idx, this.items);
    }

    /**
     * Moves the last element into each null slot and drops the tail, repeating until no null is
     * left; child order is not kept.
     */
    public void clearMarked() {
        if (!this.modified) {
            return;
        }
        Vector items = this.items;
        while (true) {
            int index = SubscriberListUtil.indexOf(null, items);
            if (index == -1) {
                this.modified = false;
                return;
            } else {
                SubscriberListUtil.set(SubscriberListUtil.get(SubscriberListUtil.size(items) - 1, items), index, items);
                SubscriberListUtil.removeAt(SubscriberListUtil.size(items) - 1, items);
            }
        }
    }

    public void notifyChildren(int time, int delta) {
        // Children appended while the loop runs sit at or past this count, so they get a zero
        // delta for this event.
        int notifyCount = SubscriberListUtil.size(this.items);
        for (int i = 0; i < SubscriberListUtil.size(this.items); i++) {
            Subscriber child = SubscriberListUtil.get(i, this.items);
            if (child != null) {
                int childDelta = delta;
                if (i >= notifyCount) {
                    childDelta = 0;
                }
                child.onEvent(time, childDelta);
            }
        }
    }

    public final void setRate(int value) {
        this.rate = FixedMath.shiftDown(0, value);
    }

    public final int getRate() {
        return FixedMath.shiftUp(0, this.rate);
    }

    public void readState(StreamReader stream) {
        // Fields are read in stream order; the rate is taken raw, not through setRate.
        this.tick = stream.nextInt();
        this.stopped = stream.readBoolean();
        this.rate = stream.readInt();
        SubscriberListUtil.fillFrom(stream, this.items);
        this.modified = false;
    }

    public final void reset() {
        this.tick = 0;
        this.stopped = true;
    }

    public static GroupData from(Object obj) {
        return (GroupData) obj;
    }

    public final void onEvent(int time, int delta) {
        if (!isStopped()) {
            int rate = this.rate;
            // Scales delta by the rate and splits the result into whole ticks, which go on to the
            // children, and a fraction, which stays in remainder.
            if (!FixedMath.isEqual(FixedMath.powerOfTwo(16), rate)) {
                int fixed = FixedMath.shiftLeft(delta, 16);
                int contribution = FixedMath.scale(this.rate, 16, fixed);
                int accumulated = FixedMath.checkFixed(FixedMath.addFixed(this.remainder, contribution));
                delta = FixedMath.shiftRight(16, accumulated);
                this.remainder = FixedMath.fixedDiff(FixedMath.shiftLeft(delta, 16), accumulated);
            }
            this.tick += delta;
            notifyChildren(this.tick, delta);
        }
        // Runs even while stopped, so pending removals are still compacted.
        clearMarked();
    }

    public final void start() {
        this.stopped = false;
    }

    public final void startAll() {
        start();
        for (int i = SubscriberListUtil.initialIndex(); i < SubscriberListUtil.size(this.items); i++) {
            Subscriber child = SubscriberListUtil.get(i, this.items);
            if (child != null && (child instanceof GroupData)) {
                ((GroupData) child).startAll();
            }
        }
    }

    public final void resetAll() {
        reset();
        for (int i = SubscriberListUtil.initialIndex(); i < SubscriberListUtil.size(this.items); i++) {
            Subscriber child = SubscriberListUtil.get(i, this.items);
            if (child != null && (child instanceof GroupData)) {
                ((GroupData) child).resetAll();
            }
        }
    }

    public final void stop() {
        this.stopped = true;
    }

    public void add(Subscriber child) {
        // Duplicates are ignored, so add never puts the same child in twice.
        if (!contains(child)) {
            SubscriberListUtil.add(child, this.items);
        }
    }

    public void remove(Subscriber child) {
        int idx = SubscriberListUtil.indexOf(child, this.items);
        if (idx >= 0) {
            SubscriberListUtil.set(null, idx, this.items);
            this.modified = true;
        }
    }
}
