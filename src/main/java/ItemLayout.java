/**
 * Lays out the rows of a ScrollLayer inside its first child group. Rows are stacked at a fixed
 * pitch of item height plus spacing. With flag -15 or -19, the group moves right to make room for
 * an arrow column whose arrows sit at the top and bottom of the visible span. With flag -17,
 * one-pixel separator lines are added at the top, at the bottom and under each row.
 * removeSeparators undoes those additions and assumes they are still the last children. insertItem
 * and removeItem shift rows by one slot, restack them at index times item height, and then refresh
 * the bounds.
 */
public final class ItemLayout
{
    public static short getContentBottom(ScrollLayer scroll)
    {
        // The target group must have at least one child; the result is the bottom edge of its last
        // child.
        DisplayGroup dg = scroll.target;
        Body last = dg.childAt(dg.childCount() - 1);
        return (short)(last.y + last.height);
    }

    public static void layout(ScrollLayer scroll, int spacing)
    {
        DisplayGroup dg = (DisplayGroup)scroll.childAt(0);
        boolean special = scroll.flags == -17;
        // Flag -17 reserves one extra pixel per row for the separator under it, and one pixel at
        // the top.
        int pad = special ? 1 : 0;
        short width = scroll.width;
        short visH = scroll.height;
        int availH = visH - pad;
        int count = scroll.count;
        int itemH = scroll.getItem(0).height + pad;
        int totalH = itemH;
        // For example, 5 rows of height 20 with spacing 2 give 5*20 + 4*2 = 108.
        totalH = totalH * count + (count - 1) * spacing;
        short inset = 0;
        scroll.target = dg;
        if (isSpecial(scroll.flags))
        {
            DisplayGroup outer = (DisplayGroup)scroll.childAt(1);
            FocusWidget prevArrow = (FocusWidget)outer.childAt(0);
            FocusWidget nextArrow = (FocusWidget)outer.childAt(1);
            inset = prevArrow.width;
            short arrowHeight = prevArrow.height;
            // The span is the smaller of content height and available height. For example, content
            // 108 in available 80 gives 80, and the group is then placed at visH-80, aligning it
            // to the bottom.
            int spanH = MathUtil.minInt(totalH, availH);
            int gapBelow = visH - spanH;
            dg.setPosition(inset, (short)gapBelow);
            dg.setSize((short)(width - inset), (short)spanH);
            scroll.nextArrow = nextArrow;
            scroll.prevArrow = prevArrow;
            outer.setPosition((short)0, (short)(visH - spanH));
            outer.setSize(inset, (short)spanH);
            prevArrow.setPosition((short)0, (short)0);
            int startY = spanH - arrowHeight;
            // The next arrow sits at the bottom of the span, one arrow height up from its end.
            nextArrow.setPosition((short)0, (short)startY);
        }
        else
        {
            dg.setPosition((short)0, (short)pad);
            if (totalH > availH)
            {
                // Fit as many whole rows as the visible height allows
                int rows = (availH + spacing) / (itemH + spacing);
                // For example, available 80, item 20 and spacing 2 give rows = 82/22 = 3, so the
                // height shrinks to 3*20 + 2*2 = 64 and no row is cut off.
                availH = rows * itemH + (rows - 1) * spacing;
            }
            dg.setSize(width, (short)availH);
        }
        // Separators are added after the group is sized because alignLast reads the target group's
        // final height and y.
        if (special)
            addSeparators(scroll);

        int offset = 0;
        int idx = 0;
        while (idx < count)
        {
            Body item = scroll.getItem(idx);
            if (item instanceof FocusWidget)
            {
                FocusWidget fw = (FocusWidget)item;
                // Disabled focus widgets are hidden and do not advance the offset, so later rows
                // close the gap.
                if (fw.enabled)
                {
                    fw.setPosition((short)0, (short)offset);
                    Body content;
                    // Where the text view sits in the child tree depends on the widget kind, and
                    // each case casts it to MessageView.
                    if (fw.kind == -18)
                        content = (MessageView) ((MovingPlatform)fw.childAt(1)).childAt(0);
                    else if (fw.kind == -4)
                        content = (MessageView)fw.childAt(1);
                    else
                        content = (MessageView)fw.childAt(0);
                    fw.setSize(dg.width, fw.height);
                    // The text shifts right by the arrow inset. In arrow mode it also narrows by
                    // the same amount, so its right edge stays in place.
                    content.setPosition((short)(inset + content.x), content.y);
                    if (isSpecial(scroll.flags))
                        content.setSize((short)(content.width - inset), content.height);
                    fw.setParent(dg);
                    offset += itemH + spacing;
                }
                fw.setVisible(fw.enabled);
            }
            else
            {
                item.setPosition(inset, (short)offset);
                item.setParent(dg);
                offset += itemH + spacing;
            }
            if (special)
                adjustRow(scroll, idx);
            idx++;
        }
        scroll.alignTarget();
    }

