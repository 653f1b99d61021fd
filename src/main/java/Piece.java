/**
 * Falling piece made of Unit blocks on a Playfield. Its origin (x, y) and rotation 0..3 drive
 * every block, because setPosition and shift move each block by its own delta. Rotation tries up
 * to five offsets from a kick table that selectKicks must choose before rotate is called.
 * updateEdges records which neighbours each block touches in a 4x4 local grid. isFree uses those
 * bits to decide which blocked moves count, settle uses them to split lone blocks into
 * single-block pieces, and commit writes the blocks into the board.
 */
public abstract class Piece {

    public Playfield board;
    public int x;
    public int y;
    public int rotation;
    public byte shape;
    public int count;
    /**
     * Set by a successful tryMove; while set, isAllowed returns false.
     */
    public boolean locked;
    /**
     * Set by commit and cleared by resetToSpawn.
     */
    public boolean moving;
    public Piece next;
    public Piece prev;
    public LinkedNodeList blocks;
    // Per-block neighbour bits; each direction is stored in both nibbles so shifting by the rotation rotates the mask.
    public byte[] edgeBits = new byte[4];
    // Wall-kick table: 5 (x, y) pairs per rotation.
    public int[] offsets;
    /**
     * Index 0..4 of the kick test that last succeeded, or -1 before any.
     */
    public int kickIndex;
    /**
     * Each table holds 4 rotations × 5 tests × an (x, y) pair = 40 ints; selectKicks picks kicksB
     * for type 0 and kicksA otherwise.
     */
    public static int[] kicksA;
    public static int[] kicksB;

    /**
     * Runs only while the piece has more than one block. A placed block with no neighbour bits, in
     * a row not marked in board.rowMask, moves into a new piece from board.copyBlock.
     */
    public final void settle()
    {
        Unit cell = blocks.head();
        while (cell != null && count > 1)
        {
            // Read before the transfer because transferBlock releases cell from this list.
            Unit cellNext = cell.next;
            boolean canMove = isPlaceable(cell);
            if (canMove)
            {
                int row = cell.boardY;
                boolean rowBusy = Playfield.isCellSet(board.rowMask, row);
                if (!rowBusy)
                {
                    Piece newPiece = board.copyBlock(this);
                    transferBlock(newPiece, cell);
                }
            }
            cell = cellNext;
        }
    }

    public final void updateEdges()
    {
        boolean[][] occupied = new boolean[4][4];
        for (int r = 0; r < 4; r++)
            for (int c = 0; c < 4; c++)
            {
                occupied[r][c] = false;
            }
        Unit c = blocks.head();
        while (c != null) {
            // Offsets shift by one into grid indices 0..3, so block offsets must lie in -1..2;
            // only placed blocks mark the grid.
            int row = c.offsetY + 1;
            int col = c.offsetX + 1;
            if (c.isPlaced())
            {
                occupied[row][col] = true;
            }
            c = c.next;
        }
        c = blocks.head();
        while (c != null)
        {
            int idx = c.index;
            if (!c.isPlaced())
            {
                edgeBits[idx] = 0;
            }
            else
            {
                int row = c.offsetY + 1;
                int col = c.offsetX + 1;
                byte b = 0;
                // Each neighbour sets one bit in both nibbles: column - 1 sets 0x88 (stored as
                // -120), row + 1 sets 0x44, column + 1 sets 0x22 and row - 1 sets 0x11. A placed
                // block with no neighbours gets 0.
                if (inBounds(row, col - 1) && occupied[row][col - 1])
                {
                    b = -120;
                }
                if (inBounds(row + 1, col) && occupied[row + 1][col])
                {
                    b = (byte) (b | (byte) (68));
                }
                if (inBounds(row, col + 1) && occupied[row][col + 1])
                {
                    b = (byte) (b | (byte) (34));
                }
                if (inBounds(row - 1, col) && occupied[row - 1][col])
                {
                    b = (byte) (b | (byte) (17));
                }
                edgeBits[idx] = b;
            }
            c = c.next;
        }
    }

    public final byte getBlockType()
    {
        Unit c = blocks.head();
        return c.typeCode;
    }

    public final boolean tryMove(int dx, int dy)
    {
        boolean moved = false;
        if (isFree(dx, dy))
        {
            moveBy(dx, dy);
            locked = true;
            moved = true;
        }
        return moved;
    }

    public final void decrementCount()
    {
        count--;
    }

    public byte getType()
    {
        return -1;
    }

