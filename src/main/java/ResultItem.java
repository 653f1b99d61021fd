/**
 * Highlight group holding one coloured sprite. attach sizes the group and sprite to a widget and
 * inserts them into it.
 */
public final class ResultItem extends DisplayGroup {
    public final void init() {
        setParent(null);
        ColorSprite item = new ColorSprite();
        item.setColors(ShortTriple.of(12, 98, 195));
        item.setParent(this);
    }
    public final void attach(FocusWidget widget) {
        setSize(widget.width, widget.height);
        childAt(0).setSize(widget.width, widget.height);
        setParent(widget);
        byte v = widget.kind;
        // Widgets of kind -4 or -18 get the highlight after their first child; all others get it
        // through insertChild.
        if (v == -4 || v == -18) {
            widget.insertAfter(this, widget.childAt(0));
        } else {
            widget.insertChild(this);
        }
    }
    public final void clear() {
        setParent(null);
    }
}
