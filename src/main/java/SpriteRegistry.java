/**
 * Fixed table of 26 ListState entries indexed by each entry's mode; registering the same mode
 * again replaces the earlier entry.
 */
public final class SpriteRegistry {
    public ListState[] sprites = null;

    public final void register(ListState unit) {
        this.sprites[unit.mode] = unit;
    }

    public final ListState get(int mode) {
        return this.sprites[mode];
    }

    public SpriteRegistry() {
        this.sprites = new ListState[26];
    }
}
