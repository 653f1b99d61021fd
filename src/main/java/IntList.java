/**
 * A growable int array whose size can be set past its capacity. Storage grows by at least growth
 * slots at a time.
 */
public final class IntList
{
	public int size;
	public int[] data = null;
	public int growth;

	public IntList()
	{
		// The default growth is 32, and data stays null until the first growth.
		this.growth = 32;
	}

	public IntList(int capacity, int growth)
	{
		this.growth = growth;
		if(capacity != 0)
		{
			this.data = new int[capacity];
		}
	}

	public int capacity()
	{
		if(this.data == null)
		{
			return 0;
		}
		return this.data.length;
	}

	public int getAt(int index)
	{
		return this.data[index];
	}

	public void setAt(int value, int index)
	{
		this.data[index] = value;
	}

	private void ensureCapacity(int capacity)
	{
		if(capacity() >= capacity)
		{
			return;
		}
		// Small increases are rounded up: capacity 10, growth 32 and a request of 12 allocate 42.
		// Only the first size elements are copied, and shrinking keeps the array.
		if(capacity - capacity() < this.growth)
		{
			capacity = capacity() + this.growth;
		}
		int[] grown = new int[capacity];
		for(int i = 0; i < this.size; i++)
		{
			grown[i] = this.data[i];
		}
		this.data = grown;
	}

	public void setSize(int requested)
	{
		ensureCapacity(requested);
		this.size = requested;
	}
}
