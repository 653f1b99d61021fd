/**
 * Four-block piece of type 2. The first block keeps its initial offset; the next three get
 * (offsetX, offsetY) of (0,1), (0,-1) and (-1,1). canPlace checks a candidate position for
 * rotations 0 to 3 against the board walls, the floor row and occupied cells, and accepts any
 * other rotation value.
 */
public final class PatrolWalker extends Piece {

    // Checks whether the piece fits at the given offset for the given rotation.
    public final boolean canPlace(int px, int py, int rot) {
        Playfield b = this.board;
        // The candidate position is this position plus (px, py); the piece itself is not moved.
        int x = this.x + px;
        int y = this.y + py;
        switch (rot) {
            case 0:
                // Rotation 0 rejects y only above floor-1, while rotations 1 to 3 also reject y
                // equal to floor-1.
                return (x <= b.getLeftWall() + 1 || x >= b.getRightWall() - 1 || y > b.getFloorRow() - 1 || b.hasCell(x + 1, y - 1) || b.hasCells(7, x - 1, y)) ? false : true;
            case 1:
                // Rotation 1 uses the left wall itself as its limit, where the other rotations
                // reject one column further in.
                return (x <= b.getLeftWall() + 0 || x >= b.getRightWall() - 1 || y >= b.getFloorRow() - 1 || b.hasCell(x, y - 1) || b.hasCell(x, y) || b.hasCells(3, x, y + 1)) ? false : true;
            case 2:
                return (x <= b.getLeftWall() + 1 || x >= b.getRightWall() - 1 || y >= b.getFloorRow() - 1 || b.hasCells(7, x - 1, y) || b.hasCell(x - 1, y + 1)) ? false : true;
            case 3:
                // Rotation 3 allows x equal to rightWall-1, which the other rotations reject.
                return (x <= b.getLeftWall() + 1 || x > b.getRightWall() - 1 || y >= b.getFloorRow() - 1 || b.hasCells(3, x - 1, y - 1) || b.hasCell(x, y) || b.hasCell(x, y + 1)) ? false : true;
            default:
                return true;
        }
    }

    public final byte getType() {
        return (byte) 2;
    }

    public PatrolWalker(Playfield board) {
        this(board, 4);
    }

    private PatrolWalker(Playfield playfield, int blockCount) {
        // The block list must hold at least four units, which the public constructor provides by
        // passing 4.
        super(playfield, blockCount);
        Unit c = blocks.head();
        c.setType((byte) 2);
        Unit c2 = c.next;
        c2.setType((byte) 2);
        c2.offsetY = 1;
        c2.offsetX = 0;
        Unit c3 = c2.next;
        c3.setType((byte) 2);
        c3.offsetY = -1;
        c3.offsetX = 0;
        Unit c4 = c3.next;
        c4.setType((byte) 2);
        c4.offsetY = 1;
        c4.offsetX = -1;
    }
}
