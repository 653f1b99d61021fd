/**
 * Intrusive doubly linked list of Unit nodes that uses each node's own prev and next fields, with
 * new nodes pushed at the head. release disposes a node and then unlinks it. clear keeps releasing
 * the head until the list is empty.
 */
public final class NodeList2 {
    public Unit head;

    public final void release(Unit unit) {
        if (unit != null) {
            unit.dispose();
            unlink(unit);
        }
    }

    public final void clear() {
        while (this.head != null) {
            release(this.head);
        }
    }

    public final void pushNode(Unit node) {
        // The node's old links are overwritten, so it must not still be linked into a list.
        node.prev = null;
        if (this.head != null) {
            node.next = this.head;
            this.head.prev = node;
        } else {
            node.next = null;
        }
        this.head = node;
    }

    public final void unlink(Unit node) {
        if (node != null) {
            Unit link = node.prev;
            Unit partner = node.next;
            if (partner != null) {
                partner.prev = link;
            }
            if (link != null) {
                link.next = partner;
            } else {
                // A node with a null prev is taken to be the head, and head moves to its
                // successor.
                this.head = partner;
            }
        }
    }
}
