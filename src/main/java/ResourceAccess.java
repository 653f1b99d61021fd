/**
 * Typed accessors for values inside a StreamReader. Each reader method fetches the value at the
 * given index with getValue and passes it to the target type's cast or conversion method. The
 * variants ending in At take a cache cell id instead: they get that cell's stream from
 * TileCache.readCell, which acquires the cell and gives the reference back before returning, and
 * then delegate to the matching reader method. The stream is therefore read after the cell's
 * reference count has already dropped again.
 */
public final class ResourceAccess {
    public static DisplayGroup getDisplayGroupAt(int entry, int index) {
        // Example: getDisplayGroupAt(65538, 1) reads cell 65538's stream and returns value 1 as a
        // DisplayGroup. This is the same lookup LevelScene2 performs on the handle it acquired.
        return getDisplayGroup(TileCache.readCell(entry), index);
    }

    public static short[] getShortTripleAt(int entry, int index) {
        return readShortTriple(TileCache.readCell(entry), index);
    }

    private static short[] readShortTriple(StreamReader e, int index) {
        // This is only a cast: the stored value must already be a short[], or a ClassCastException
        // is thrown.
        return ShortTriple.cast(e.getValue(index));
    }

    private static short[] readShortArray(StreamReader e, int index) {
        return ArrayCodec.asShortArray(e.getValue(index));
    }

    public static short[] getShortArrayAt(int entry, int index) {
        return readShortArray(TileCache.readCell(entry), index);
    }

    public static Drawable getDrawable(StreamReader e, int index) {
        return Drawable.cast(e.getValue(index));
    }

    public static Callback getCallback(StreamReader e, int index) {
        return Callback.asTileSet(e.getValue(index));
    }

    public static Callback getCallbackAt(int entry, int index) {
        return getCallback(TileCache.readCell(entry), index);
    }

    public static Body getBody(StreamReader e, int index) {
        return Body.cast(e.getValue(index));
    }

    private static BlockAccessor readBlockAccessor(StreamReader e, int index) {
        return BlockAccessor.cast(e.getValue(index));
    }

    public static BlockAccessor getBlockAccessorAt(int entry, int index) {
        return readBlockAccessor(TileCache.readCell(entry), index);
    }

    public static SliderControl getSliderControl(StreamReader e, int index) {
        return SliderControl.cast2(e.getValue(index));
    }

    public static TileLayer getTileLayer(StreamReader e, int index) {
        return TileLayer.cast3(e.getValue(index));
    }

    public static ScrollLayer getScrollLayer(StreamReader e, int index) {
        return ScrollLayer.asScrollLayer(e.getValue(index));
    }

    public static FocusWidget getFocusWidget(StreamReader e, int index) {
        return FocusWidget.cast(e.getValue(index));
    }

    public static Menu getMenu(StreamReader e, int index) {
        return Menu.asMenu(e.getValue(index));
    }

    public static ColorSprite getColorSprite(StreamReader e, int index) {
        return ColorSprite.cast(e.getValue(index));
    }

    public static ShortText getShortText(StreamReader e, int index) {
        return ShortText.cast(e.getValue(index));
    }

    public static ShortText getShortTextAt(int entry, int index) {
        return getShortText(TileCache.readCell(entry), index);
    }

    public static MessageView getMessageView(StreamReader e, int index) {
        return MessageView.from(e.getValue(index));
    }

    public static MessageView getMessageViewAt(int entry, int index) {
        return getMessageView(TileCache.readCell(entry), index);
    }

    public static RangeList getRangeList(StreamReader e, int index) {
        return RangeList.fromObject(e.getValue(index));
    }

    public static GroupData getGroupData(StreamReader e, int index) {
        return GroupData.from(e.getValue(index));
    }

    public static DisplayGroup getDisplayGroup(StreamReader e, int index) {
        return DisplayGroup.fromObject(e.getValue(index));
    }
}
