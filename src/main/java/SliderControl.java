/**
 * Sprite item that draws one cell of a tile set, chosen by frameIndex and sized to that cell.
 * readState loads the tile set and the starting frame from a stream. onChanged handles property 7
 * to move the frame to or from an animated node.
 */
public class SliderControl extends SpriteItem
{


	public int frameIndex;
	public Callback sprite;
	public int[] valueHolder = new int[1];


	public void onChanged(int index, boolean flag, AnimatedNode instance)
	{
		// With the flag set, the frame is read from the node; otherwise the current frame is
		// written to it.
		if (index == 7)
			{
				if (flag)
				{
					int[] values = valueHolder;
					instance.exportValues(values, 1);
					int value = values[0];
					setFrame(value);
				}
				else
				{
					int[] values = { frameIndex };
					instance.importOffsets(values, 1);
				}
		}
		else
		{
			super.onChanged(index, flag, instance);
		}
	}


	public final void setFrame(int frame)
	{
		if (sprite != null)
		{
			int count = sprite.cellCount();
			// The frame wraps by the cell count: frame 7 with 5 cells gives frame 2.
			frame = frame % count;
			frameIndex = frame;
			short cellX = sprite.cellX(frame);
			short cellY = sprite.cellY(frame);

			// A tiled axis keeps the item's current size instead of the cell's.
			if (tiledX)
			{
				cellX = width;
			}
			if (tiledY)
			{
				cellY = height;
			}

			setSize(cellX, cellY);
		}
	}


	public static SliderControl cast2(Object object)
	{
		return (SliderControl) object;
	}


	public final void readState(StreamReader stream)
	{
		frame = null;
		super.readState(stream);
		sprite = Callback.asTileSet(stream.readAny((byte)37, true, false));
		frameIndex = stream.nextInt();
		setFrame(frameIndex);
	}


	public final void draw(ClipRegion context)
	{
		if (sprite == null)
		{
			return;
		}

		sprite.drawCell(frameIndex, context, x, y, width, height, tiledX, tiledY);
	}


}
