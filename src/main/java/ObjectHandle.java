public final class ObjectHandle {

    public final void release() {
        StreamReader holder = source;
        if(holder != null) {
            if(holder.isDone() || holder.isPending())
                holder.resume();
            source = null;
        }
        flags = 0;
    }

    public final int getCount() {
        return BitOps.getField(flags, 0x3fff, 0);
    }

    private void setColor(short color) {
        flags = BitOps.setField(flags, color, 0xff0000, 16);
    }

    public final boolean isFlagged() {
        return BitOps.isSet(flags, 0x4000);
    }

    public final boolean isValid() {
        if(source != null && source.isDone())
            return true;
        return false;
    }

    public final void setFlag() {
        flags = BitOps.setBits(flags, 0x4000);
    }

    public final boolean hasSource() {
        if(source == null)
            return false;
        return true;
    }

    public final short getColor() {
        return (short)BitOps.getField(flags, 0xff0000, 16);
    }

    public final void increment() {
        flags = BitOps.addToField(flags, 1, 16383, 0);
    }

    public final void decrement() {
        flags = BitOps.addToField(flags, -1, 16383, 0);
    }

    public final void bind(StreamReader holder, int type, short color) {
        source = holder;
        this.type = type;
        setColor(color);
        if(TileCache.isFlagSet(type))
            setFlag();
    }

    public ObjectHandle() {
        type = 61;
        flags = 0;
    }

    public StreamReader source;
    public int type;
    // bits 0-13: count, bit 14: flag, bits 16-23: color
    public int flags;
}
