/**
 * A zigzag piece of block type 1. Its three units after the head sit at x,y offsets (0,-1), (0,1)
 * and (-1,-1). canPlace adds the piece position to the candidate offset, then checks the given
 * rotation. For rotations 0 to 3 it rejects positions too near the walls or the floor, or where
 * the board reports cells at the tested spots. Any other rotation value is accepted without
 * checks.
 */
public final class ZigzagPiece extends Piece {
    public final byte getType() {
        return 1;
    }

    // i and j are offsets from the piece position, k is the rotation
    public final boolean canPlace(int i, int j, int k) {
        i += x;
        j += y;
        switch (k) {
            default:
                break;

            case 0: // '\0'
                // Rotation 0 needs i more than one column inside each wall and j above the floor
                // row. It tests a single cell at (i-1, j-1) and hasCells with 7 from (i-1, j).
                if (i <= board.getLeftWall() + 1 || i >= board.getRightWall() - 1 || j >= board.getFloorRow() || board.hasCell(i - 1, j - 1) || board.hasCells(7, i - 1, j))
                    return false;
                break;

            case 1: // '\001'
                // Rotation 1 may sit one column closer to the left wall. It needs j at least two
                // rows above the floor, tests hasCells with 3 at (i, j-1), and tests single cells
                // at (i, j) and (i, j+1).
                if (i <= board.getLeftWall() + 0 || i >= board.getRightWall() - 1 || j >= board.getFloorRow() - 1 || board.hasCells(3, i, j - 1) || board.hasCell(i, j) || board.hasCell(i, j + 1))
                    return false;
                break;

            case 2: // '\002'
                if (i <= board.getLeftWall() + 1 || i >= board.getRightWall() - 1 || j >= board.getFloorRow() - 1 || board.hasCells(7, i - 1, j) || board.hasCell(i + 1, j + 1))
                    return false;
                break;

            case 3: // '\003'
                // Rotation 3 uses a strict > against rightWall - 1, so i equal to rightWall - 1
                // passes here, unlike in rotations 0 to 2.
                if (i <= board.getLeftWall() + 1 || i > board.getRightWall() - 1 || j >= board.getFloorRow() - 1 || board.hasCell(i, j - 1) || board.hasCell(i, j) || board.hasCells(3, i - 1, j + 1))
                    return false;
                break;
        }
        return true;
    }

    public ZigzagPiece(Playfield playfield) {
        this(playfield, 4);
    }

    /**
     * i is passed on to Piece unchanged; the public constructor always supplies 4.
     */
    private ZigzagPiece(Playfield playfield, int i) {
        super(playfield, i);
        Unit u1 = blocks.head();
        u1.setType((byte) 1);
        Unit u2 = u1.next;
        u2.setType((byte) 1);
        u2.offsetY = -1;
        u2.offsetX = 0;
        Unit u3 = u2.next;
        u3.setType((byte) 1);
        u3.offsetY = 1;
        u3.offsetX = 0;
        Unit u4 = u3.next;
        u4.setType((byte) 1);
        u4.offsetY = -1;
        u4.offsetX = -1;
    }
}
