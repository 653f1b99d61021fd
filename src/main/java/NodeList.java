/**
 * Stack of Panels linked from tail back to head through each panel's parentPanel, with size
 * counting the entries. addLast makes the new panel the tail and points it at the old tail.
 * removeLast pops the tail, clears its link, and does nothing when the list is empty.
 */
public final class NodeList {

    public int size;
    public Panel head;
    public Panel tail;

    public final void addLast(Panel table)
    {
        int count = size;
        if (head == null)
        {
            head = table;
            tail = table;
        }
        else
        {
            table.parentPanel = tail;
            tail = table;
        }
        int next = count + 1;
        size = next;
    }

    public final void removeLast()
    {
        if (tail != null)
        {
            int count = size;
            if (tail == head)
            {
                tail = null;
                head = null;
            }
            else
            {
                Panel current = tail;
                Panel parent = current.parentPanel;
                tail = parent;
                current.parentPanel = null;
            }
            int next = count - 1;
            size = next;
        }
    }
}