    public final void setShape(byte s)
    {
        Unit c = getHead();
        // The callback is resolved once from the head block's body type and shared by every block,
        // so the head must exist.
        Callback cb = PieceSelector.resolvePiece(s, c.getBodyType());
        while (c != null)
        {
            c.setBodyCallback(s, cb);
            c = c.next;
        }
    }

    public final void applyShape(byte s)
    {
        Unit c = getHead();
        while (c != null)
        {
            c.setBodyMode(s);
            c = c.next;
        }
    }

    public final void copyFrom(Piece src)
    {
        board = src.board;
        rotation = src.rotation;
        setPosition(src.x, src.y);
        count = src.count;
        moving = src.moving;
        shape = src.shape;
        Unit scan = src.getHead();
        while (scan != null)
        {
            int id = scan.index;
            // Each source index is used here without a null check, so both pieces must hold blocks
            // with the same indices.
            Unit mine = blocks.findById(id);
            edgeBits[id] = src.edgeBits[id];
            byte code = scan.getBodyCode();
            Callback cb = PieceSelector.defaultPiece(code);
            mine.setBodyCallback(code, cb);
            mine.sprite.setParent(scan.getRenderer());
            mine.interact();
            scan = scan.next;
        }
    }

    public final Unit getBlock(int i)
    {
        Unit c = blocks.findById(i);
        return c;
    }

    public final void release()
    {
        clear();
    }

    /**
     * Clockwise wraps 3 to 0 and counter-clockwise wraps 0 to 3; rotation changes only if a kick
     * test succeeds.
     */
    public final boolean rotate(boolean clockwise)
    {
        boolean ok = false;
        if (clockwise)
        {
            int target;
            if (rotation >= 3)
            {
                target = 0;
            }
            else
            {
                target = rotation + 1;
            }
            ok = tryKick(target);
        }
        else
        {
            int target;
            if (rotation <= 0)
            {
                target = 3;
            }
            else
            {
                target = rotation - 1;
            }
            ok = tryKick(target);
        }
        return ok;
    }

    public final Unit getHead()
    {
        Unit c = blocks.head();
        return c;
    }

    public final void setPosition(int nx, int ny)
    {
        x = nx;
        y = ny;
        Unit c = blocks.head();
        while (c != null)
        {
            int rx = nx + c.getDeltaX();
            int ry = ny + c.getDeltaY();
            c.setPosition(rx, ry);
            c = c.next;
        }
    }

    public final void resetRotation()
    {
        rotation = 0;
    }

    /**
     * Creates nodes for indices size-1 down to 0, each bound to this piece's board, so board must
     * be set first, as the constructor does.
     */
    public final void createBlocks(int size)
    {
        blocks = new LinkedNodeList();
        int idx = size - 1;
        while (idx >= 0)
        {
            Unit c = blocks.newNode(board, this);
            c.index = idx;
            idx--;
        }
    }

    /**
     * Keeps only the block with index sel, which must exist, and sets count to 1. It then
     * recomputes edges and stores the survivor in its board row slot at its column.
     */
    public final void select(int sel)
    {
        count = 1;
        Unit c = blocks.head();
        while (c != null)
        {
            // next is saved before release so the walk continues after c is unlinked.
            Unit next = c.next;
            boolean dropMe = c.index != sel;
            if (dropMe)
            {
                blocks.release(c);
            }
            c = next;
        }
        updateEdges();
        Unit survivor = getBlock(sel);
        int col = survivor.boardX;
        int row = survivor.boardY;
        TrackSlots info = board.getRow(row);
        info.setSlot(col, survivor);
    }

    public final void moveBy(int dx, int dy)
    {
        shift(dx, dy, true);
    }

    /**
     * Only blocks with boardY under 40 are written, and rows of 40 and above do not affect the
     * result. The method returns false if any written block is at row 20 or higher.
     */
    public final boolean commit()
    {
        moving = true;
        boolean allVisible = true;
        Unit s = blocks.head();
        while (s != null)
        {
            int r = s.boardY;
            if (r < 40)
            {
                int col = s.boardX;
                board.placeBlock(r, col, s);
                if (r >= 20)
                {
                    allVisible = false;
                }
            }
            s = s.next;
        }
        return allVisible;
    }

    public final void resetToSpawn()
    {
        // The column comes from the board; the row is fixed at 19.
        setPosition(board.getSpawnColumn(), 19);
        moving = false;
    }

