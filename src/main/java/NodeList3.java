// Doubly linked list; new nodes are pushed at the head
public final class NodeList3
{
	/**
	 * First node, or null when the list is empty; addFirst replaces it, and unlink moves it on
	 * when the head node is removed.
	 */
	public Piece head;

	public final void addFirst(Piece item)
	{
		Piece f = this.head;
		item.prev = null;
		if (f != null)
		{
			item.next = f;
			f.prev = item;
		}
		else
		{
			item.next = null;
		}
		this.head = item;
	}
	
	private void unlink(Piece node)
	{
		if (node != null)
		{
			Piece prev = node.prev;
			Piece next = node.next;
			if (next != null)
			{
				next.prev = prev;
			}
			if (prev != null)
			{
				prev.next = next;
			}
			else
			{
				// Removing the head makes its successor the new head, or null if it was the only
				// node.
				this.head = next;
			}
		}
	}

	/**
	 * The node is released before it is unlinked; a null node is ignored.
	 */
	public final void remove(Piece node)
	{
		if (node != null)
		{
			node.release();
			unlink(node);
		}
	}
}
