import java.io.IOException;
import java.io.InputStream;

public final class ResourceReader2 extends RecordBase
{
	public InputStream stream;
	public byte[] scratch = new byte[4];
	// Byte position inside the currently loaded chunk.
	public int blockPos;
	// Active block size for the currently open logical stream.
	public int blockSize;
	// Readable bytes in the currently open block.
	public int blockLimit;
	// Total logical size shared by all blocks for this key.
	public int totalSize;
	// Block path template produced from the resource name.
	public ShortText pathTemplate;
	// Zero-based index of the currently open block.
	public int blockIndex;

	/**
	 * A leading '/' makes the name absolute on the classpath. A missing resource gives null, so
	 * the reader stays closed.
	 */
	public static InputStream openResource(String name)
	{
		return System.out.getClass().getResourceAsStream(name);
	}

	private boolean isOpen()
	{
		if(this.stream != null)
		{
			return true;
		}
		return false;
	}

	public ResourceReader2(ShortText key)
	{
		this.pathTemplate = new ShortText();
		initialize(key);
	}

	public int readFully(byte[] dest, int offset, int length)
	{
		int end = offset + length;
		int remaining = length;
		do
		{
			// The current block is exhausted, so the read continues from the next numbered block.
			int available = this.blockLimit - this.blockPos;
			if(available <= 0)
			{
				closeStream();
				this.blockIndex++;
				loadBlock(blockIndex);
				available = this.blockLimit;
			}
			int blockRemaining = available;
			int blockRead = MathUtil.minInt(remaining, blockRemaining);
			try
			{
				int bytesRead = 0;
				do
				{
					bytesRead += stream.read(dest, end - remaining + bytesRead, blockRead - bytesRead);
				}
				while(bytesRead != blockRead && bytesRead >= 0);
				// Read failures are caught here. Position and remaining still advance by
				// blockRead.
				if(bytesRead != blockRead)
					throw new IOException();
			}
			catch(Exception e)
			{
				
			}
			this.blockPos += blockRead;
			remaining -= blockRead;
		}
		while(remaining > 0);
		return length;
	}

	public void seek(int position)
	{
		int targetBlock;
		int targetOffset;
		int totalSize = this.totalSize;
		int blockSize = this.blockSize;
		if(position >= totalSize)
		{
			// Positions at or past the end clamp to the end of the last block. Example: total
			// 10000, block 4096 gives block 2, offset 1808.
			targetBlock = (totalSize - 1)/blockSize;
			targetOffset = totalSize - targetBlock*blockSize;
		}
		else
		{
			targetBlock = position/blockSize;
			targetOffset = position%blockSize;
		}
		// Streams cannot rewind, so a backward target or a different block reopens the block. A
		// forward target in the same block only skips the difference.
		if(targetBlock != this.blockIndex || targetOffset < this.blockPos)
		{
			this.blockIndex = targetBlock;
			closeStream();
			loadBlock(blockIndex);
		}
		else
		{
			targetOffset -= this.blockPos;
		}
		int n = -1;
		int total = 0;
		try
		{
			// Stops when skip returns 0, so a stalled stream cannot loop forever.
			while(total < targetOffset && n != 0)
			{
				n = (int)stream.skip(targetOffset - total);
				total += n;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		this.blockPos += total;
	}



	// Reads the header from block 0 (block size, then total size)
	// and then seeks back to the start of the logical stream.
	private void initialize(ShortText resourceName)
	{
		// Block paths are '/', the name, '.', then the block number, so block 0 of "x" is "/x.0".
		this.pathTemplate.set(ShortText.ofChar((short)'/').concat(resourceName).concat(ShortText.ofChar((short)'.')));
		loadBlock(0);
		if(isOpen())
		{
			// blockSize is still 0, so loadBlock set no limit. A temporary limit keeps the header
			// reads from jumping to the next block.
			this.totalSize = 4096;
			this.blockLimit = this.totalSize;
			int blockSize = readInt();
			int totalSize = readInt();
			this.blockPos += 8;
			// A zero block size, or a total smaller than it, means one block holds everything.
			if(blockSize == 0 || totalSize < blockSize)
			{
				blockSize = totalSize;
			}
			this.blockLimit = blockSize;
			this.totalSize = totalSize;
			this.blockSize = blockSize;
			// Reopens block 0 at offset 0, so logical positions include the 8 header bytes.
			seek(0);
		}
	}

	// Each logical resource is split into numbered blocks of blockSize bytes;
	// the last block holds whatever remains of the total size.
	private void loadBlock(int blockNumber)
	{
		if(this.blockSize > 0)
		{
			// Example: total 10000, block 4096 gives blocks 0 and 1 of 4096 and block 2 of 1808.
			// An exact multiple leaves the block after the last one at 0.
			int fullBlocks = this.totalSize/this.blockSize;
			int w = blockNumber >= fullBlocks ? this.totalSize - fullBlocks*this.blockSize : this.blockSize;
			this.blockLimit = w;
		}
		this.blockPos = 0;
		InputStream stream = openBlock(blockNumber);
		if(stream == null)
		{
			this.stream = null;
		}
		else
		{
			this.stream = stream;
		}
	}

	private void closeStream()
	{
		try
		{
			stream.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		this.stream = null;
	}

	// Opens the block whose path is the path template followed by the block number.
	private InputStream openBlock(int blockNumber)
	{
		return openResource(TextUtil2.readString(this.pathTemplate.concat(new ShortText(blockNumber))));
	}

	public byte readByte()
	{
		int position = blockPos;
		int limit = this.blockLimit;
		if(position >= limit)
		{
			closeStream();
			this.blockIndex++;
			loadBlock(blockIndex);
		}
		int n = 0;
		try
		{
			byte[] scratch = this.scratch;
			do
			{
				n = stream.read(scratch, 0, 1);
				if(n >= 1)
					break;
				if(n < 0)
					throw new IOException();
			}
			while(true);
		}
		catch(Exception e) {}
		this.blockPos++;
		return this.scratch[0];
	}

	// Reads a big-endian int from the current position.
	public int readInt()
	{
		byte[] scratch = this.scratch;
		readFully(scratch, 0, 4);
		int value = (scratch[0] & 255)<<24|(scratch[1] & 255)<<16|(scratch[2] & 255)<<8|(scratch[3] & 255);
		return value;
	}
}
