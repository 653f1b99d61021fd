public final class LayoutHelper {
    public static void layoutRow(ScrollLayer layer, ShortText text) {
        DisplayGroup content = (DisplayGroup) layer.getChildAt(0);
        int width = layer.posX;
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
        DisplayGroup content = (DisplayGroup) layer.getChildAt(0);
        int width = layer.posX;
        int height = layer.height;
        layer.target = content;
        Body slot1 = layer.getItem(0);
        slot1.setParent(content);
        int mx = (content.posX - slot1.posX)/2;
        slot1.setPosition((short)mx, (short)0);
        MessageView label = (MessageView) layer.getItem(1);
        label.setParent(content);
        label.setText(text);
        int len = label.getLength();
        int capacity = 0;
        if (slot1.clipped) {
            int heightPer = slot1.height / len;
            capacity = (heightPer + 1) * len;
        }
        int lines = label.lineCount;
        label.setPosition(label.anchor, (short)capacity);
        if (lines > (height - capacity) / len)
            height = len * (height / len);
        content.setSize((short)width, (short)height);
        layer.alignTarget();
    }
}
