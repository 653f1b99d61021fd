/**
 * Single-block piece whose mode byte sets both the block's type and a flag word; canRotate tests
 * bit 8 and isFrozen tests bit 4.
 */
public final class ModeSprite extends Piece {
	public int flags = 0;

	public final boolean canRotate() {
		return (flags & 0x8) != 0;
	}

	public final boolean isFrozen() {
		return (flags & 0x4) != 0;
	}

	public ModeSprite(Playfield field) {
		this(field, 1);
	}

	private ModeSprite(Playfield field, int blockCount) {
		super(field, blockCount);
	}

	public final void setMode(byte mode) {
		blocks.head().setType(mode);
		flags = modeFlags(mode);
	}

	/**
	 * Modes 0–6 and 11 give 8, so canRotate is true. Modes 10 and 12 give 4, so isFrozen is true.
	 * Any other mode gives 0.
	 */
	private int modeFlags(byte mode) {
		switch (mode) {
			case 0 :
			case 1 :
			case 2 :
			case 3 :
			case 4 :
			case 5 :
			case 6 :
				return 8;
			case 10 :
				return 4;
			case 11 :
				return 8;
			case 12 :
				return 4;
		}

		return 0;
	}

	/**
	 * Reports a fixed type of -2 whatever mode is set.
	 */
	public final byte getType() {
		return -2;
	}

	/**
	 * Accepts every position and orientation.
	 */
	public final boolean canPlace(int x, int y, int orientation) {
		return true;
	}
}
