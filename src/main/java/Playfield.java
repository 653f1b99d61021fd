/**
 * Holds a 40-row board of ten-slot tracks, row 39 being the lowest. Pieces are kept in two scenes:
 * one for type -2 and one for every other type. topRow marks the highest occupied row, with 40
 * meaning none, and it bounds the scans. spawn gathers full rows from 16 down into a bit mask and
 * requests state 6. collapseRows fades those rows, and clearFullRows removes each one through
 * processRows. processRows moves, drops or locks pieces row by row from the bottom up, according
 * to its mode.
 */
public final class Playfield
{
    public GameField game;
    public int rowMask;
    public TrackSlots[] rows = null;
    public Scene settledCells;
    public Scene pendingCells;
    public int topRow = 0x28;

    public final boolean hasCell(int slot, int row)
    {
        return this.rows[row].hasSlot(slot);
    }

    /**
     * The bit pattern is shifted to the column, so bits 3 at column 4 tests mask 48.
     */
    public final boolean hasCells(int bits, int column, int row)
    {
        return this.rows[row].isSlotUsed(bits << column);
    }

    public final Piece copyBlock(Piece source)
    {
        // The new piece goes into the scene matching source's type before source's state is copied
        // into it.
        Piece copy = this.getBlockAt(source.getType());
        copy.copyFrom(source);
        return copy;
    }

    public final void dropBlock(Piece piece)
    {
        // A piece is settled only when the game allows the next spawn.
        if (this.game.canSpawnNext()) piece.settle();
    }

    // Full rows from row 16 downwards are packed into a bit mask, row 16 being bit 0.
    public final int computeRowMask()
    {
        int mask = 0;

        // Rows above topRow are empty and are skipped. With rows 38 and 39 full, bits 22 and 23
        // give 0xC00000. A full row above 16 sets no bit.
        for (int row = this.topRow; row < 0x28; row = row + 1)
        {
            if (this.rows[row].isFull())
            {
                int bit = row - 0x10;
                if (bit >= 0) mask = mask | (1 << bit);
            }
        }

        return mask;
    }

    public final void updateRowMask()
    {
        // With line clearing off the mask is forced to 0, so isCellSet finds no row.
        if (GameField.isLineClearOn()) this.rowMask = this.computeRowMask();
        else this.rowMask = 0;
    }

    /**
     * Counts mask bits from low-16 up to high-16, exclusive. With low 16 and high 40 this covers
     * bits 0 to 23, which are rows 16 to 39.
     */
    private static int countBits(int mask, int low, int high)
    {
        int end = high - 0x10;
        int count = 0;

        for (int bit = low - 0x10; bit < end; bit += 1)
        {
            if ((mask & (1 << bit)) != 0) count += 1;
        }

        return count;
    }

    public static boolean isCellSet(int mask, int row)
    {
        // Rows above 16 have no bit, so they always report false.
        if (row < 0x10) return false;
        else if ((mask & (1 << (row - 0x10))) != 0)
            return true;
        else return false;
    }

    public final void advance(int steps)
    {
        // The number of passes is -steps, plus 10 when negative. Steps 1 gives 9 passes and steps
        // -3 gives 3. Steps above 10 stay negative, so no row rotates.
        int count = -steps;
        if (count < 0) count += 10;

        for (int step = 0; step < count; step += 1)
        {
            // Each pass rotates every row from 39 up to topRow once.
            for (int row = 0x27; row >= this.topRow; row -= 1)
            {
                this.rows[row].rotateSlots();
            }
        }
    }

    public final TrackSlots getRow(int index)
    {
        return this.rows[index];
    }

    /**
     * Reads the mask from bit 23 downward for 20 bits, tracking runs of set bits. A run counts
     * toward the best only when a clear bit ends it, and the scan stops once the set bits seen
     * equal linesCleared. For example, bits 23, 22 and 20 with a target of 3 give runs of 2 and 1,
     * so it returns 2.
     */
    public final int longestRun()
    {
        int target = this.game.linesCleared;
        int mask = this.rowMask;
        int run = 0;
        int best = 0;
        int count = 0;
        int i = 0;

        while (true)
        {
            // 0x800000 is bit 23, row 39. Shifting the mask left brings each higher row into that
            // bit.
            if ((mask & 0x800000) != 0)
            {
                run += 1;
                count += 1;
            }
            else if (run > 0)
            {
                if (best < run) best = run;
                run = 0;
                if (count == target) return best;
            }

            mask <<= 1;

            if (i + 1 == 20) return best;

            i += 1;
        }
    }

    public final void collapseRows()
    {
        for (int row = this.topRow; row < 0x28; row += 1)
        {
            // Each full row is faded with code 9 before the game starts waiting.
            if (this.rows[row].isFull()) this.fadeRow(row);
        }

        this.game.startWaiting();
    }

    public final void clearFullRows()
    {
        for (int row = this.topRow; row < 0x28; row += 1)
        {
            // Rows in the mask are settled from the top down, each through settleRow. The line
            // count is then reset and the waiting lock set.
            if (isCellSet(this.rowMask, row)) this.settleRow(row);
        }

        this.game.linesCleared = 0;
        this.game.setWaitingLock(true);
    }

