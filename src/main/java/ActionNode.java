/**
 * Keeps a stack of nodes chained through next, with its top held in AppHost.rootPanel, and changes
 * that stack by sending itself coded events. pushOn can link a node on top and then sends -117,
 * which handleEvent maps to release. Code -116 unwinds the chain from a given node down to the
 * receiver. Code -115 walks to the oldest node, which unwinds everything above it and then, having
 * no next, empties the stack.
 */
public final class ActionNode extends DisplayGroup {

    public ActionNode next;

    private void release() {
        AppHost app = AppHost.current();
        byte mode = app.mode;
        Body modeRoot = mode == 1
                ? app.rootPanel : next;
        if (modeRoot != null) {
            // Captured before any unwinding: a node with no parent takes over the parent of the
            // mode's root node, so it is shown where that node was.
            DisplayGroup eventReceiverParent = parent == null
                    ? modeRoot.parent : null;
            if (mode == 1) {
                dispatch(modeRoot, -116, -1);
                app.rootPanel = this;
            } else if (mode == 2) {
                modeRoot.setParent(null);
            }
            if (eventReceiverParent != null) {
                setParent(eventReceiverParent);
            }
        }
        app.clearPending();
        invalidate();
        app.mode = 0;
    }

    private void detachAndForward(Body source, int type, int param) {
        setParent(null);
        next.dispatch(source, type, param);
    }

    private static void pushOn(byte mode, ActionNode node,
                               int backCmd) {
        AppHost app = AppHost.current();
        if (backCmd == -2) {
            node.next = app.rootPanel;
            app.rootPanel = node;
        }
        app.mode = mode;
        app.invalidate();
        node.dispatch(app.rootPanel, -117, backCmd);
    }

    public final boolean handleEvent(Body source, int type, int param) {
        switch (type) {
            case -117:
                release();
                return true;
            case -118:
                source.setParent(null);
                return true;
            case -116:
                ActionNode node = (ActionNode) source;
                // Precondition: this node must be reachable from source through next. Each link is
                // cut, then the -118 event asks the following node to detach the one just passed.
                while (node != this) {
                    ActionNode nextNode = node.next;
                    node.next = null;
                    nextNode.dispatch(node, -118, -1);
                    node = nextNode;
                }
                return true;
            case -115:
                if (next != null) {
                    detachAndForward(source, type, param);
                } else {
                    AppHost app = AppHost.current();
                    dispatch(app.rootPanel, -116, -1);
                    app.rootPanel = this;
                    app.mode = 0;
                    popTo(-3);
                }
                return true;
            default:
                return false;
        }
    }

    private static void popTo(int backCmd) {
        AppHost app = AppHost.current();
        ActionNode current = app.rootPanel;
        ActionNode node = current.next;
        // popTo is only called here with -3, so pushOn does not relink the nodes. Mode 1 then
        // makes the older node the root and discards the one above it.
        if (node != null) {
            pushOn((byte) 1, node, backCmd);
        } else {
            app.invalidate();
            app.rootPanel = null;
            current.setParent(null);
        }
    }
}
