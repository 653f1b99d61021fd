/**
 * A fixed-length byte record read and written through one cursor, with a separate flag stored as a
 * leading int when saved. Writes set modified only when a byte actually changes, and loadFrom and
 * saveTo clear it, so callers can tell whether the record needs saving. Callers rewind and then
 * read fields in the order they were written, and multi-byte values are big-endian.
 */
public final class Event {

	public Event(int len) {
		bytes = null;
		length = len;
		bytes = new byte[length];
	}

	public final void setFlag(boolean val) {
		modified = modified || flag != val ? true : false;
		flag = val;
	}

	public final void writeByte(byte b) {
		if (bytes[position] != b) {
			bytes[position] = b;
			modified = true;
		}
		position++;
	}

	public final void writeBool(boolean b) {
		if (b)
			writeByte((byte) 1);
		else
			writeByte((byte) 0);
	}

	public final void writeShort(short s) {
		writeByte((byte) (s >> 8));
		writeByte((byte) (s & 0xff));
	}

	public final void writeInt(int i) {
		writeShort((short) (i >> 16));
		writeShort((short) (i & 0xffff));
	}

	public final void writeBools(boolean b[], int idx) {
		for (int i = 0; i < idx; i++)
			writeBool(b[i]);

	}

	public final boolean readBool() {
		if (readByte() == 1)
			return true;
		return false;
	}

	public final short readShort() {
		// The mask keeps the low byte from sign-extending: bytes 0x01 and 0xFF give 0x01FF, not
		// -1.
		return (short) (readByte() << 8 | readByte() & 0xff);
	}

	public final void readBools(boolean b[], int idx) {
		for (int i = 0; i < idx; i++)
			b[i] = readBool();

	}

	public final void markModified() {
		modified = true;
	}

	public final void rewind() {
		position = 0;
	}

	public final byte readByte() {
		return bytes[position++];
	}

	public final int readInt() {
		return readShort() << 16 | readShort() & 0xffff;
	}

	public final int size() {
		// Four bytes for the flag int plus the payload.
		return 4 + length;
	}

	public final void loadFrom(ChecksumBuffer b) {
		rewind();
		setFlag(b.readInt() == 1);
		b.readBytes(bytes, length);
		// Cleared after setFlag, which may have set it while loading.
		modified = false;
	}

	public final void saveTo(ChecksumBuffer b) {
		rewind();
		b.writeInt(flag ? 1 : 0);
		b.writeBytes(bytes, length);
		modified = false;
	}

	public final void readInts(int val[], int count) {
		for (int i = 0; i < count; i++)
			val[i] = readIntValue();

	}

	private int readIntValue() {
		return FixedMath.fixedOf(readInt());
	}

	public final void writeInts(int val[], int count) {
		for (int i = 0; i < count; i++)
			writeIntValue(val[i]);

	}

	private void writeIntValue(int val) {
		writeInt(FixedMath.asFixed(val));
	}

	public int position;
	public boolean flag;
	public boolean modified;
	public int length;
	public byte bytes[];
}
