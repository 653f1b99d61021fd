/**
 * Lays a menu's items side by side inside the group at child 0, each as wide as the first item. It
 * can place previous and next arrows from child 1 at the row's ends and centre text items
 * vertically, then selects the given index. An empty menu gets a zero-size group and no selection.
 */
public final class ListLayout
{
    public static void layoutMenu(Menu menu, int index)
    {
        layoutMenuDetailed(menu, index, true, true);
    }

    public static void layoutMenuDetailed(Menu menu, int index, boolean withArrows,
                                          boolean centerText)
    {
        DisplayGroup group = (DisplayGroup)menu.childAt(0);

        int emptyFlag;
        if (menu.itemCount() <= 0) emptyFlag = 1;
        else emptyFlag = 0;

        int empty = emptyFlag;
        short itemWidth = 0;
        short itemHeight = 0;
        short itemTop = 0;

        if (empty == 0)
        {
            Body first = menu.itemAt(0);
            itemWidth  = first.width;
            itemHeight = first.height;
            itemTop    = first.y;
        }

        short menuWidth  = menu.width;
        short menuHeight = menu.height;

        if (withArrows)
        {
            DisplayGroup arrows = (DisplayGroup)menu.childAt(1);

            FocusWidget upArrow   = (FocusWidget)arrows.childAt(0);
            FocusWidget downArrow = (FocusWidget)arrows.childAt(1);

            // Arrows are centred on the first item's height: an item 20 high and an arrow 8 high
            // give y 6.
            int arrowY = (itemHeight - upArrow.height) / 2;

            menu.nextArrow = downArrow;
            menu.prevArrow = upArrow;

            arrows.setSize(menuWidth, menuHeight);
            arrows.setPosition((short)0, (short)0);
            upArrow.setPosition((short)1, (short)arrowY);
            // The down arrow sits one pixel in from the right edge, mirroring the up arrow one
            // pixel in from the left.
            downArrow.setPosition((short)(menuWidth - downArrow.width - 1),
                                  (short)arrowY);

            boolean multiple;
            if (menu.itemCount() > 1) multiple = true;
            else multiple = false;

            // With one item or none there is nothing to scroll to, so the arrows are hidden.
            arrows.setVisible(multiple);
        }

        group.setPosition((short)11, (short)0);
        group.setSize(itemWidth, itemHeight);
        menu.target = group;

        int count = menu.itemCount();
        int offsetX = 0;

        for (int slot = 0; slot < count; ++slot)
        {
            FocusWidget item = menu.itemAt(slot);

            item.setParent(group);
            // Each item sits one item width to the right of the previous one, at the first item's
            // top. So slot 2 with width 40 lands at x 80.
            item.setPosition((short)offsetX, itemTop);
            offsetX += itemWidth;

            if (item.childAt(0) instanceof MessageView && centerText)
            {
                MessageView text = (MessageView)item.childAt(0);
                short textY = (short)((itemHeight - text.height) / 2);
                text.setPosition(text.x, textY);
            }
        }

        // Alignment runs only after every item is parented. Selection happens only when there is
        // at least one item.
        menu.alignTarget();

        if (empty == 0) menu.selectIndex(index, false);
    }
}
