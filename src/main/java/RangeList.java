/**
 * Places children in fixed slots, each with a start and a length in ranges, and passes each child
 * only the part of a time step that falls inside its range. Slots are filled only through
 * addRange, add is ignored, and removal nulls slots without compacting, so slot i stays lined up
 * with ranges entries 2i and 2i+1. With no ranges it behaves as a plain GroupData.
 */
public final class RangeList extends GroupData {
    public short[] ranges = null;

    public RangeList() {
    }

    public static RangeList fromObject(Object obj) {
        return (RangeList) obj;
    }

    public final void addRange(Subscriber child, int start, int end) {
        int idx = 0;
        while (idx < SubscriberListUtil.size(this.items) && SubscriberListUtil.get(idx, this.items) != null) {
            idx++;
        }
        SubscriberListUtil.set(child, idx, this.items);
        this.ranges[(idx * 2) + 0] = (short) start;
        this.ranges[(idx * 2) + 1] = (short) end;
    }

    private boolean isEmpty() {
        return this.ranges.length == 0;
    }

    public RangeList(int size) {
        this.ranges = new short[size * 2];
        SubscriberListUtil.setSize(size, this.items);
    }

    @Override
    public final void readState(StreamReader stream) {
        super.readState(stream);
        // The stream gives the count of shorts, so the slot count is half of it.
        short size = stream.nextShort();
        this.ranges = stream.readShortArray(size);
        SubscriberListUtil.setSize(size / 2, this.items);
    }

    @Override
    public final void clearMarked() {
    }

    @Override
    public final void notifyChildren(int time, int delta) {
        if (!isEmpty()) {
            for (int i = 0; i < SubscriberListUtil.size(this.items); i++) {
                Subscriber child = SubscriberListUtil.get(i, this.items);
                if (child != null) {
                    short min = this.ranges[(i * 2) + 0];
                    short length = this.ranges[(i * 2) + 1];
                    int sum = length != Short.MAX_VALUE ? min + length : Short.MAX_VALUE;
                    short max = (short) sum;
                    int offset = time - delta;
                    int end = time;
                    // 32767 marks a range without an end
                    if ((time >= min && (offset <= max || max == 32767)) || (offset >= min && (time <= max || max == 32767))) {
                        // Clips the step to the range and passes time relative to the start. For
                        // example, start 100, length 50, time 170 and delta 30 give offset 140 and
                        // end 150, so the child gets onEvent(50, 10).
                        if (min > offset) {
                            offset = min;
                        }
                        if (max != 32767 && max < time) {
                            end = max;
                        }
                        child.onEvent(end - min, end - offset);
                    }
                }
            }
            return;
        }
        super.notifyChildren(time, delta);
    }

    @Override
    public final void add(Subscriber child) {
    }

    @Override
    public final void remove(Subscriber child) {
        for (int i = 0; i < SubscriberListUtil.size(this.items); i++) {
            if (SubscriberListUtil.get(i, this.items) == child) {
                SubscriberListUtil.set(null, i, this.items);
            }
        }
    }
}
