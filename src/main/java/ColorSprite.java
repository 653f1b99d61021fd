/**
 * A body that fills its own bounds with one colour, held as a three-short palette. Command 8 syncs
 * the palette with an animated node in either direction: flag true copies the node's coordinates
 * in, and false loads them back into the node. readState restores the palette from a stream after
 * the base state. setColors invalidates only when the colour really changes.
 */
public final class ColorSprite extends Body
{
    public short palette[];

    private void drawRect(ClipRegion region, short x, short y, short width, short height)
    {
        // The three palette components are passed as separate values, together with the rectangle.
        region.forwardSpan(x, y, width, height, true, ShortTriple.getX(palette), ShortTriple.getY(palette), ShortTriple.getZ(palette));
    }

    public final void onChanged(int cmdId, boolean flag, AnimatedNode node)
    {
        switch(cmdId)
        {
        case 8: // '\b'
            if(flag)
            {
                short shorts[] = node.snapshotCoords();
                setColors(shorts);
            } else
            {
                node.loadFromShorts(palette);
            }
            break;

        default:
            super.onChanged(cmdId, flag, node);
            break;
        }
    }

    public final void readState(StreamReader reader)
    {
        super.readState(reader);
        ShortTriple.readFrom(reader, palette);
    }

    public final void setColors(short shorts[])
    {
        // Writing the same triple again neither copies nor invalidates, so it causes no redraw.
        if(!ShortTriple.equalsTriple(shorts, palette))
        {
            ShortTriple.copyInto(shorts, palette);
            invalidate();
        }
    }

    public final void draw(ClipRegion region)
    {
        drawRect(region, x, y, width, height);
    }

    public static ColorSprite cast(Object o)
    {
        return (ColorSprite)o;
    }

    public ColorSprite(DisplayGroup parent)
    {
        palette = ShortTriple.newShortTriple();
        setParent(parent);
    }

    public ColorSprite()
    {
        palette = ShortTriple.newShortTriple();
    }
}
