public final class ResultItem extends DisplayGroup {
    public final void init() {
        setParent(null);
        ColorSprite item = new ColorSprite();
        item.setColors(ShortTriple.of(12, 98, 195));
        item.setParent(this);
    }
    public final void handleInput(FocusWidget widget) {
        setClipped(widget.isClipped());
        getChildAt(0).setClipped(widget.isClipped());
        setParent(widget);
        byte v = widget.kind;
        if (v == -4 || v == -18) {
            widget.setFocused(this, widget.getChildAt(0));
        } else {
            show();
        }
    }
    public final void clear() {
        setParent(null);
    }
}
