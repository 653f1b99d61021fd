/**
 * Lays out a yes/no prompt screen. The prompt text goes into a scroll layer above the answer list,
 * and the two answer widgets carry the yes and no commands as pivots. When the text overflows the
 * frame, the layer is sized to scroll within the frame. Otherwise the text and list are centred
 * together. Soft-key modes depend on the page id, and pages 22 and 19 replace the first root child
 * with a side-menu sprite.
 */
public final class GameLayoutScreen extends ItemListScreen {
    public int yesCommand;
    public int noCommand;
    public int textIndex;
    public DisplayGroup cursorItem;
    public ColorSprite sideMenu;

    public GameLayoutScreen(int pageId, int groupId, int yesCommand, int noCommand, int textIndex) {
        super(pageId, groupId);
        this.yesCommand = yesCommand;
        this.noCommand = noCommand;
        this.textIndex = textIndex;
        this.flags = 4;
    }
    public final void update() {
        super.update();
        StreamReader s = resource;
        FocusWidget yesAnswer = FocusWidget.cast(s.getValue(5));
        FocusWidget noAnswer = FocusWidget.cast(s.getValue(6));
        // The byte cast keeps only the low 8 bits, sign-extended, so a command of 200 becomes -56.
        yesAnswer.pivot = (short)(byte)yesCommand;
        noAnswer.pivot = (short)(byte)noCommand;
        ListLayout.layoutMenu(items, selectedIndex);
        ShortText text = ResourceAccess.getShortText(s, textIndex);
        ScrollLayer layer;
        Body message;
        Body frame;
        short w;
        int h;
        layer = ResourceAccess.getScrollLayer(s, 3);
        frame = ResourceAccess.getBody(s, 7);
        // Page 19 gives the text the whole frame height and leaves the list unclipped. Other pages
        // reserve the list's height below the text.
        if (pageId != 19)
            h = frame.height - items.height;
        else {
            h = frame.height;
            items.setClipped(false);
        }
        message = (MessageView) layer.getItem(0);
        LayoutHelper.layoutRow(layer, text);
        // The overflow branch anchors the content at the bottom of the available height h and the
        // list at the bottom of the frame, with the layer filling h so it can scroll.
        if (message.height >= h) {
            DisplayGroup content = (DisplayGroup) layer.childAt(1);
            w = frame.width;
            content.translate((short)(w/2), (short)(h - content.height/2));
            layer.target.setSize(w, (short)(h - content.height));
            layer.setSize(w, (short)h);
            layer.setPosition((short)0, (short)0);
            super.items.translate((short)(w/2), (short)(frame.height - super.items.height/2));
        } else {
            w = frame.width;
            // Example for a page other than 19: frame height 300, layer 100, list 40 gives centerY
            // 150 and halfHeight 70, so the layer sits at y 80 and the list at y 180.
            int centerY = frame.height / 2;
            int halfHeight = pageId == 19 ?
                layer.height/2 :
                (layer.height + items.height)/2;
            short layerHeight = layer.height;
            DisplayGroup content = (DisplayGroup) layer.childAt(1);
            content.setPosition((short)0, (short)0);
            content.setClipped(false);
            layer.target.setSize(w, layerHeight);
            layer.setSize(w, layerHeight);
            layer.setPosition((short)0, (short)(centerY - halfHeight));
            super.items.setPosition((short)0, (short)(centerY - halfHeight + layer.height));
        }
        layer.alignTarget();
        // Each page id selects its own pair of soft-key modes. Any page not listed gets (0,-10)
        // and (1,-12).
        switch(pageId) {
            case 30:
                leftSoftKey.setMode(0, -11);
                rightSoftKey.setMode(1, -12);
                break;
            case 7:
                leftSoftKey.setMode(0, -10);
                rightSoftKey.setMode(2, -11);
                break;
            case 19:
                leftSoftKey.setMode(7, 0);
                rightSoftKey.setMode(1, -12);
                break;
            default:
                leftSoftKey.setMode(0, -10);
                rightSoftKey.setMode(1, -12);
                break;
        }
    }
    public final boolean checkAvailable(int num) {
        boolean result = super.checkAvailable(num);
        switch(num) {
            // Commands -62 and -63 report the same availability as -2.
            case -62:
            case -63:
                result = super.checkAvailable(-2);
                break;
        }
        return result;
    }
    public final boolean onKey(Body v, int dir, int ospr) {
        ScrollLayer layer = ScrollLayer.asScrollLayer(resource.getValue(3));
        // The scroll layer sees the key first, so scrolling keys are consumed before the list
        // handles them.
        if (layer.handleEvent(v, dir, ospr) || super.onKey(v, dir, ospr))
            return true;
        return false;
    }
    public final void bindHandle() {
        super.bindHandle();
        if (pageId == 22 || pageId == 19) {
            cursorItem = (DisplayGroup) root.childAt(0);
            // The first root child is detached and kept in cursorItem, and sprite 17 is shown
            // under root in its place.
            cursorItem.setParent(null);
            sideMenu = ColorSprite.cast(resource.getValue(17));
            sideMenu.setParent(root);
            sideMenu.setVisible(true);
        }
    }
}
