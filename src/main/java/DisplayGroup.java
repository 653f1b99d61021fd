/**
 * A Body that keeps its children in a singly linked list from firstChild to lastChild and draws
 * them shifted by its position minus a scroll offset (offsetX, offsetY). paint shifts the
 * ClipRegion and, if clipped, narrows it to the group's window in offset coordinates. It then
 * paints the visible children in list order and restores the region. The list methods keep
 * firstChild, lastChild and the next links consistent and invalidate the moved child, while offset
 * changes invalidate the group. computeClipOffset and snapTo scroll the group so that a descendant
 * comes into view.
 */
public class DisplayGroup extends Body
{
	public short offsetX;
	public short offsetY;
	public boolean clipped;
	public byte flags = -1;
	public Body firstChild;
	public Body lastChild;

	public void paint(ClipRegion clipRegion)
	{
		// Children sit in content coordinates, so the group origin minus the scroll offset maps
		// them to the parent's space. For example, x=10 and offsetX=30 give tx=-20.
		short tx = (short)(this.x - this.offsetX);
		short ty = (short)(this.y - this.offsetY);
		clipRegion.shift(tx, ty);
		if(this.clipped)
		{
			short clipX0 = clipRegion.getLocalX();
			short clipY0 = clipRegion.getLocalY();
			short clipWidth = clipRegion.getWidth();
			short clipHeight = clipRegion.getHeight();
			short offsetX0 = this.offsetX;
			short offsetY0 = this.offsetY;
			// Intersects the current clip with the window [offset, offset+size) in the same local
			// coordinates. For example, a clip of 0..100 and a window of 30..80 give 30..80, width
			// 50.
			int clipX1 = clipX0 + clipWidth;
			int offsetX1 = offsetX0 + this.width;
			int clipY1 = clipY0 + clipHeight;
			int offsetY1 = offsetY0 + this.height;
			if(clipX0 > offsetX0)
			{
				offsetX0 = clipX0;
			}

			if(clipY0 > offsetY0)
			{
				offsetY0 = clipY0;
			}

			if(clipX1 < offsetX1)
			{
				offsetX1 = clipX1;
			}

			if(clipY1 < offsetY1)
			{
				offsetY1 = clipY1;
			}

			short clippedWidth = (short)(offsetX1 - offsetX0);
			short clippedHeight = (short)(offsetY1 - offsetY0);
			// An empty intersection skips painting the children. The caller's clip bounds are
			// restored afterwards, so siblings still see them.
			if(clippedWidth > 0 && clippedHeight > 0)
			{
				clipRegion.setOffsetBounds(offsetX0, offsetY0, clippedWidth, clippedHeight);
				paintChildren(clipRegion);
				clipRegion.setOffsetBounds(clipX0, clipY0, clipWidth, clipHeight);
			}
		}
		else
		{
			paintChildren(clipRegion);
		}

		// Undoes the earlier shift so the caller's region is unchanged; the two shift calls must
		// stay paired.
		clipRegion.shift((short)(-tx), (short)(-ty));
	}

	public final void setOffset(short offsetX, short offsetY)
	{
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		super.invalidate();
	}

	public final void computeClipOffset(short[] pairOut, Body other, boolean highEnd)
	{
		int totalX = 0;
		int totalY = 0;
		int chainLeftX = 0;
		int chainLeftY = 0;
		// Walks up from other's parent, adding each intermediate group's x minus its offset, until
		// it reaches this group. Reaching null means other is not under this group, and the result
		// is (0,0).
		DisplayGroup cursor = other.parent;
		for(;;)
		{
			if(cursor == null || cursor == this)
				break;
			chainLeftX += cursor.x - cursor.offsetX;
			chainLeftY += cursor.y - cursor.offsetY;
			cursor = cursor.parent;
		}

		if(cursor == null)
		{
			ShortPair.setFirst((short)0, pairOut);
			ShortPair.setSecond((short)0, pairOut);
			return;
		}

		int leftX = chainLeftX + other.x - this.offsetX;
		int leftY = chainLeftY + other.y - this.offsetY;
		// leftX is how far other's left edge lies from the window's left edge. rightX is how far
		// its right edge passes the window's right edge. For example, a window of width 100 and
		// other at x 120 with width 30 give leftX 120 and rightX 50, so the scroll is 50.
		int rightX = leftX + other.width - this.width;
		int rightY = leftY + other.height - this.height;
		int bWiderPane = (other.width > this.width) ? 1 : 0;
		int bTallerPane = (other.height > this.height) ? 1 : 0;
		// An item wider than the window cannot fit, so highEnd picks aligning its right edge
		// instead of its left. Otherwise the group scrolls only when the item sticks out on one
		// side.
		if(bWiderPane != 0)
		{
			totalX = highEnd ? rightX : leftX;
		}
		else if(leftX < 0)
		{
			totalX = leftX;
		}
		else if(rightX > 0)
		{
			totalX = rightX;
		}

		if(bTallerPane != 0)
		{
			totalY = highEnd ? rightY : leftY;
		}
		else if(leftY < 0)
		{
			totalY = leftY;
		}
		else if(rightY > 0)
		{
			totalY = rightY;
		}

		ShortPair.setFirst((short)totalX, pairOut);
		ShortPair.setSecond((short)totalY, pairOut);
	}

