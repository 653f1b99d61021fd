import java.util.Vector;

public class GroupData extends Subscriber {
    public Vector items;
    public boolean active;
    public boolean modified;
    public int tick;
    public int flags = FixedMath.checkFixed(FixedMath.powerOfTwo(16));
    public int hash = FixedMath.checkFixed(FixedMath.zeroFixed());

    public final boolean contains(Subscriber child) {
        return SubscriberListUtil.indexOf(child, this.items) >= 0;
    }

    public GroupData() {
        this.items = SubscriberListUtil.newList();
    }

    public final boolean isReady() {
        return this.active || FixedMath.isEqual(FixedMath.zeroFixed(), this.flags);
    }

    public final int size() {
        return SubscriberListUtil.size(this.items);
    }

    public final Subscriber get(int idx) {
        return SubscriberListUtil.get(idx, this.items);
    }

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

    public final void setFlags(int value) {
        this.flags = FixedMath.shiftDown(0, value);
    }

    public final int getFlags() {
        return FixedMath.shiftUp(0, this.flags);
    }

    public void readState(StreamReader stream) {
        this.tick = stream.nextInt();
        this.active = stream.readBoolean();
        this.flags = stream.readInt();
        SubscriberListUtil.fillFrom(stream, this.items);
        this.modified = false;
    }

    public final void reset() {
        this.tick = 0;
        this.active = true;
    }

    public static GroupData from(Object obj) {
        return (GroupData) obj;
    }

    public final void onEvent(int pred, int delta) {
        if (!isReady()) {
            int flags = this.flags;
            if (!FixedMath.isEqual(FixedMath.powerOfTwo(16), flags)) {
                int fixed = FixedMath.shiftLeft(delta, 16);
                int contribution = FixedMath.scale(this.flags, 16, fixed);
                int accumulated = FixedMath.checkFixed(FixedMath.addFixed(this.hash, contribution));
                delta = FixedMath.shiftRight(16, accumulated);
                this.hash = FixedMath.fixedDiff(FixedMath.shiftLeft(delta, 16), accumulated);
            }
            this.tick += delta;
            notifyChildren(this.tick, delta);
        }
        clearMarked();
    }

    public final void clearActive() {
        this.active = false;
    }

    public final void deactivateChildren() {
        clearActive();
        for (int i = SubscriberListUtil.initialIndex(); i < SubscriberListUtil.size(this.items); i++) {
            Subscriber child = SubscriberListUtil.get(i, this.items);
            if (child != null && (child instanceof GroupData)) {
                ((GroupData) child).deactivateChildren();
            }
        }
    }

    public final void activateChildren() {
        reset();
        for (int i = SubscriberListUtil.initialIndex(); i < SubscriberListUtil.size(this.items); i++) {
            Subscriber child = SubscriberListUtil.get(i, this.items);
            if (child != null && (child instanceof GroupData)) {
                ((GroupData) child).activateChildren();
            }
        }
    }

    public final void setActive() {
        this.active = true;
    }

    public void add(Subscriber child) {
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
