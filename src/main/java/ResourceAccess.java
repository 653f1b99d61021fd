public final class ResourceAccess {
    public static DisplayGroup getDisplayGroupAt(int entry, int index) {
        return getDisplayGroup(TileCache.readCell(entry), index);
    }

    public static short[] getShortTripleAt(int entry, int index) {
        return readShortTriple(TileCache.readCell(entry), index);
    }

    private static short[] readShortTriple(StreamReader e, int index) {
        short[] triple;
        triple = ShortTriple.cast(e.getValue(index));
        return triple;
    }

    private static short[] readShortArray(StreamReader e, int index) {
        short[] byteAy;
        byteAy = ArrayCodec.asShortArray(e.getValue(index));
        return byteAy;
    }

    public static short[] getShortArrayAt(int entry, int index) {
        return readShortArray(TileCache.readCell(entry), index);
    }

    public static Drawable getDrawable(StreamReader mEntryResource, int i) {
        Drawable drawable;
        drawable = Drawable.cast(mEntryResource.getValue(i));
        return drawable;
    }

    public static Callback getCallback(StreamReader e, int index) {
        Callback tiles;
        tiles = Callback.asTileSet(e.getValue(index));
        return tiles;
    }

    public static Callback getCallbackAt(int entry, int index) {
        return getCallback(TileCache.readCell(entry), index);
    }

    public static Body getBody(StreamReader e, int index) {
        Body mBoxB;
        mBoxB = Body.cast(e.getValue(index));
        return mBoxB;
    }

    private static BlockAccessor readBlockAccessor(StreamReader e, int index) {
        BlockAccessor tileBlockA;
        tileBlockA = BlockAccessor.cast(e.getValue(index));
        return tileBlockA;
    }

    public static BlockAccessor getBlockAccessorAt(int entry, int index) {
        return readBlockAccessor(TileCache.readCell(entry), index);
    }

    public static SliderControl getSliderControl(StreamReader e, int index) {
        SliderControl ary;
        ary = SliderControl.cast2(e.getValue(index));
        return ary;
    }

    public static TileLayer getTileLayer(StreamReader e, int index) {
        TileLayer tileSetB;
        tileSetB = TileLayer.cast3(e.getValue(index));
        return tileSetB;
    }

    public static ScrollLayer getScrollLayer(StreamReader e, int index) {
        ScrollLayer bakedScrollLayer;
        bakedScrollLayer = ScrollLayer.asScrollLayer(e.getValue(index));
        return bakedScrollLayer;
    }

    public static FocusWidget getFocusWidget(StreamReader e, int index) {
        FocusWidget widget;
        widget = FocusWidget.cast(e.getValue(index));
        return widget;
    }

    public static Menu getMenu(StreamReader e, int index) {
        Menu menu;
        menu = Menu.asMenu(e.getValue(index));
        return menu;
    }

    public static ColorSprite getColorSprite(StreamReader e, int index) {
        ColorSprite sprite;
        sprite = ColorSprite.cast(e.getValue(index));
        return sprite;
    }

    public static ShortText getShortText(StreamReader e, int index) {
        ShortText byteStringA;
        byteStringA = ShortText.cast(e.getValue(index));
        return byteStringA;
    }

    public static ShortText getShortTextAt(int entry, int index) {
        return getShortText(TileCache.readCell(entry), index);
    }

    public static MessageView getMessageView(StreamReader e, int i) {
        MessageView view;
        view = MessageView.from(e.getValue(i));
        return view;
    }

    public static MessageView getMessageViewAt(int entry, int index) {
        return getMessageView(TileCache.readCell(entry), index);
    }

    public static RangeList getRangeList(StreamReader mEntryResource, int i) {
        RangeList ranges;
        ranges = RangeList.fromObject(mEntryResource.getValue(i));
        return ranges;
    }

    public static GroupData getGroupData(StreamReader e, int index) {
        GroupData record;
        record = GroupData.from(e.getValue(index));
        return record;
    }

    public static DisplayGroup getDisplayGroup(StreamReader e, int index) {
        DisplayGroup da;
        da = DisplayGroup.fromObject(e.getValue(index));
        return da;
    }
}