    private void decrementTop()
    {
        this.topRow = this.topRow - 1;
    }

    private int findTopRow()
    {
        // Rows 0 to 19 are never examined. If nothing is found from row 20 on, 40 marks an empty
        // board.
        for (int i = 0x14; i < 0x28; i += 1)
        {
            if (this.rows[i].hasAny()) return i;
        }

        return 0x28;
    }

    public final void placeBlock(int row, int slot, Unit unit)
    {
        this.rows[row].setSlot(slot, unit);
        // Placing a unit above topRow raises topRow to that row.
        this.updateTop(row);
    }

    private void setCell(int row, int slot, byte code)
    {
        this.rows[row].releaseSlot(slot, code);
    }

    public final void resetTop()
    {
        // topRow moves up one row. Then processRows runs mode 0 from row 39, lifting each allowed
        // piece by one row and locking it.
        this.decrementTop();
        this.isRowBelow(0);
    }

    public final int getLeftWall()
    {
        return this.game.getLeftWall();
    }

    public final int getRightWall()
    {
        return this.game.getRightWall();
    }

    public final int getFloorRow()
    {
        return this.game.getFloorRow();
    }

    public final boolean moveAllDown()
    {
        // A primary cell in row 0 blocks the shift, so true is returned with the board unchanged.
        if (this.rows[0].hasPrimary()) return true;

        // Each row from one above topRow down to 38 takes the contents of the row below it.
        // Everything moves one index lower, and row 39 keeps its old contents.
        for (int i = this.topRow - 1; i < 0x27; i += 1)
        {
            this.rows[i].copyFrom(this.rows[i + 1]);
        }

        return false;
    }

    public final void restoreAll()
    {
        this.flushList(this.settledCells);
        this.flushList(this.pendingCells);
    }

    private void flushList(Scene list)
    {
        for (Piece piece = list.getHead(); piece != null;)
        {
            // next is saved before the piece may be recycled. Only pieces left with no units are
            // recycled.
            Piece next = piece.next;

            if (piece.getHead() == null)
            {
                this.game.recyclePiece(piece);
            }

            piece = next;
        }
    }

    public static void removeBlock(Unit unit)
    {
        // The unit is unlinked from its piece's block list before it is disposed.
        unit.context.blocks.removeNode(unit);
        unit.dispose();
    }

    private void moveBlock(Piece piece, int dx, int dy)
    {
        int moving = 0;
        // Any vertical move takes the row-changing path. A purely horizontal move passes the
        // unit's own row as both source and target.
        if (dy != 0) moving = 1;

        Unit next;

        for (Unit unit = piece.getHead(); unit != null; unit = next)
        {
            next = unit.next;
            int boardY = unit.boardY;

            if (moving != 0)
            {
                if (boardY < 0x28)
                {
                    // For a unit on the board, moveSlot receives the unit's row and the row dy
                    // above it.
                    this.rows[boardY].moveSlot(this.rows[boardY - dy], unit, dx, dy);
                }
                else
                {
                    // A unit at boardY 40 or more has no row. If isClear(unit.index, 0, -1) holds,
                    // the cell in row 39 at the unit's column is released with code -1; in both
                    // cases the unit then takes step 9.
                    if (piece.isClear(unit.index, 0, -1)) this.setCellAt(0x27, unit.boardX);
                    unit.applyStep((byte)9, false);
                }
            }
            else
            {
                this.rows[boardY].moveSlot(this.rows[boardY], unit, dx, dy);
            }
        }
    }

    public final void spawn()
    {
        // topRow is recomputed from row 20 before any full row is looked for.
        this.topRow = this.findTopRow();
        this.game.stopWaiting();

        if (this.game.clearsLines())
        {
            int mask = this.computeRowMask();
            int count = findLastRow(mask);

            // The mask and count are stored, and state 6 requested, only when some row from 16
            // down is full. Otherwise rowMask keeps its old value.
            if (count > 0)
            {
                this.rowMask = mask;
                this.game.linesCleared = count;
                this.game.requestState((byte)6);
            }
        }
    }

