/**
 * Represents one cell of a piece on a playfield. It keeps grid coordinates, a 13 px sprite placed
 * on a 12 px grid, and either a PieceSelector body or, for type 7, a BorderFrame effect. setType
 * decides which of the two exists and keeps the sprite size in step with the body, while shift,
 * setPosition and setBodyMode reposition the sprite from the grid. The piece's rotation turns the
 * cell's offsets into grid deltas, and canShift checks walls, floor and occupied cells before a
 * move. applyStep retypes a placed cell, removes it through Playfield and can drop the owning
 * piece.
 */
public final class Unit {
    public BorderFrame effect;
    public Unit prev;
    public Playfield board;
    public Piece context;
    public PieceSelector body;
    public DisplayGroup sprite;
    public Unit next;
    public int boardX;
    public int boardY;
    public byte typeCode;
    public int index;
    public int offsetX;
    public int offsetY;

    public Unit() {
    }

    /**
     * Rotates the offset pair by the piece's rotation. With offsetX 1 and offsetY 2, rotations 0
     * to 3 give 2, -1, -2 and 1; any other rotation gives 0.
     */
    public final int getDeltaX() {
        int delta = 0;
        switch(this.context.rotation) {
            case 0:
                delta = this.offsetY;
                break;
            case 1:
                delta = -this.offsetX;
                break;
            case 2:
                delta = -this.offsetY;
                break;
            case 3:
                delta = this.offsetX;
        }

        return delta;
    }

    /**
     * Partner of getDeltaX: the same example gives 1, 2, -1 and -2, so each rotation step turns
     * the (x, y) delta a quarter turn.
     */
    public final int getDeltaY() {
        int delta = 0;
        switch(this.context.rotation) {
            case 0:
                delta = this.offsetX;
                break;
            case 1:
                delta = this.offsetY;
                break;
            case 2:
                delta = -this.offsetX;
                break;
            case 3:
                delta = -this.offsetY;
        }

        return delta;
    }

    public final void setPosition(int x, int y) {
        this.boardX = x;
        this.boardY = y;
        this.updateScreenPos();
    }

    public final byte getBodyCode() {
        return this.body.selected;
    }

    /**
     * Codes 0 to 6 map to themselves, 8 and 10 to 17, 11 to 1, and 12 to 16. Every other code,
     * including 7 and 9, gives -1.
     */
    private static byte mapCode(byte code) {
        byte mapped = -1;
        switch(code) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                mapped = code;
                break;
            case 8:
                mapped = 17;
                break;
            case 10:
                mapped = 17;
                break;
            case 11:
                mapped = 1;
                break;
            case 12:
                mapped = 16;
                break;
            default:
                break;
        }