    /**
     * A piece with no blocks is never free. A block whose canShift fails stops the move only when
     * isClear finds none of the move's direction bits in its edges.
     */
    public final boolean isFree(int dx, int dy)
    {
        boolean free = true;
        Unit c = blocks.head();
        if (c == null)
        {
            free = false;
        }
        while (free && c != null)
        {
            boolean okToMove = c.canShift(dx, dy);
            if (!okToMove)
            {
                int target = c.index;
                // Only counts when the obstacle is not one of this piece's own blocks.
                boolean blocked = isClear(target, dx, dy);
                if (blocked)
                {
                    free = false;
                }
            }
            c = c.next;
        }
        return free;
    }

    public final void shift(int dx, int dy, boolean instant)
    {
        x += dx;
        y += dy;
        Unit c = blocks.head();
        while (c != null)
        {
            c.shift(dx, dy, instant);
            c = c.next;
        }
    }

    public boolean tryKick(int target)
    {
        // Tests 0..4 are tried in order, and the first offset canPlace accepts wins. Each offset
        // is the current rotation's kick minus the target's kick: with kicksA going from rotation
        // 0 to 1, test 1 gives dx = 0 - 1 = -1 and dy = 0 - 0 = 0. If all five fail, nothing
        // changes.
        boolean ok = false;
        int i = 0;
        while (i < 5)
        {
            int fromX = getKickX(i, rotation);
            int fromY = getKickY(i, rotation);
            int toX = getKickX(i, target);
            int toY = getKickY(i, target);
            int dx = fromX - toX;
            int dy = fromY - toY;
            boolean canPlace = canPlace(dx, dy, target);
            if (canPlace)
            {
                rotation = target;
                int newY = y + dy;
                int newX = x + dx;
                setPosition(newX, newY);
                kickIndex = i;
                ok = true;
                break;
            }
            i++;
        }
        return ok;
    }

    public final boolean isAllowed(boolean checkRotation)
    {
        boolean allowed = true;
        // A locked or frozen piece is refused outright; canRotate is consulted only when
        // checkRotation is set.
        if (locked || isFrozen())
        {
            allowed = false;
        }
        if (!allowed || !checkRotation)
        {
            return allowed;
        }
        allowed = canRotate();
        return allowed;
    }

    public final void clear()
    {
        // Afterwards blocks is null, so any method that walks blocks throws until createBlocks
        // runs again.
        blocks.clearList();
        blocks = null;
    }

    public final int getKickX(int i, int rot)
    {
        // Each rotation owns 10 entries, five pairs of x then y: rot 2 and i 3 read index (10 + 3)
        // * 2 = 26.
        int idx = (rot * 5 + i) * 2;
        return offsets[idx];
    }

    public final byte getNibble(int cellIdx, int rot)
    {
        // The byte shift is sign-extended, but the mask keeps only the low nibble: -120 (the
        // column - 1 neighbour) gives -60 & 15 = 4 at rotation 1 and -15 & 15 = 1 at rotation 3.
        byte nib = (byte) (edgeBits[cellIdx] >> rot & 0x0F);
        return nib;
    }

    public abstract boolean canPlace(int dx, int dy, int rot);

    public final boolean isStuck()
    {
        // True for shape 2 or 3.
        boolean b1 = hasShape((byte) 2);
        boolean b2;
        if (b1)
        {
            b2 = true;
        }
        else
        {
            b2 = hasShape((byte) 3);
        }
        return b2;
    }

    public final boolean hasShape(byte s)
    {
        boolean match = false;
        if (shape == s)
        {
            match = true;
        }
        return match;
    }

    public final int getKickY(int i, int rot)
    {
        int idx = (rot * 5 + i) * 2 + 1;
        return offsets[idx];
    }

    public final void transferBlock(Piece target, Unit block)
    {
        // target keeps only this block's index; the block is then dropped here, and this piece's
        // edges are recomputed.
        target.select(block.index);
        blocks.release(block);
        decrementCount();
        updateEdges();
    }

    public final boolean isPlaceable(Unit block)
    {
        boolean ok = false;
        if (block.isPlaced())
        {
            // Qualifies only when the block is placed and has no neighbour bits, so it touches
            // none of this piece's placed blocks.
            byte bits = edgeBits[block.index];
            if (bits == 0)
            {
                ok = true;
            }
        }
        return ok;
    }

    public boolean canRotate()
    {
        return true;
    }

    public final void setHidden(boolean v)
    {
        Unit u = blocks.head();
        while (u != null)
        {
            // Visibility is the inverse of the flag.
            u.sprite.setVisible(!v);
            u = u.next;
        }
    }

    public boolean isFrozen()
    {
        return false;
    }

