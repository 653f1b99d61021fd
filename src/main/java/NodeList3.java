// Doubly linked list; new nodes are pushed at the head
public final class NodeList3
{
	public Piece head;

	public final void addFirst(Piece item)
	{
		Piece f = this.head;
		item.partner = null;
		if (f != null)
		{
			item.ghost = f;
			f.partner = item;
		}
		else
		{
			item.ghost = null;
		}
		this.head = item;
	}
	
	private void unlink(Piece node)
	{
		if (node != null)
		{
			Piece nxt = node.partner;
			Piece prv = node.ghost;
			if (prv != null)
			{
				prv.partner = nxt;
			}
			if (nxt != null)
			{
				nxt.ghost = prv;
			}
			else
			{
				this.head = prv;
			}
		}
	}

	public final void remove(Piece node)
	{
		if (node != null)
		{
			node.release();
			unlink(node);
		}
	}
}
