/**
 * A four-block piece of type 3 whose extra blocks sit at offsets (0,1), (-1,0) and (-1,1) from the
 * first. Placement tests only the target column against the walls and floor, and the target row
 * and the one above against board cells. Rotation is never checked, and kicks always succeed.
 */
public final class JumpPiece extends Piece {

	public final byte getType() {
		return 3;
	}

	public final boolean canPlace(int dx, int dy, int rotation) {
		int new_col = x + dx;
		int new_row = y + dy;
		if (new_col > board.getLeftWall() + 0
				&& new_col <= (board.getRightWall()
						- 1 - 1)
				&& new_row <= board.getFloorRow() - 1
				&& !board.hasCells(3, new_col,
						new_row - 1)
				&& !board.hasCells(3, new_col, new_row))
			return true;
		return false;
	}

	public final boolean tryKick(int newRotation) {
		return true;
	}

	public JumpPiece(Playfield playfield) {
		this(playfield, 4);
	}

	private JumpPiece(Playfield playfield, int blockCount) {
		super(playfield, blockCount);
		Unit first = blocks.head();
		first.setType((byte) 3);
		Unit second = first.next;
		second.setType((byte) 3);
		second.offsetY = 1;
		second.offsetX = 0;
		Unit third = second.next;
		third.setType((byte) 3);
		third.offsetY = 0;
		third.offsetX = -1;
		Unit fourth = third.next;
		fourth.setType((byte) 3);
		fourth.offsetY = 1;
		fourth.offsetX = -1;
	}

}
