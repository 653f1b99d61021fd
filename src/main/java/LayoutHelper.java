public final class LayoutHelper {
    public static void layoutRow(ScrollLayer layer, ShortText text) {
        DisplayGroup content = (DisplayGroup) layer.childAt(0);
        int width = layer.width;
        int height = layer.height;
        layer.target = content;
        MessageView m = (MessageView) layer.getItem(0);
        m.setParent(content);
        m.setText(text);
        int len = m.getLength();
        if (m.lineCount > (height / len))
            height = len * (height / len);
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
        int len = label.getLength();
        int capacity = 0;
        if (slot1.visible) {
            int heightPer = slot1.height / len;
            capacity = (heightPer + 1) * len;
        }
        int lines = label.lineCount;
        label.setPosition(label.x, (short)capacity);
        if (lines > (height - capacity) / len)
            height = len * (height / len);
        content.setSize((short)width, (short)height);
        layer.alignTarget();
    }
}