	public void readState(StreamReader reader)
	{
		super.readState(reader);
		this.offsetX = reader.nextShort();
		this.offsetY = reader.nextShort();
		this.clipped = reader.readBoolean();
		this.flags = reader.nextByte();
		short childCount = reader.nextShort();
		for(int i = 0; i < childCount; i++)
		{
			// Children are read as type code 67 in stored order, and each is attached with
			// setParent.
			Body child = (Body)reader.readAny((byte)67, true, false);
			child.setParent(this);
		}
	}

	public final void setClipped(boolean clipped)
	{
		this.clipped = clipped;
		super.invalidate();
	}

	public final short contentHeight()
	{
		// An empty group has a null lastChild, so this throws NullPointerException.
		return (short)(this.lastChild.y + this.lastChild.height - 1);
	}

	public final void setAlpha(int alpha)
	{
		this.flags = (byte)alpha;
	}

	public final void translate(short dx, short dy)
	{
		this.offsetX = (short)(this.offsetX + dx);
		this.offsetY = (short)(this.offsetY + dy);
		super.invalidate();
	}

	public final void paintChildren(ClipRegion clipRegion)
	{
		for(Body b = this.firstChild; b != null; b = b.next)
		{
			if(b.visible)
			{
				b.paint(clipRegion);
			}
		}
	}

	public final void snapTo(Body other, boolean highEnd)
	{
		short[] array = ShortPair.newPair();
		computeClipOffset(array, other, highEnd);
		translate(ShortPair.getFirst(array), ShortPair.getSecond(array));
	}

	public final void insertChild(Body child)
	{
		// firstChild equal to lastChild means zero or one child, where order cannot change, so
		// nothing happens.
		if(this.lastChild != this.firstChild)
		{
			removeChild(child);
			child.next = this.firstChild;
			this.firstChild = child;
		}
	}

	public final void appendChild(Body child)
	{
		if(this.lastChild != this.firstChild)
		{
			removeChild(child);
			addLast(child);
		}
	}

	public final void insertAfter(Body child, Body after)
	{
		// Also skips moving a child after itself. Removal comes first, so after.next is read from
		// the updated list. If after was last, the moved child becomes lastChild.
		if(this.lastChild != this.firstChild && child != after)
		{
			removeChild(child);
			Body prevNext = after.next;
			if(prevNext == null)
			{
				this.lastChild = child;
			}

			child.next = prevNext;
			after.next = child;
		}
	}

	public final void setVisible(boolean visible)
	{
		Body child = this.firstChild;
		for(;child != null; child = child.next)
		{
			child.setVisible(visible);
		}
		super.setVisible(visible);
		// Children are set first, then the group itself. Afterwards, dispatch gets event -122 with
		// 1 for visible or 0 for hidden.
		dispatch(this, -122, visible ? 1 : 0);
	}

	public final short childCount()
	{
		short count = 0;
		Body child = this.firstChild;
		for(;child != null; child = child.next)
		{
			count = (short)(count + 1);
		}
		return count;
	}

	public final Body childAt(int index)
	{
		Body current = this.firstChild;
		// There is no bounds check: an index equal to childCount returns null, and a larger one
		// throws.
		for(int i = 0; i < index; i++)
		{
			current = current.next;
		}
		return current;
	}

	public final void addLast(Body child)
	{
		Body last = this.lastChild;
		// Clearing next first keeps an appended node from carrying a stale tail into the list.
		child.next = null;
		if(last != null)
		{
			last.next = child;
		}
		else
		{
			this.firstChild = child;
		}
		this.lastChild = child;
		child.invalidate();
	}

	public final void removeChild(Body target)
	{
		Body after = target.next;
		Body prev = findPrevious(target);
		// If target was last, its predecessor becomes lastChild, which is null when it was the
		// only child. If target was first, firstChild moves to its successor.
		if(after == null)
		{
			this.lastChild = prev;
		}
		if(prev != null)
		{
			prev.next = after;
		}
		else
		{
			this.firstChild = after;
		}
		target.next = null;
		target.invalidate();
	}

	public static DisplayGroup fromObject(Object obj)
	{
		return (DisplayGroup)obj;
	}

	public void onChanged(int event, boolean stop, AnimatedNode animatedNode)
	{
		if(stop)
		{
			switch(event)
			{
				case 14:
					// When event 14 stops, the animated box becomes the bounds, and the offset
					// shifts by the same dx and dy. This keeps tx and ty, and so the children's
					// screen positions, unchanged.
					short[] box = animatedNode.snapshotBox();
					short x = ShortArrays.getShort0(box);
					short y = ShortArrays.getShort1(box);
					short width = ShortArrays.getShort2(box);
					short height = ShortArrays.getShort3(box);
					short oldX = this.x;
					short oldY = this.y;
					setBounds(x, y, width, height);
					translate((short)(x - oldX), (short)(y - oldY));
					return;
			}

		}
		else
		{
			switch(event)
			{
				case 14:
					// When event 14 starts, the animation is seeded with the current bounds. Every
					// other event falls through to super.
					animatedNode.setOffsetBox(this.x, this.y, this.width, this.height);
					return;
			}

		}
		super.onChanged(event, stop, animatedNode);
	}

	public final Body findPrevious(Body target)
	{
		Body prev = null;
		Body current = this.firstChild;
		// Returns null both when target is firstChild and when the list is empty.
		while(current != null && target != current)
		{
			prev = current;
			current = current.next;
		}

		return prev;
	}
}