    private boolean processRows(int mode, int fromRow)
    {
        boolean changed = false;
        boolean spawnNext = this.game.canSpawnNext();

        // Rows are visited from fromRow up to topRow, so lower pieces move before the pieces above
        // them.
        for (int rowIndex = fromRow; rowIndex >= this.topRow; rowIndex -= 1)
        {
            TrackSlots track = this.rows[rowIndex];

            int again = 1;
            // After any successful move the row is scanned again from slot 0. This repeats until a
            // pass moves nothing or the row has no primary cell.
            while (again != 0 && track.hasPrimary())
            {
                again = 0;

                for (int slot = 0; slot < 10; slot += 1)
                {
                    Unit unit = track.getSlot(slot);
                    if (unit != null)
                    {
                        Piece piece = unit.context;

                        boolean allowed;
                        // isAllowed receives true only in mode 1.
                        if (mode == 1) allowed = true;
                        else allowed = false;
                        if (piece.isAllowed(allowed))
                        {
                            // In mode 4 with no next spawn allowed, each allowed piece drops as a
                            // whole. Every unit at or above fromRow shifts down by one and the
                            // piece locks; after the pass, the row is copied into the one below
                            // it.
                            if (mode == 4 && !spawnNext)
                            {
                                for (Unit other = piece.getHead(); other != null; other = other.next)
                                {
                                    if (other.boardY <= fromRow) other.shiftBy(0, 1);
                                }

                                changed = true;
                                piece.locked = true;
                            }
                            else if (mode == 4 || mode == 1 || mode == 2)
                            {
                                // The game's answer picks the move: 1 is right by one, 3 is left
                                // by one, 2 is down by one, and anything else is no move. The
                                // board changes only if tryMove accepts the move.
                                int kick = this.game.getDropBonus(piece, mode);
                                int dx = 0;
                                int dy = 0;

                                if (kick == 1) dx = 1;
                                if (kick == 3) dx = -1;
                                if (kick == 2) dy = 1;

                                if (piece.tryMove(dx, dy))
                                {
                                    this.moveBlock(piece, dx, dy);
                                    changed = true;
                                    again = 1;
                                }
                            }
                            else if (mode == 0)
                            {
                                // Mode 0 lifts the piece one row and locks it.
                                piece.moveBy(0, -1);
                                piece.locked = true;
                                changed = true;
                            }
                            else if (mode == 3 && piece.moving)
                            {
                                // Mode 3 moves only pieces flagged as moving, one slot to the
                                // right.
                                this.moveBlock(piece, 1, 0);
                                changed = true;
                            }
                        }
                    }
                }

                if (mode == 4 && !spawnNext) this.rows[rowIndex + 1].copyFrom(this.rows[rowIndex]);
            }
        }

        if (changed)
        {
            // When anything changed, flags are cleared on rows 39 to 17; row 16 and the rows above
            // it keep theirs.
            for (int rowIndex = 0x27; rowIndex > 0x10; rowIndex -= 1)
            {
                this.rows[rowIndex].clearFlags();
            }
        }

        return changed;
    }

    private void updateTop(int row)
    {
        if (row < this.topRow) this.topRow = row;
    }

    private void fadeRow(int row)
    {
        this.rows[row].updateSlots(this.game, (byte)9);
    }

    private void settleRow(int row)
    {
        // Pieces above the cleared row are processed in mode 4, starting one row up.
        this.processRows(4, row - 1);

        if (this.game.canSpawnNext())
        {
            // If spawning is allowed, topRow is found afresh. Otherwise the slots of the current
            // top row are updated and topRow moves down one row, matching the one-row drop of mode
            // 4.
            this.topRow = this.findTopRow();
        }
        else
        {
            this.rows[this.topRow].updateSlots(this.game);
            this.topRow = this.topRow + 1;
        }
    }

    public static int findLastRow(int mask)
    {
        // Returns how many of bits 0 to 23 are set, which is the number of full rows from 16 to
        // 39.
        return countRange(mask, 0x10);
    }

    private static int countRange(int mask, int low)
    {
        return countBits(mask, low, 40);
    }

    public final void setCellAt(int row, int slot)
    {
        // The slot is released with code -1.
        this.setCell(row, slot, (byte)-1);
    }

    public final boolean isRowBelow(int row)
    {
        // The argument is passed to processRows as its mode, not as a row. Scanning always starts
        // at row 39.
        return this.processRows(row, 0x27);
    }

    public final int getSpawnColumn()
    {
        return this.game.getSpawnColumn();
    }

    public final boolean isEmpty()
    {
        boolean empty = true;

        // Scanning stops at the first row that counts as occupied. In bonus mode any content
        // counts; otherwise only primary cells do.
        for (int i = 0x27; empty && i >= 0; i -= 1)
        {
            if (this.game.isBonusMode())
            {
                boolean hasAny;

                if (!this.rows[i].hasAny()) hasAny = true;
                else hasAny = false;

                empty = hasAny;
            }
            else
            {
                boolean hasPrimary;
                if (!this.rows[i].hasPrimary()) hasPrimary = true;
                else hasPrimary = false;

                empty = hasPrimary;
            }
        }

        return empty;
    }

    public final Piece getBlockAt(byte type)
    {
        Scene target = this.pendingCells;
        // Type -2 pieces go to settledCells and every other type goes to pendingCells.
        if (type == -2) target = this.settledCells;
        return target.createAndAdd(type, this);
    }

    public final void addBlock(Piece piece)
    {
        Scene target = this.pendingCells;
        // The piece is removed from the scene its type selects, and a null piece is passed to
        // pendingCells.
        if (piece != null && piece.getType() == -2) target = this.settledCells;
        target.remove(piece);
    }

public Playfield(GameField game)
    {
        super();
        this.game = game;
        this.settledCells = new Scene();
        this.pendingCells = new Scene();
        this.rows = new TrackSlots[40];

        // Every row gets its own track, so no row is ever null.
        for (int i = 0; i < 40; i = i + 1) this.rows[i] = new TrackSlots();
    }

    public final void clearBuffers()
    {
        this.settledCells.resetAll();
        this.pendingCells.resetAll();
    }
}