        return mapped;
    }

    /**
     * Walls block only the exact wall column, and occupancy is checked only for rows below 40.
     * Example: boardY 20 with dy -1 gives newY 19, which equals the substituted floor, so the move
     * is refused.
     */
    public final boolean canShift(int dx, int dy) {
        int floor = this.board.getFloorRow();
        int newX = this.boardX + dx;
        int newY = this.boardY + dy;
        if (dy == -1) {
            floor = 19;
        }
        boolean freeX = newX != this.board.getLeftWall() && newX != this.board.getRightWall();
        boolean freeY = newY != floor;
        // Blocked by a wall, the floor, or an occupied cell in the upper 40 rows
        return !((dx != 0 && !freeX) || (dy != 0 && !freeY)
                || (newY < 40 && this.board.hasCell(newX, newY)));
    }

    /**
     * The count is decremented first. Edges are recomputed after any retyping and removal, and the
     * piece is dropped last, only when updateBoard is true.
     */
    public final void applyStep(byte newTypeCode, boolean updateBoard) {
        Piece piece = this.context;
        Playfield board = this.board;

        piece.decrementCount();

        // Only a placed unit is retyped and handed to the board
        if (this.isPlaced()) {
            this.setType(newTypeCode);
            Playfield.removeBlock(this);
        }

        piece.updateEdges();

        if (updateBoard) {
            board.dropBlock(piece);
        }
    }

    /**
     * Needs a border frame, so it only works on type 7 cells. The nibble is looked up for this
     * cell's index at the current rotation.
     */
    public final void updateBorderSides() {
        this.effect.setBorderSides(this.context.getNibble(this.index, this.context.rotation));
    }

    public final void shift(int dx, int dy, boolean updateGraphics) {
        // Apply the move to the logical (grid) coordinates first
        this.boardX += dx;
        this.boardY += dy;
        // If graphics are enabled, sync the on-screen sprite position
        if (updateGraphics) {
            this.updateScreenPos();
        }
    }

    /**
     * Always refreshes the sprite; shift(dx, dy, false) moves on the grid only.
     */
    public final void shiftBy(int dx, int dy) {
        this.shift(dx, dy, true);
    }

    /**
     * The sprite size is synced every time, but its position is refreshed only while the piece
     * reports stuck.
     */
    public final void setBodyMode(byte mode) {
        this.body.setMode(mode);
        this.syncBody();
        if (this.context.isStuck()) {
            this.updateScreenPos();
        }
    }

    public final byte getBodyType() {
        return this.body.mode;
    }

    public final void setType(byte newType) {
        // Type 9 only stores the code
        if (newType != 9) {
            if (newType == 7) {
                // Type 7 uses a border frame instead of a body
                if (this.effect == null) {
                    this.effect = new BorderFrame();
                }
                if (this.body != null) {
                    this.body.clear();
                    this.body = null;
                }
            }
            if (newType != 7) {
                // Drop the border frame and make sure a body exists
                if (this.effect != null) {
                    this.effect.paintBorders(null);
                    this.effect.clearBorder();
                    this.effect = null;
                }
                if (this.body == null) {
                    this.body = new PieceSelector();
                }
                // Map the type code into a body mode with its default piece
                byte mapped = mapCode(newType);
                this.setBodyCallback(mapped, PieceSelector.defaultPiece(mapped));
                // Sync sprite size to body
                this.syncBody();
            }
        }
        // Store new type code
        this.typeCode = newType;
    }

    /**
     * -1 is the unset code from the constructor, and setType(9) only stores the code, so neither
     * counts as placed.
     */
    public final boolean isPlaced() {
        return this.typeCode != -1 && this.typeCode != 9;
    }

    public final DisplayGroup getRenderer() {
        return this.sprite.parent;
    }

    /**
     * Attaches whichever graphic exists to the sprite: the frame paints into it, or the body is
     * parented to it.
     */
    public final void interact() {
        if (this.typeCode == 7 && this.effect != null) {
            this.effect.paintBorders(this.sprite);
        } else if (this.body != null) {
            this.body.setParent(this.sprite);
        }
    }

    private void syncBody() {
        // Resizes the sprite to the body's width and height, skipping the call when the widths
        // already match.
        if (this.sprite.width != this.body.width) {
            this.sprite.setSize(this.body.width, this.body.height);
        }
    }

    public final void setBodyCallback(byte mode, Callback piece) {
        this.body.setPiece(mode, piece);
    }

    private void updateScreenPos() {
        // Grid rows start 20 rows above the visible board.
        int gX = this.boardX;
        int gY = this.boardY - 20;

        // Visibility check: only the 20 rows below that offset are drawn.
        boolean draw = (gY >= 0) && (gY < 20);

        // Example: boardX 4 and boardY 25 give gY 5 and a pixel offset of (48, 60). boardY 19
        // gives gY -1, so the sprite is hidden and its position left unchanged.
        if (draw) {
            // Each tile is 12x12 pixels; set sprite's on-screen offset.
            int px = gX * 12;
            int py = gY * 12;
            this.sprite.setPosition((short) px, (short) py);
        }

        this.sprite.setVisible(draw);
    }

    public Unit(Playfield board, Piece context) {
        this.context = context;
        this.board = board;
        // -1 marks a cell with no type yet, so isPlaced is false until setType runs.
        this.typeCode = -1;
        this.sprite = new DisplayGroup();
        // 13 px, one more than the 12 px grid pitch used in updateScreenPos.
        this.sprite.setSize((short)13, (short)13);
    }

    /**
     * Releases the body and frame and detaches the sprite, leaving typeCode as it is.
     */
    public final void dispose() {
        if (this.body != null) {
            this.body.clear();
            this.body = null;
        }
        if (this.effect != null) {
            this.effect.clearBorder();
            this.effect = null;
        }
        this.sprite.setParent((DisplayGroup)null);
    }

    /**
     * Needs an existing border frame, which only setType(7) creates.
     */
    public final void setEffect(byte shape) {
        this.effect.setShape(shape);
    }

}
