/**
 * Display group that passes key events and change notifications straight to its target
 * InputHandler, which must be set before either call arrives.
 */
public class ForwardingLayer extends DisplayGroup {
    public InputHandler target;

    public final boolean handleEvent(Body item, int ax, int ay) {
        return this.target.onKey(item, ax, ay);
    }

    public final void onEvent(int dx, int dy) {
        this.target.onChange(dx, dy);
    }
}
