/**
 * Holds nine display groups read from a resource stream and reparents the sprites of a piece's
 * units under them. Applying a slot stores its index in the piece's shape, moves each unit's
 * sprite under that group and lets the unit interact. Clearing a slot sets shape to -1 and
 * detaches the sprites. assignByIndex and applyThenLayout also place the sprites on a small grid.
 * releaseAll detaches the board sprites and drops every group, so loadSlots must run again before
 * the bank is reused.
 */
public final class SlotBank {
    public DisplayGroup[] slots;

    public SlotBank() {
        super();
        slots = null;
        slots = new DisplayGroup[9];
    }

    public final void loadSlots(final StreamReader r) {
        // Reading always starts at index 13 of the reader, whatever its current position.
        r.index = 13;
        int i = 0;
        while (i < 9) {
            slots[i] = ResourceAccess.getDisplayGroup(r, -1);
            i++;
        }
    }

    public final DisplayGroup getSlot(final byte type) {
        return slots[type];
    }

    public final void assignSlot(final Body c, final byte type) {
        DisplayGroup mask = slots[type];
        c.setParent(mask);
    }

    public static void clearTarget(final Body c) {
        c.setParent(null);
    }

    public final void applySlot(final Piece e, final byte type) {
        e.shape = type;
        for (Unit m = e.getHead(); m != null; m = m.next) {
            assignSlot(m.sprite, type);
            m.interact();
        }
    }

    public final void clearSlot(final Piece e) {
        e.shape = -1;
        for (Unit m = e.getHead(); m != null; m = m.next) {
            clearTarget(m.sprite);
        }
    }

    public final void assignDefaults(final Scene g) {
        Piece ee = g.getHead();
        while (ee != null) {
            // Only pieces with shape -1, as clearSlot leaves them, get the default slot 3.
            if (ee.hasShape((byte) -1)) {
                applySlot(ee, (byte) 3);
            }
            ee = ee.next;
        }
    }

    public final void releaseAll() {
        Playfield board = EngineFactory.currentEngine().board;
        int y = 0;
        while (y < 20) {
            // Scans board rows 20 to 39 and columns 0 to 9, detaching the sprite of each filled
            // cell.
            TrackSlots row = board.getRow(y + 20);
            if (row.hasAny()) {
                int x = 0;
                while (x < 10) {
                    if (row.hasSlot(x)) {
                        final Unit c = row.getSlot(x);
                        clearTarget(c.sprite);
                    }
                    ++x;
                }
            }
            ++y;
        }
        int i = 0;
        while (i < 9) {
            slots[i] = null;
            i++;
        }
    }

    public final void reapplyAll(final Scene g) {
        Piece ee = g.getHead();
        while (ee != null) {
            applySlot(ee, ee.shape);
            ee = ee.next;
        }
    }

    public final void applyToGroup(final Scene g, final byte group) {
        Piece ee = g.getHead();
        while (ee != null) {
            if (ee.hasShape(group)) {
                applySlot(ee, group);
            }
            ee = ee.next;
        }
    }

    public final void applyThenLayout(final Piece shape, final byte slot) {
        applySlot(shape, slot);
        updateLayout(shape);
    }

    public final void setAllVisible(final boolean visible) {
        // Slots 0 and 7 keep their visibility.
        getSlot((byte) 3).setVisible(visible);
        getSlot((byte) 2).setVisible(visible);
        getSlot((byte) 5).setVisible(visible);
        getSlot((byte) 4).setVisible(visible);
        getSlot((byte) 6).setVisible(visible);
        getSlot((byte) 1).setVisible(visible);
        getSlot((byte) 8).setVisible(visible);
    }

    public final void assignByIndex(final Piece e, final int index) {
        // index selects a child group of slot 4; GameScreen fills children 0 to 4.
        DisplayGroup r = (DisplayGroup) getSlot((byte) 4).childAt(index);
        e.shape = 4;
        for (Unit m = e.getHead(); m != null; m = m.next) {
            Body c = m.sprite;
            c.setParent(r);
            m.interact();
        }
        updateLayout(e);
    }

    // Places each unit on a 7-pixel grid, shifted by 4 pixels for some piece types.
    private void updateLayout(final Piece e) {
        Unit m = e.getHead();
        boolean needsOffsetX = e.getType() != 0 && e.getType() != 3;
        boolean isI = e.getType() == 0;
        while (m != null) {
            // Example: offsetY 1 and offsetX 0 on a type-2 piece give x = 7 * 2 + 4 = 18 and y = 7
            // * 1 = 7. offsetY drives x and offsetX drives y.
            int col = 7 * (m.offsetY + 1);
            int yOf = needsOffsetX ? 4 : 0;
            final short ox = (short) (col + yOf);
            final int ty = 7 * (m.offsetX + 1);
            int xOf = isI ? -4 : 0;
            final short oy = (short) (ty + xOf);
            m.sprite.setPosition(ox, oy);
            m = m.next;
        }
    }
}