    static
    {
       int[] temp = new int[40];
       temp[0] = 0;
       temp[1] = 0;
       temp[2] = 0;
       temp[3] = 0;
       temp[4] = 0;
       temp[5] = 0;
       temp[6] = 0;
       temp[7] = 0;
       temp[8] = 0;
       temp[9] = 0;
       temp[10] = 0;
       temp[11] = 0;
       temp[12] = 1;
       temp[13] = 0;
       temp[14] = 1;
       temp[15] = 1;
       temp[16] = 0;
       temp[17] = -2;
       temp[18] = 1;
       temp[19] = -2;
       temp[20] = 0;
       temp[21] = 0;
       temp[22] = 0;
       temp[23] = 0;
       temp[24] = 0;
       temp[25] = 0;
       temp[26] = 0;
       temp[27] = 0;
       temp[28] = 0;
       temp[29] = 0;
       temp[30] = 0;
       temp[31] = 0;
       temp[32] = -1;
       temp[33] = 0;
       temp[34] = -1;
       temp[35] = 1;
       temp[36] = 0;
       temp[37] = -2;
       temp[38] = -1;
       temp[39] = -2;
       kicksA = temp;

       int[] temp2 = new int[40];
       temp2[0] = 0;
       temp2[1] = 0;
       temp2[2] = -1;
       temp2[3] = 0;
       temp2[4] = 2;
       temp2[5] = 0;
       temp2[6] = -1;
       temp2[7] = 0;
       temp2[8] = 2;
       temp2[9] = 0;
       temp2[10] = -1;
       temp2[11] = 0;
       temp2[12] = 0;
       temp2[13] = 0;
       temp2[14] = 0;
       temp2[15] = 0;
       temp2[16] = 0;
       temp2[17] = -1;
       temp2[18] = 0;
       temp2[19] = 2;
       temp2[20] = -1;
       temp2[21] = -1;
       temp2[22] = 1;
       temp2[23] = -1;
       temp2[24] = -2;
       temp2[25] = -1;
       temp2[26] = 1;
       temp2[27] = 0;
       temp2[28] = -2;
       temp2[29] = 0;
       temp2[30] = 0;
       temp2[31] = -1;
       temp2[32] = 0;
       temp2[33] = -1;
       temp2[34] = 0;
       temp2[35] = -1;
       temp2[36] = 0;
       temp2[37] = 1;
       temp2[38] = 0;
       temp2[39] = -2;
       kicksB = temp2;
    }

    /**
     * Bounds of the 4x4 grid used by updateEdges.
     */
    public static boolean inBounds(int r, int c)
    {
        boolean inside = false;
        if (r >= 0 && r < 4)
        {
            boolean inCol = c >= 0 && c < 4;
            inside = inCol;
        }
        return inside;
    }

    // Bit mask of the neighbour directions touched by a move of (dx, dy).
    public static int directionCode(int dx, int dy)
    {
        // Diagonals combine the straight codes, which are dx < 0 → 1, dy > 0 → 2, dx > 0 → 4 and
        // dy < 0 → 8: dx < 0 with dy < 0 gives 1 | 8 = 9. No movement gives 0.
        if (dx < 0 && dy < 0)
        {
            return 9;
        }
        if (dx > 0 && dy < 0)
        {
            return 12;
        }
        if (dx < 0 && dy > 0)
        {
            return 3;
        }
        if (dx > 0 && dy > 0)
        {
            return 6;
        }
        if (dx > 0)
        {
            return 4;
        }
        if (dx < 0)
        {
            return 1;
        }
        if (dy > 0)
        {
            return 2;
        }
        if (dy < 0)
        {
            return 8;
        }
        return 0;
    }

    public Piece(Playfield board, int length)
    {
        this.board = board;
        // -1 marks an unset position, kick and shape; count starts at the block count.
        x = -1;
        y = -1;
        kickIndex = -1;
        rotation = 0;
        shape = -1;
        count = length;
        createBlocks(length);
        // Only the head's offsets are set here.
        Unit c = blocks.head();
        c.offsetY = 0;
        c.offsetX = 0;
    }

    /**
     * True when none of the move's direction bits appear in the block's nibble for the current
     * rotation; a zero move is always clear.
     */
    public final boolean isClear(int cellIdx, int dx, int dy)
    {
        int code = directionCode(dx, dy);
        byte nib = getNibble(cellIdx, rotation);
        int val = code & nib;
        return val == 0;
    }

    public final void selectKicks()
    {
        // The base getType returns -1, so kicksA applies unless a subclass reports type 0.
        int type = getType();
        int[] arr;
        if (type == 0)
        {
            arr = kicksB;
        }
        else
        {
            arr = kicksA;
        }
        offsets = arr;
    }
}
