import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws through a MIDP Graphics kept in a public field, which must be set before any drawing call.
 * Every draw first narrows the clip to the area it paints. Spans are shifted by the region's
 * offsets and then either filled or outlined, with each rectangle cut to the region's bounds.
 */
public final class ClipRenderer extends ClipRegion
{
    public Graphics graphics;

public ClipRenderer(int[] values)
    {
        super(values);
    }

    /**
     * Intersects the rectangle with this region. With x 0, width 100, px 90 and pw 20, the right
     * edge 110 is cut to 100, leaving a width of 10. With no overlap the width or height comes out
     * zero or negative.
     */
    private void fillClipped(short px, short py, short pw, short ph)
    {
        int right = this.x + this.width;
        int x1 = px + pw;
        int bottom = this.y + this.height;
        int y1 = py + ph;

        if (this.x > px) px = this.x;
        if (this.y > py) py = this.y;
        if (right < x1) x1 = right;
        if (bottom < y1) y1 = bottom;

        short w = (short)(x1 - px);
        short h = (short)(y1 - py);

        this.clipTo(px, py, w, h);
        this.graphics.fillRect(px, py, w, h);
    }

    public final void drawRegion(Drawable drawable, int dx, int dy, int srcX, int srcY, int w, int h)
    {
        Image image = drawable.createImage();
        this.clipTo(dx, dy, w, h);
        // Anchor 20 is TOP|LEFT. Shifting by the source corner and clipping to the destination
        // shows only the w by h window of the image.
        this.graphics.drawImage(image, dx - srcX, dy - srcY, 20);
    }

    public final void drawSpan(short sx, short sy, short sw, short sh, boolean solid, int r, int g, int b)
    {
        this.graphics.setColor(r, g, b);

        short drawX = (short)(sx + this.offsetX);
        short drawY = (short)(sy + this.offsetY);

        // An outline draws its four one-pixel edges, each only when that edge does not lie outside
        // the region on its own side.
        if (!solid)
        {
            if (this.y <= drawY)           this.fillClipped(drawX, drawY, sw, (short)1);
            if (this.x <= drawX)           this.fillClipped(drawX, drawY, (short)1, sh);
            if (this.y + this.height >= drawY + sh) this.fillClipped(drawX, (short)(drawY + sh - 1), sw, (short)1);
            if (this.x + this.width  >= drawX + sw) this.fillClipped((short)(drawX + sw - 1), drawY, (short)1, sh);
        }
        else
        {
            this.fillClipped(drawX, drawY, sw, sh);
        }
    }

    private void clipTo(int px, int py, int pw, int ph)
    {
        this.setClip(px, py, pw, ph);
    }

    private void setClip(int px, int py, int pw, int ph)
    {
        this.graphics.setClip(px, py, pw, ph);
    }
}
