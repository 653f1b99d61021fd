/**
 * Four-block piece of type 5: a head block plus three blocks at offsets (x -1, y 0), (x 0, y -1)
 * and (x 0, y 1). canPlace tests each of the four rotations against walls, floor and occupied
 * cells at the shifted position as a whole, rather than checking block by block.
 */
public final class Walker extends Piece {

    public final boolean canPlace(int deltaX, int deltaY, int rotation) {
        Playfield field = this.board;
        int newX = this.x + deltaX;
        int newY = this.y + deltaY;
        // For example, rotation 0 needs x strictly between leftWall + 1 and rightWall - 1, y above
        // the floor row, no cell at (x, y - 1) and hasCells(7, x - 1, y) false. With walls 0 and
        // 11, this allows x from 2 to 9.
        switch (rotation) {
            case 0:
                if (newX > field.getLeftWall() + 1 && newX < field.getRightWall() - 1 && newY < field.getFloorRow()
                        && !field.hasCell(newX, newY - 1) && !field.hasCells(7, newX - 1, newY)) {
                    break;
                }
                return false;
            case 1:
                if (newX > field.getLeftWall() + 0 && newX < field.getRightWall() - 1 && newY < field.getFloorRow() - 1
                        && !field.hasCell(newX, newY - 1) && !field.hasCells(3, newX, newY)
                        && !field.hasCell(newX, newY + 1)) {
                    break;
                }
                return false;
            case 2:
                if (newX > field.getLeftWall() + 1 && newX < field.getRightWall() - 1 && newY < field.getFloorRow() - 1
                        && !field.hasCells(7, newX - 1, newY) && !field.hasCell(newX, newY + 1)) {
                    break;
                }
                return false;
            case 3:
                if (newX > field.getLeftWall() + 1 && newX < field.getRightWall() && newY < field.getFloorRow() - 1
                        && !field.hasCell(newX, newY - 1) && !field.hasCells(3, newX - 1, newY)
                        && !field.hasCell(newX, newY + 1)) {
                    break;
                }
                return false;
            default:
                // Rotation codes outside 0..3 are accepted with no checks.
                break;
        }
        return true;
    }

    public final byte getType() {
        return (byte) 5;
    }

    public Walker(Playfield field) {
        // The public constructor always builds four blocks.
        this(field, 4);
    }

    private Walker(Playfield field, int blockCount) {
        super(field, blockCount);
        // All four blocks get type 5. The head keeps its default offset, and the other three take
        // the offsets set below in list order.
        Unit center = this.blocks.head();
        center.setType((byte) 5);
        Unit upLeft = center.next;
        upLeft.setType((byte) 5);
        upLeft.offsetY = 0;
        upLeft.offsetX = -1;
        Unit downLeft = upLeft.next;
        downLeft.setType((byte) 5);
        downLeft.offsetY = -1;
        downLeft.offsetX = 0;
        Unit right = downLeft.next;
        right.setType((byte) 5);
        right.offsetY = 1;
        right.offsetX = 0;
    }
}
