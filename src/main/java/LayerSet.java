/**
 * Forwards paint, press, release and tick calls to two fixed handlers, a ScoreKeeper then an
 * Achievements instance, always in that order.
 */
public final class LayerSet {
    public EventHandler[] layers = null;

    public final EventHandler getLayer(byte layerIndex) {
        return this.layers[layerIndex];
    }

    public final void render(PlayerStats stats, StatTable statTable) {
        for (int i = 0; i < 2; ++i) {
            this.layers[i].onPaint(stats, statTable);
        }
    }

    public final void onInput(Event event) {
        // Presses reach the handlers only while the event flag is set; onEvent sets it to true
        // after each release.
        if (event.flag) {
            for (int i = 0; i < 2; ++i) {
                this.layers[i].onPress(event);
            }
        }
    }

    public final void onEvent(Event event) {
        for (int i = 0; i < 2; ++i) {
            this.layers[i].onRelease(event);
        }
        event.setFlag(true);
    }

    public final void update() {
        for (int i = 0; i < 2; ++i) {
            this.layers[i].onTick();
        }
    }

    public LayerSet() {
        this.layers = new EventHandler[2];
        this.layers[0] = new ScoreKeeper();
        this.layers[1] = new Achievements();
    }
}
