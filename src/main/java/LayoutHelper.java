/**
 * Lays out a scroll layer's text: the layer's first child becomes the scroll target, the message
 * view is moved into it and given the text, and the target's height is trimmed to whole lines when
 * the text overflows. The column variant also centres an item above the text and pushes the text
 * below it.
 */
public final class LayoutHelper {
    public static void layoutRow(ScrollLayer layer, ShortText text) {
        DisplayGroup content = (DisplayGroup) layer.childAt(0);
        int width = layer.width;
        int height = layer.height;
        layer.target = content;
        MessageView m = (MessageView) layer.getItem(0);
        m.setParent(content);
        m.setText(text);
        int lineHeight = m.getLineHeight();
        // Trimming happens only on overflow. Height 100 with line height 12 fits 8 lines, so the
        // target becomes 96 tall.
        if (m.lineCount > (height / lineHeight))
            height = lineHeight * (height / lineHeight);
        content.setSize((short)width, (short)height);
        layer.alignTarget();
    }
    public static void layoutColumn(ScrollLayer layer, ShortText text) {
        DisplayGroup content = (DisplayGroup) layer.childAt(0);
        int width = layer.width;
        int height = layer.height;
        layer.target = content;
        Body slot1 = layer.getItem(0);
        slot1.setParent(content);
        int mx = (content.width - slot1.width)/2;
        slot1.setPosition((short)mx, (short)0);
        MessageView label = (MessageView) layer.getItem(1);
        label.setParent(content);
        label.setText(text);
        int lineHeight = label.getLineHeight();
        int capacity = 0;
        if (slot1.visible) {
            // A visible top item reserves its whole lines plus one. Height 30 with line height 12
            // gives (2+1)×12 = 36.
            int heightPer = slot1.height / lineHeight;
            capacity = (heightPer + 1) * lineHeight;
        }
        int lines = label.lineCount;
        label.setPosition(label.x, (short)capacity);
        // The overflow test uses the height left under the top item, but the trim snaps the full
        // height.
        if (lines > (height - capacity) / lineHeight)
            height = lineHeight * (height / lineHeight);
        content.setSize((short)width, (short)height);
        layer.alignTarget();
    }
}
