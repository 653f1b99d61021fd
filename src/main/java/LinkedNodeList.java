/**
 * Keeps Unit nodes in a NodeList2 and walks them from the head through their next links. newNode
 * builds a Unit for a playfield and piece and pushes it. findById scans for a matching index and
 * returns null when none matches. updateAll calls dispose on every node.
 */
public final class LinkedNodeList {
    public NodeList2 list = new NodeList2();

    public LinkedNodeList() {
    }

    public final void release(Unit unit) {
        this.list.release(unit);
    }

    public final void updateAll() {
        for (Unit unit = head(); unit != null; unit = unit.next) {
            unit.dispose();
        }
    }

    public final Unit head() {
        return this.list.head;
    }

    public final Unit findById(int row) {
        Unit unit = head();
        while (unit != null && unit.index != row) {
            unit = unit.next;
        }
        return unit;
    }

    public final void clearList() {
        this.list.clear();
    }

    public final Unit newNode(Playfield pf, Piece piece) {
        Unit node = new Unit(pf, piece);
        insertNode(node);
        return node;
    }

    private void insertNode(Unit node) {
        this.list.pushNode(node);
    }

    public final void removeNode(Unit node) {
        this.list.unlink(node);
    }
}
