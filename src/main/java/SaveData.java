/**
 * Persists a fixed set of Event items through a ChecksumBuffer named by storage. sync(0) loads
 * when a stored record exists; any other mode writes only if at least one item is modified. A
 * record holds a fixed header int, a version counter that rises on each save, then each item's
 * data in order; both paths return true.
 */
public final class SaveData
{
	public ShortText storage;
	public int count;
	public Event[] items = null;
	public int version;

	public SaveData(ShortText storage, Event[] items, int count)
	{
		this.storage = new ShortText(storage);
		this.count = count;
		this.items = items;
	}

	private int computeSize()
	{
		// Buffer size is 8 plus each item's own size.
		int size = 8;
		for (int i = 0; i < this.count; i++)
			size += this.items[i].size();
		return size;
	}

	public final void setStorage(ShortText value)
	{
		this.storage.set(value);
	}

	public final boolean sync(int mode)
	{
		if (mode == 0)
			return tryLoad();
		return trySave();
	}

	public final Event getItem(int index)
	{
		// The item is rewound before it is returned, so the caller reads it from the start.
		Event result = this.items[index];
		result.rewind();
		return result;
	}

	private void readFrom(ChecksumBuffer buffer)
	{
		// Items are reset before reading, so an invalid buffer or a mismatched header leaves them
		// all cleared.
		resetAll();
		if (buffer.valid && buffer.readInt() == 1611009490)
		{
			this.version = buffer.readInt();
			for (int i = 0; i < this.count; i++)
				this.items[i].loadFrom(buffer);
		}
	}

	private void writeTo(ChecksumBuffer buffer)
	{
		buffer.writeInt(1611009490);
		// The version is incremented before being written, so a record loaded with version 4 is
		// saved as 5.
		this.version++;
		buffer.writeInt(this.version);
		for (int i = 0; i < this.count; i++)
			this.items[i].saveTo(buffer);
	}

	public final void resetAll()
	{
		for (int i = 0; i < this.count; i++)
			this.items[i].setFlag(false);
	}

	private boolean anyDirty()
	{
		for (int i = 0; i < this.count; i++)
			if (this.items[i].modified)
				return true;
		return false;
	}

	private boolean tryLoad() 
	{
		// When no stored record exists, the items are left untouched.
		if (ChecksumBuffer.exists(this.storage))
		{
			ChecksumBuffer cb = new ChecksumBuffer(this.storage, (byte) 0, computeSize());
			readFrom(cb);
			cb.close();
		}
		return true;
	}

	private boolean trySave()
	{
		if (anyDirty())
		{
			ChecksumBuffer cb = new ChecksumBuffer(this.storage, (byte) 1, computeSize());
			writeTo(cb);
			cb.close();
		}
		return true;
	}
}
