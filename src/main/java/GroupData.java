import java.util.Vector;

public class GroupData extends Subscriber {
    public Vector items;
    public boolean active;
    public boolean modified;
    public int tick;
    public int flags = FixedMath.checkFixed(FixedMath.powerOfTwo(16));
    public int hash = FixedMath.checkFixed(FixedMath.zeroFixed());

    public final boolean contains(Subscriber child) {
        return VectorUtil.indexOf(child, this.items) >= 0;
    }

    public GroupData() {
        this.items = VectorUtil.newList();
    }

    public final boolean isReady() {
        return this.active || FixedMath.isEqual(FixedMath.zeroFixed(), this.flags);
    }

    public final int size() {
        return VectorUtil.size(this.items);
    }

    public final Subscriber get(int idx) {
        return VectorUtil.get(idx, this.items);
    }

    public void clearMarked() {
        if (!this.modified) {
            return;
        }
        Vector items = this.items;
        while (true) {
            int index = VectorUtil.indexOf(null, items);
            if (index == -1) {
                this.modified = false;
                return;
            } else {
                VectorUtil.set(VectorUtil.get(VectorUtil.size(items) - 1, items), index, items);
                VectorUtil.removeAt(VectorUtil.size(items) - 1, items);
            }
        }
    }

    public void notifyChildren(int time, int delta) {
        int notifyCount = VectorUtil.size(this.items);
        for (int i = 0; i < VectorUtil.size(this.items); i++) {
            Subscriber child = VectorUtil.get(i, this.items);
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

    public void load(DataStream stream) {
        this.tick = stream.nextInt();
        this.active = stream.readBoolean();
        this.flags = stream.readInt();
        VectorUtil.fillFrom(stream, this.items);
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
                this.hash = FixedMath.scale(FixedMath.shiftLeft(delta, 16), accumulated);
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
        for (int i = VectorUtil.initialIndex(); i < VectorUtil.size(this.items); i++) {
            Subscriber child = VectorUtil.get(i, this.items);
            if (child != null && (child instanceof GroupData)) {
                ((GroupData) child).deactivateChildren();
            }
        }
    }

    public final void activateChildren() {
        reset();
        for (int i = VectorUtil.initialIndex(); i < VectorUtil.size(this.items); i++) {
            Subscriber child = VectorUtil.get(i, this.items);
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
            VectorUtil.add(child, this.items);
        }
    }

    public void remove(Subscriber child) {
        int idx = VectorUtil.indexOf(child, this.items);
        if (idx >= 0) {
            VectorUtil.set(null, idx, this.items);
            this.modified = true;
        }
    }
}
