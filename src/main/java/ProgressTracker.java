/**
 * Subscriber whose update sets active to whether rows 20 through 27 of the board together cover
 * the ten low mask bits, changing the flag only when the result differs.
 */
public final class ProgressTracker extends Subscriber {

    public boolean active;
    public Playfield board;

    public ProgressTracker(Playfield b)
    {
        super();
        board = b;
    }

    // True once the combined cells of rows 20..27 cover the mask 1023.
    private boolean hasFullRow()
    {
        short acc = 0;
        boolean found = false;
        for (int r = 20; r < 28; r++)
        {
            TrackSlots row = board.getRow(r);
            // Masks accumulate across rows, so cells from different rows combine: row 20 with
            // 0x00F and row 21 with 0x3F0 give 0x3FF = 1023 at row 21. Any bit above the low ten
            // makes the equality fail.
            acc |= row.primaryMask | row.secondaryMask;
            if (acc == 1023)
            {
                found = true;
                break;
            }
        }
        return found;
    }

    private void activate()
    {
        active = true;
    }

    private boolean shouldActivate()
    {
        return hasFullRow();
    }

    public final void update()
    {
        if (shouldActivate())
        {
            if (!active)
            {
                activate();
            }
        }
        else if (active)
        {
            deactivate();
        }
    }

    private void deactivate()
    {
        active = false;
    }
}
