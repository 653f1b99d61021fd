public final class TileLayer extends AnimatedNode {
    public short[] tileIndices;

    public TileLayer() {
    }

    public final void onEvent(int eventId, int eventData) {
        // Events are ignored until the layer is attached to a parent.
        if (parent == null) {
            return;
        }

        ArrayCodec.interpolate(eventId, vals, tileIndices);
        update();
    }

    public final void readState(StreamReader stream) {
        super.readState(stream);
        // Must follow super.readState so the fields are read in stream order.
        tileIndices = ArrayCodec.asShortArray(stream.readAny((byte) 89, false, false));
    }

    public static TileLayer cast3(Object o) {
        return (TileLayer) o;
    }
}
