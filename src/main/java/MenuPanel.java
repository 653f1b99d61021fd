/**
 * A clipped 121x45 group that shows up to two text lines, one after the other. addLine pushes a
 * slot, creating a clipped sub-group and a scrolling MessageView the first time that slot is used,
 * then sets its text and shows the panel. refresh works out each line's start offset, shows only
 * the first line and restarts the RangeList timer. On each event the next line replaces the
 * current one once the timer passes its offset, and at tick 1000 everything is hidden and
 * unregistered. dispose detaches all children and drops the arrays, so nothing may run after it.
 */
public final class MenuPanel extends DisplayGroup
{
    public MessageView lines[];
    public DisplayGroup subMenus[];
    public RangeList panel;
    public int offsets[];
    public int cursor;
    public int current;

    public final void appendText(int id, BonusCounter bonus)
    {
        // Text ids are offset by 33 into the string table, so appendText ids 6 and 11 become the
        // ids 39 and 44 that get the " +" suffix.
        addLine(33 + id, bonus);
    }

    public final void refresh()
    {
        // A cursor of -1 means no line has been pushed, so there is nothing to lay out or run.
        if(cursor != -1)
        {
            layoutLines();
            updateCursors();
            // Tick is cleared first because isFinished, isInProgress and canAdvance all read it.
            panel.tick = 0;
            panel.reset();
            resetLayout();
        }
    }

    public final void dispose()
    {
        clearLayout();
        setParent(null);
        // removeAll uses panel, so it runs only while the panel still exists.
        if(panel != null)
        {
            removeAll();
            panel = null;
        }
        offsets = null;
        for(int i = 0; i < 2; i++)
        {
            if(lines[i] != null)
            {
                lines[i].setParent(null);
                lines[i] = null;
            }
            if(subMenus[i] != null)
            {
                subMenus[i].setParent(null);
                subMenus[i] = null;
            }
        }

        lines = null;
        subMenus = null;
    }

    private void removeAll()
    {
        panel.stop();
        // Walks cursor back down to -1 and detaches each sub-group, so the next addLine starts
        // again at slot 0; the message views stay inside their sub-groups for reuse.
        for(; cursor >= 0; cursor--)
        {
            if(subMenus[cursor] != null)
            {
                subMenus[cursor].setParent(null);
            }
        }

        current = 0;
        setVisible(false);
    }

    private boolean isFinished()
    {
        // Done once the running timer reaches 1000; a stopped timer never counts as finished.
        return !panel.isStopped() && panel.tick >= 1000;
    }

    public final boolean isInProgress()
    {
        int i = panel.tick;
        return !panel.isStopped() && i > 0 && i < 1000;
    }

    private void allocate()
    {
        subMenus = new DisplayGroup[2];
        for(int i = 0; i < subMenus.length; i++)
        {
            subMenus[i] = null;
        }

        lines = new MessageView[2];
        for(int i = 0; i < lines.length; i++)
        {
            lines[i] = null;
        }

        panel = new RangeList(0);
        offsets = new int[2];
        for(int i = 0; i < offsets.length; i++)
        {
            offsets[i] = 0;
        }

    }

    private void addLine(int id, BonusCounter bonus)
    {
        pushLine();
        ShortText text = new ShortText();
        text.appendAll(ResourceAccess.getShortTextAt(1507374, id));
        if((id == 39 || id == 44) && bonus.game.linesCleared >= 5)
        {
            text.appendString(" +");
        }
        lines[cursor].setText(text);
        enableCursor();
    }

    private void pushLine()
    {
        cursor++;
        // Only two slots exist, so a third push undoes the increment and cursor stays at 1; the
        // newest text then overwrites slot 1.
        if(cursor < 2)
        {
            if(subMenus[cursor] == null)
            {
                subMenus[cursor] = new DisplayGroup();
                subMenus[cursor].clipped = true;
            }
            subMenus[cursor].setParent(this);
            subMenus[cursor].setSize(makeRect());
            if(lines[cursor] == null)
            {
                BlockAccessor layout = ResourceAccess.getBlockAccessorAt(1867833, 8);
                lines[cursor] = new MessageView();
                lines[cursor].setLayout(layout);
                lines[cursor].setAlign((byte)1);
                lines[cursor].setSize((short)121, (short)45);
                lines[cursor].setScrolling(true);
                lines[cursor].setParent(subMenus[cursor]);
            }
            subMenus[cursor].setPosition((short)0, (short)0);
            lines[cursor].setPosition((short)0, (short)0);
        } else
        {
            cursor--;
        }
    }

    private void layoutLines()
    {
        int count = cursor + 1;
        // count is 1 or 2 here, so lineWidth is 1000 for one line and 1000 / 2 - 160 = 340 for
        // two, which gives offsets {0} or {0, 340}.
        int lineWidth = count <= 3 ? 1000 / count - (count - 1) * 160 : 175;
        for(int i = 0, offset = 0; i < count; i++)
        {
            offsets[i] = offset;
            offset += lineWidth;
        }

    }

    private void updateCursors()
    {
        lines[0].setVisible(true);
        for(int i = 1; i <= cursor; i++)
        {
            lines[i].setVisible(false);
        }

    }

    private boolean canAdvance()
    {
        int i = panel.tick;
        // Moves on only when a next slot exists, has been pushed, and the timer is past its
        // offset. Example: with two lines, tick 341 against offset 340 switches to the second
        // line.
        return current + 1 < 2 && i > offsets[current + 1] && current < cursor;
    }

    public final void onEvent(int flag, int action)
    {
        if(isFinished())
        {
            removeAll();
            clearLayout();
        } else
        if(canAdvance())
        {
            advance();
        }
    }

    private void advance()
    {
        lines[current].setVisible(false);
        if(current + 1 < 2)
        {
            lines[current + 1].setVisible(true);
        }
        current++;
    }

    private void enableCursor()
    {
        setVisible(true);
    }

    private void resetLayout()
    {
        panel.start();
        panel.register();
        register();
    }

    private void clearLayout()
    {
        panel.unregister();
        unregister();
    }

    private short[] makeRect()
    {
        short rect[] = ShortPair.newPair();
        ShortPair.setFirst((short)121, rect);
        ShortPair.setSecond((short)45, rect);
        return rect;
    }

    public MenuPanel(SlotBank slots)
    {
        lines = null;
        subMenus = null;
        offsets = null;
        cursor = -1;
        // The panel is placed in slot 8 of the bank at 3,48, and clipping keeps the scrolling text
        // inside 121x45.
        setParent(slots.getSlot((byte)8));
        setBounds((short)3, (short)48, (short)121, (short)45);
        clipped = true;
        allocate();
    }
}
