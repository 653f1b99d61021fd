/**
 * Holds a record-store payload behind a 4-byte big-endian CRC-32 header. In read mode the
 * constructor loads the record from source and sets valid by recomputing the CRC over the bytes
 * after the header. In write or backup mode it allocates size plus header bytes and starts the
 * cursor just past the header. Writers append with writeBytes or writeInt. close then stores the
 * CRC in the header and writes the first length bytes back to the same source.
 */
public final class ChecksumBuffer extends RecordBase
{
	public byte[] data;
	public int position;
	public int mark;
	public int capacity;
	public int length;
	// Whether the backing payload passed validation or is otherwise usable.
	public boolean valid;
	// Which storage operation this buffer performs on close.
	public byte mode;
	// Logical storage locator used for reads/writes.
	public ShortText source;
	// Reused 4-byte scratch buffer for big-endian int encoding.
	public byte[] intBuffer = new byte[4];
	
	private static final byte MODE_READ = 0;
	private static final byte MODE_WRITE = 1;
	private static final byte MODE_BACKUP = 2;

	public ChecksumBuffer(ShortText source, byte mode, int size)
	{
		this(source, mode, size, true);
	}

	private ChecksumBuffer(ShortText source, byte mode, int size, boolean unused)
	{
		this.mode = mode;
		// mark starts at -1 so that resolveSize treats the size as unknown and asks the record
		// store for it.
		this.mark = -1;
		this.source = new ShortText(source);
		switch(this.mode)
		{
		case MODE_READ:
			load();
			break;
		case MODE_WRITE:
		case MODE_BACKUP:
			int dataOffset = dataOffset();
			this.capacity = size + dataOffset;
			this.data = new byte[this.capacity];
			this.mark = dataOffset;
			this.position = dataOffset;
			this.length = dataOffset;
			this.valid = true;
			break;
		}
	}

	private void load()
	{
		resolveSize();
		// capacity is taken from the record size. loadData then replaces data with the array it
		// reads, so this allocation only matters as a non-null check. If the size is not positive,
		// data stays null and valid becomes false without any read.
		this.capacity = this.mark;
		if(this.capacity > 0)
		{
			this.data = new byte[this.capacity];
		}
		if(this.data == null || loadData() == -1)
		{
			this.valid = false;
		}
		else
		{
			this.valid = verify();
		}
	}

	private int resolveSize()
	{
		if(this.mark < 0)
		{
			int recordSize = RecordStoreUtil.getRecordSize(this.source);
			if(recordSize > 0)
			{
				this.mark = recordSize;
			}
		}
		return this.mark;
	}

	private boolean verify()
	{
		// A record no longer than the 4-byte header holds no payload and fails verification.
		if(this.mark > dataOffset())
		{
			int computed = (int)Crc32.crc32(this.data, dataOffset(), this.length - dataOffset());
			// The cursor moves to 0 to read the stored CRC, then back to the first payload byte.
			this.position = 0;
			int expected = readInt();
			this.position = dataOffset();
			if(computed == expected)
			{
				return true;
			}
		}
		return false;
	}

	private static int headerSize()
	{
		return 4;
	}

	private int dataOffset()
	{
		return headerSize();
	}

	public int readBytes(byte[] buffer, int count)
	{
		System.arraycopy(this.data, this.position, buffer, 0, count);
		this.position += count;
		return count;
	}

	public int readInt()
	{
		int value = (this.data[this.position] & 255)<<24|(this.data[this.position + 1] & 255)<<16|(this.data[this.position + 2] & 255)<<8|(this.data[this.position + 3] & 255);
		this.position += 4;
		return value;
	}

	public int writeBytes(byte[] source, int count)
	{
		System.arraycopy(source, 0, this.data, this.position, count);
		this.position += count;
		// length and mark only grow, so overwriting earlier bytes leaves them unchanged.
		if(this.position > this.length)
		{
			this.length = this.position;
			this.mark = this.position;
		}
		return count;
	}

	public static boolean exists(ShortText key)
	{
		return RecordStoreUtil.exists(key);
	}

	public void close()
	{
		// Read-mode buffers are never written back. Either way, data and source are nulled, so the
		// buffer is unusable after close.
		if(this.mode != MODE_READ)
		{
			writeChecksum();
			RecordStoreUtil.writeRecord(this.source, this.data, this.length);
		}
		this.data = null;
		this.source = null;
	}

	public final void writeInt(int value)
	{
		byte[] tmp = this.intBuffer;
		tmp[0] = (byte)(value >> 24 & 255);
		tmp[1] = (byte)(value >> 16 & 255);
		tmp[2] = (byte)(value >> 8 & 255);
		tmp[3] = (byte)(value & 255);
		writeBytes(tmp, 4);
	}

	private void writeChecksum()
	{
		int checksum = (int)Crc32.crc32(this.data, dataOffset(), this.length - dataOffset());
		// The CRC is computed before the cursor moves to 0. Writing 4 bytes there does not pass
		// length, so length stays the same.
		this.position = 0;
		writeInt(checksum);
	}

	private int loadData()
	{
		this.data = RecordStoreUtil.readRecord(this.source);
		if(this.data == null)
		{
			return -1;
		}
		this.capacity = this.data.length;
		this.mark = this.capacity;
		this.length = this.capacity;
		this.position = dataOffset();
		return this.length;
	}
}
