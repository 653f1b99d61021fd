/**
 * A four-block piece whose blocks all get type 4 and whose canPlace tests a move against walls,
 * floor and occupied cells for each of four rotations.
 */
public final class NeighborRule extends Piece {
    public NeighborRule(final Playfield playfield) {
        this(playfield, 4);
    }

    private NeighborRule(final Playfield playfield, final int blockCount) {
        super(playfield, blockCount);
        // The head keeps the offset Piece gave it; the other three blocks sit at (offsetX,
        // offsetY) of (-1, 0), (0, -1) and (-1, 1).
        Unit next = blocks.head();
        next.setType((byte)4);
        next = next.next;
        next.setType((byte)4);
        next.offsetY = 0;
        next.offsetX = -1;
        next = next.next;
        next.setType((byte)4);
        next.offsetY = -1;
        next.offsetX = 0;
        next = next.next;
        next.setType((byte)4);
        next.offsetY = 1;
        next.offsetX = -1;
    }

    public final byte getType() {
        return 4;
    }

    /**
     * x and y are added to the current position, so they describe a move; any rotation outside 0
     * to 3 is accepted.
     */
    public final boolean canPlace(final int x, final int y, final int rotation) {
        final Playfield playfield = this.board;
        final int nextX = this.x + x;
        final int nextY = this.y + y;
        switch (rotation) {
            case 0: {
                // Each case keeps nextX inside the wall limits, keeps nextY above the floor row
                // (one row higher for rotations 1 to 3) and checks the cells the piece would cover
                // in that rotation.
                return nextX > playfield.getLeftWall() + 1 && nextX <= playfield.getRightWall() - 1 - 1 && nextY < playfield.getFloorRow() && !playfield.hasCells(3, nextX, nextY - 1) && !playfield.hasCells(3, nextX - 1, nextY);
            }
            case 1: {
                return nextX > playfield.getLeftWall() + 0 && nextX <= playfield.getRightWall() - 1 - 1 && nextY < playfield.getFloorRow() - 1 && !playfield.hasCell(nextX, nextY - 1) && !playfield.hasCells(3, nextX, nextY) && !playfield.hasCell(nextX + 1, nextY + 1);
            }
            case 2: {
                return nextX > playfield.getLeftWall() + 1 && nextX <= playfield.getRightWall() - 1 - 1 && nextY < playfield.getFloorRow() - 1 && !playfield.hasCells(3, nextX, nextY) && !playfield.hasCells(3, nextX - 1, nextY + 1);
            }
            case 3: {
                return nextX > playfield.getLeftWall() + 1 && nextX <= playfield.getRightWall() - 1 && nextY < playfield.getFloorRow() - 1 && !playfield.hasCell(nextX - 1, nextY - 1) && !playfield.hasCells(3, nextX - 1, nextY) && !playfield.hasCell(nextX, nextY + 1);
            }
            default: {
                return true;
            }
        }
    }
}
