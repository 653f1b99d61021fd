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
        node.link = null;
        if (this.head != null) {
            node.partner = this.head;
            this.head.link = node;
        } else {
            node.partner = null;
        }
        this.head = node;
    }

    public final void unlink(Unit node) {
        if (node != null) {
            Unit link = node.link;
            Unit partner = node.partner;
            if (partner != null) {
                partner.link = link;
            }
            if (link != null) {
                link.partner = partner;
            } else {
                this.head = partner;
            }
        }
    }
}
