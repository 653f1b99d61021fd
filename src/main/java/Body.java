/**
 * A rectangle in a display tree, with short coordinates, a visibility flag, a parent group and a
 * next sibling. Each bounds or visibility setter calls invalidate, so the shared shape from
 * ShapeHolder is updated from this body; the size and bounds setters call it both before and after
 * the change. paint draws only when the box overlaps the clip. Events climb from a body through
 * its parents.
 */
public class Body extends Subscriber
{
	public short x;
	public short y;
	public short width;
	public short height;
	public DisplayGroup parent;
	public Body next;
	public boolean visible = true;

	public static Body cast(Object obj)
	{
		return (Body)obj;
	}

	public final void setPosition(short x, short y)
	{
		invalidate();
		this.x = x;
		this.y = y;
		invalidate();
	}

	public final void setSize(short width, short height)
	{
		invalidate();
		this.width = width;
		this.height = height;
		invalidate();
	}

	public final void setBounds(short x, short y, short width, short height)
	{
		invalidate();
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		invalidate();
	}

	public final void setSize(short[] size)
	{
		setSize(ShortPair.getFirst(size), ShortPair.getSecond(size));
	}

	public final void setBounds(short[] box)
	{
		setBounds(ShortArrays.getShort0(box), ShortArrays.getShort1(box), ShortArrays.getShort2(box), ShortArrays.getShort3(box));
	}

	/**
	 * The old group is left before the new one is joined, so the body sits in at most one group;
	 * null only detaches.
	 */
	public final void setParent(DisplayGroup group)
	{
		if(this.parent != null)
		{
			this.parent.removeChild(this);
		}
		this.parent = group;
		if(group != null)
		{
			group.addLast(this);
		}
	}

	/**
	 * A body with no parent gives 0; a child of a top-level group gives 1.
	 */
	public final int depth()
	{
		int depth = 0;
		for(DisplayGroup p = this.parent; p != null; p = p.parent)
		{
			depth++;
		}
		return depth;
	}

	/**
	 * The walk starts at other itself, so a body contains itself.
	 */
	public final boolean contains(Body other)
	{
		for(Body b = other; b != null; b = b.parent)
		{
			if(b == this)
			{
				return true;
			}
		}
		return false;
	}

	public void setVisible(boolean visible)
	{
		this.visible = visible;
		invalidate();
	}

	public final void invalidate()
	{
		ShapeHolder.getShape().updateFrom(this);
	}

	public void paint(ClipRegion clip)
	{
		short clipX = clip.getLocalX();
		short clipY = clip.getLocalY();
		// The overlap test is strict: a box whose right edge equals clipX is not drawn.
		if(this.x < clipX + clip.getWidth() && clipX < this.x + this.width
			&& this.y < clipY + clip.getHeight() && clipY < this.y + this.height)
		{
			draw(clip);
		}
	}

	public void draw(ClipRegion clip)
	{
	}

	public final boolean dispatch(Body src, int type, int param)
	{
		for(Body b = this; b != null; b = b.parent)
		{
			if(b.handleEvent(src, type, param))
			{
				return true;
			}
		}
		return false;
	}

	public boolean handleEvent(Body src, int type, int param)
	{
		return false;
	}

	public Body activeLeaf()
	{
		return this;
	}

	public final void setFocus(boolean focused)
	{
		// Focus travels up the parents as event type -128 with param 1 or 0.
		dispatch(this, -128, focused ? 1 : 0);
	}

	public final void requestFocus()
	{
		AppHost.current().switchScreen(this);
	}

	public void readState(StreamReader reader)
	{
		super.readState(reader);
		this.x = reader.nextShort();
		this.y = reader.nextShort();
		this.width = reader.nextShort();
		this.height = reader.nextShort();
		this.visible = reader.readBoolean();
	}
}
