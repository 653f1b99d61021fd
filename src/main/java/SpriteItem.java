/**
 * Body that draws a Drawable frame either once at the item's size or tiled across its area; tiling
 * flags come from a flag byte in readState.
 */
public class SpriteItem extends Body {

    public Drawable frame;
    public boolean tiledY;
    public boolean tiledX;

    public final void setFrame(Drawable f)
    {
        frame = f;
        // The item is resized to the frame only when neither tiling flag is set; tiled items keep
        // their size.
        if (frame != null && !tiledY && !tiledX)
        {
            short w = frame.width;
            short h = frame.height;
            setSize(w, h);
        }
    }

    public static SpriteItem cast(Object obj)
    {
        return (SpriteItem) obj;
    }

    public void draw(ClipRegion clip)
    {
        Drawable f = frame;
        if (f == null)
        {
            return;
        }
        if (!tiledY && !tiledX)
        {
            clip.paintOpaque(f, x, y, (short) 0, (short) 0, width, height);
            return;
        }
        short sw = f.width;
        short sh = f.height;
        // The whole frame is the tile source, repeated over the item's x, y, width and height.
        clip.paintTiles(f, f.width, f.height, (short) 0, (short) 0, (short) 0, (short) 0, sw, sh, x, y, width, height);
    }

    public void readState(StreamReader in)
    {
        super.readState(in);
        byte tag = 21;
        Object obj = in.readAny(tag, true, false);
        // frame is assigned directly rather than through setFrame, so the item's size is not taken
        // from it here.
        frame = Drawable.cast(obj);
        byte f = in.nextByte();
        // Bit 0 sets tiledY and bit 1 sets tiledX: a flag byte of 3 turns on both.
        if ((f & 1) == 0)
        {
            tiledY = false;
        }
        else
        {
            tiledY = true;
        }
        if ((f & 2) == 0)
        {
            tiledX = false;
        }
        else
        {
            tiledX = true;
        }
    }

    public SpriteItem() { }
}
