public final class JumpPiece extends Piece {

	public final byte getType() {
		return 3;
	}

	public final boolean canPlace(int delta, int rotation_delta, int rotation) {
		int new_col = x + delta;
		int new_row = y + rotation_delta;
		if (new_col > board.getPackedKillBase() + 0
				&& new_col <= (board.getPackedKillBonus()
						- 1 - 1)
				&& new_row <= board.setLvTLineSingle() - 1
				&& !board.applyShifted(3, new_col,
						new_row - 1)
				&& !board.applyShifted(3, new_col, new_row))
			return true;
		return false;
	}

	public final boolean tryKick(int newRotation) {
		return true;
	}

	public JumpPiece(Playfield playfield) {
		this(playfield, 4);
	}

	private JumpPiece(Playfield playfield, int unitCount) {
		super(playfield, unitCount);
		Unit d_garbage = blocks.head();
		d_garbage.setType((byte) 3);
		Unit _cGarbage = d_garbage.partner;
		_cGarbage.setType((byte) 3);
		_cGarbage.offsetY = 1;
		_cGarbage.offsetX = 0;
		Unit cGarbage = _cGarbage.partner;
		cGarbage.setType((byte) 3);
		cGarbage.offsetY = 0;
		cGarbage.offsetX = -1;
		Unit d_cGarbage = cGarbage.partner;
		d_cGarbage.setType((byte) 3);
		d_cGarbage.offsetY = 1;
		d_cGarbage.offsetX = -1;
	}

}
