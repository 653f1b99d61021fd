/**
 * A tile set loaded from a stream: a short array with eight entries per cell, plus the sheet image
 * the cells are cut from. Entries 4 and 5 offset the draw position, and drawCell passes the rest
 * to the clip region, tiling when either axis asks for it.
 */
public final class Callback {

	public final void load(StreamReader reader) {
		cells = ShortArrays2
				.asShortArray(reader.readAny((byte) 52, false, false));
		sheet = Drawable.cast(reader
				.readAny((byte) 21, true, false));
	}

	public static Callback asTileSet(Object o) {
		return (Callback) o;
	}

	public final short cellX(int i) {
		// Cell i starts at i << 3, so cell 2 reads its entries from index 16.
		return cells[(i << 3) + 6];
	}

	public final short cellY(int i) {
		return cells[(i << 3) + 7];
	}

	public final short cellW(int i) {
		return cells[(i << 3) + 2];
	}

	public final short cellH(int i) {
		return cells[(i << 3) + 3];
	}

	public final int cellCount() {
		return ShortArrays2.lengthInSlots(cells);
	}

	public final void drawCell(int i, ClipRegion clip, short x, short y,
			short width, short height, boolean tiledX, boolean tiledY) {
		int i8 = i << 3;
		short ax = cells[i8 + 4];
		short ay = cells[i8 + 5];
		short ox = (short) (x + ax);
		short oy = (short) (y + ay);
		// Non-tiled drawing ignores width and height, which is why drawCellAt passes zeros.
		if (tiledX || tiledY)
			clip.paintTiles(sheet, cells[i8 + 6], cells[i8 + 7],
					(short) (ox - x), (short) (oy - y), cells[i8 + 0],
					cells[i8 + 1], cells[i8 + 2],
					cells[i8 + 3], x, y, width, height);
		else
			clip.paintOpaque(sheet, ox, oy, cells[i8 + 0],
					cells[i8 + 1], cells[i8 + 2],
					cells[i8 + 3]);
	}

	public final void drawCellAt(int i, ClipRegion clip, short x, short y) {
		drawCell(i, clip, x, y, (short) 0, (short) 0, false, false);
	}

	public short cells[];
	public Drawable sheet;
}
