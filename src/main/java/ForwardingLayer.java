public class ForwardingLayer extends DisplayGroup {
    public InputHandler target;

    public final boolean forwardHit(Body item, int ax, int ay) {
        return this.target.onKey(item, ax, ay);
    }

    public final void forwardUpdate(int dx, int dy) {
        this.target.onChange(dx, dy);
    }
}
