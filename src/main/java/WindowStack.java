/**
 * Keeps the history of open panels; each panel is identified by its page id.
 */
public final class WindowStack {

    // HISTORY STACK ///////////////////////////////////////////////////////////////
    public NodeList history = new NodeList();

    // OPERATIONS //////////////////////////////////////////////////////////////////
    public final Panel getCurrent() {
        return history.tail;
    }

    public final void push(Panel page) {
        history.addLast(page);
    }

    public final void pop() {
        history.removeLast();
    }

    /**
     * Removes at least one entry, then keeps removing until the top has the given page id or the
     * history is empty.
     */
    private void popUntil(int id) {
        do {
            history.removeLast();
        } while (getCurrent() != null && getCurrent().pageId != id);
    }

    /**
     * A page with id 0 stays on top; only pages above it are removed.
     */
    public final void clear() {
        popUntil(0);
    }
}