    /**
     * Only acts for flag -17. It detaches the two separators added last to the scroll, then
     * shrinks each row by one pixel and detaches that row's last child, which is its separator.
     */
    public static void removeSeparators(ScrollLayer scroll)
    {
        if (scroll.flags == -17)
        {
            scroll.target.setVisible(scroll.visible);
            clearLastPair(scroll);
            for (int i = 0; i < scroll.count; i++)
                resetRow(scroll, i);
        }
    }

    public static void insertItem(ScrollLayer scroll, Body item, int idx)
    {
        item.setVisible(true);
        int n = scroll.count++;
        short h = item.height;
        // Rows from idx onward move down one slot and are restacked at i*h using the inserted
        // item's height, which assumes all rows share one height.
        for (int i = n; i > idx; i--)
        {
            scroll.setItem(i, scroll.getItem(i - 1));
            scroll.getItem(i).setPosition((short)0, (short)(i * (int)(h)));
        }
        item.setPosition((short)0, (short)(idx * (int)(h)));
        scroll.setItem(idx, item);
        scroll.refreshBounds();
    }

    public static void removeItem(ScrollLayer scroll, int idx)
    {
        Body item = scroll.getItem(idx);
        item.setVisible(false);
        int count = scroll.count;
        short h = item.height;
        // Rows after idx move up one slot, and then count drops by one.
        for (int i = idx; i < count - 1; i++)
        {
            scroll.setItem(i, scroll.getItem(i + 1));
            scroll.getItem(i).setPosition((short)0, (short)(i * (int)(h)));
        }
        scroll.count = count - 1;
        scroll.refreshBounds();
    }

    /**
     * Places the scroll's last child at the target's y plus height minus 1, which is the bottom
     * pixel row of the content group.
     */
    public static void alignLast(ScrollLayer scroll)
    {
        Body last = scroll.childAt(scroll.childCount() - 1);
        short h = scroll.target.height;
        short w = scroll.target.y;
        last.setPosition((short)0, (short)(h + w - 1));
    }

    private static void addSeparators(ScrollLayer scroll)
    {
        short[] c = ShortTriple.of(51, 149, 215);
        ColorSprite top = new ColorSprite();
        top.setColors(c);
        top.setPosition((short)0, (short)0);
        top.setSize(scroll.width, (short)1);
        top.setParent(scroll);
        top.invalidate();
        ColorSprite bot = new ColorSprite();
        bot.setSize(scroll.width, (short)1);
        bot.setColors(c);
        bot.setParent(scroll);
        bot.invalidate();
        alignLast(scroll);
    }

    /**
     * Flags -15 and -19 select the layout with the arrow column.
     */
    private static boolean isSpecial(int type)
    {
        return(-15) == type || (-19) == type;
    }

    private static void adjustRow(ScrollLayer scroll, int idx)
    {
        short[] c = ShortTriple.of(51, 149, 215);
        ColorSprite cs = new ColorSprite();
        cs.setColors(c);
        DisplayGroup dg = (DisplayGroup)scroll.getItem(idx);
        // The row grows by one pixel, and the line fills that new bottom pixel at height-1.
        dg.setSize(dg.width, (short)(dg.height + 1));
        short y = (short)(dg.height - 1);
        cs.setSize(dg.width, (short)1);
        cs.setPosition((short)0, y);
        cs.setParent(dg);
        cs.invalidate();
    }

    private static void clearLastPair(ScrollLayer scroll)
    {
        Body last = scroll.childAt(scroll.childCount() - 1);
        Body sndLast = scroll.childAt(scroll.childCount() - 2);
        sndLast.setParent(null);
        last.setParent(null);
    }

    private static void resetRow(ScrollLayer scroll, int idx)
    {
        Body item = scroll.getItem(idx);
        item.setSize(item.width, (short)(item.height - 1));
        DisplayGroup grp = (DisplayGroup)item;
        Body last = grp.childAt(grp.childCount() - 1);
        last.setParent(null);
    }

}
