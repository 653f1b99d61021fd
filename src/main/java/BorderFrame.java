/**
 * Keeps four solid-colour sprites that frame a 13 by 13 square. They are recoloured together from
 * a triple looked up by shape number, sides are hidden through a bit mask, and all four are
 * attached to or detached from a display group at once. The constructor fixes sizes and positions,
 * so callers only choose colours, visibility and parent.
 */
public final class BorderFrame
{
    public ColorSprite[] borders = null;

public BorderFrame()
    {
        this.borders = new ColorSprite[4];

        for (int i = 0; i < 4; ++i) this.borders[i] = new ColorSprite(null);

        // Index 0 is the horizontal bar at y 0 and index 1 the one at y 12. Indexes 2 and 3 are
        // vertical bars at x 12 and x 0. All four are 13 long, so the corners overlap.
        this.borders[0].setSize((short)13, (short)1);
        this.borders[0].setPosition((short)0, (short)0);
        this.borders[1].setSize((short)13, (short)1);
        this.borders[1].setPosition((short)0, (short)12);
        this.borders[2].setSize((short)1, (short)13);
        this.borders[2].setPosition((short)12, (short)0);
        this.borders[3].setSize((short)1, (short)13);
        this.borders[3].setPosition((short)0, (short)0);
    }

    private static short[] loadShapeData(byte shape)
    {
        // Each shape's colours are the triple stored at entry 20 plus the shape number.
        return ResourceAccess.getShortTripleAt(1081377, 20 + shape);
    }

    private void applyShape(short[] shape)
    {
        for (int i = 0; i < 4; ++i) this.borders[i].setColors(shape);
    }

    public final void setShape(byte shape)
    {
        this.applyShape(loadShapeData(shape));
    }

    public final void setBorderSides(byte sides)
    {
        Body top = this.borders[0];
        boolean topVisible;

        // A set bit hides its sprite: bit 8 hides index 0, bit 2 index 1, bit 4 index 2 and bit 1
        // index 3. So sides 10 hides indexes 0 and 1 and shows the other two.
        if ((sides & 8) == 0) topVisible = true;
        else topVisible = false;

        top.setVisible(topVisible);

        Body right = this.borders[1];
        boolean rightVisible;

        if ((sides & 2) == 0) rightVisible = true;
        else rightVisible = false;

        right.setVisible(rightVisible);

        Body bottom = this.borders[2];
        boolean bottomVisible;

        if ((sides & 4) == 0) bottomVisible = true;
        else bottomVisible = false;

        bottom.setVisible(bottomVisible);

        Body left = this.borders[3];
        boolean leftVisible;

        if ((sides & 1) == 0) leftVisible = true;
        else leftVisible = false;

        left.setVisible(leftVisible);
    }

    public final void clearBorder()
    {
        // A null parent detaches all four sprites.
        this.paintBorders(null);
    }

    public final void paintBorders(DisplayGroup group)
    {
        for (int i = 0; i < 4; ++i) this.borders[i].setParent(group);
    }
}
