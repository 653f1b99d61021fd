/**
 * Four-unit piece in one column, all of type 0. The units sit at vertical offsets 0, 1, 2 and -1
 * from the head, whose offsets are left as constructed. canPlace tests a move by dx and dy at a
 * rotation against the walls, the floor and occupied cells: rotations 0 and 2 test a row through
 * hasCells, while 1 and 3 test four cells in a column.
 */
public final class PlacementRule extends Piece {
    private PlacementRule(Playfield board, int blockCount) {
        super(board, blockCount);
        Unit first = this.blocks.head();
        first.setType((byte)0);
        Unit second = first.next;
        second.setType((byte)0);
        second.offsetY = 1;
        second.offsetX = 0;
        Unit third = second.next;
        third.setType((byte)0);
        third.offsetY = 2;
        third.offsetX = 0;
        Unit fourth = third.next;
        fourth.setType((byte)0);
        fourth.offsetY = -1;
        fourth.offsetX = 0;
    }

    public PlacementRule(Playfield board) {
        this(board, 4);
    }

    public final byte getType() {
        return 0;
    }

    public final boolean canPlace(int dx, int dy, int rotation) {
        Playfield board = this.board;
        int col = this.x + dx;
        int row = this.y + dy;
        switch(rotation) {
            case 0:
                if(col > board.getLeftWall() + 1 && col < board.getRightWall() - 2 && row < board.getFloorRow() && !board.hasCells(15, col - 1, row)) {
                    break;
                }
                return false;
            case 1:
                // Rows -1 to +2 of the column must be free. For example, row 3 checks rows 2 to 5
                // and needs row to be below the floor row minus 2.
                if(col > board.getLeftWall() + 0 && col < board.getRightWall() && row < board.getFloorRow() - 2 && !board.hasCell(col, row - 1) && !board.hasCell(col, row)
                        && !board.hasCell(col, row + 1) && !board.hasCell(col, row + 2)) {
                    break;
                }
                return false;
            case 2:
                if(col > board.getLeftWall() + 2 && col < board.getRightWall() - 1 && row < board.getFloorRow() && !board.hasCells(15, col - 2, row)) {
                    break;
                }
                return false;
            case 3:
                if(col > board.getLeftWall() + 0 && col < board.getRightWall() && row < board.getFloorRow() - 1 && !board.hasCell(col, row - 2) && !board.hasCell(col, row - 1)
                        && !board.hasCell(col, row) && !board.hasCell(col, row + 1)) {
                    break;
                }
                return false;
            // Any other rotation value is accepted without checks.
            default:
                break;
        }

        return true;
    }
}
