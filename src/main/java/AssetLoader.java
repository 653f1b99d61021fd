public final class AssetLoader {
    public int pendingFlags = 0;

    public final void loadAndShow() {
        AppContext context = AppContext.instance();
        ObjectHandle objectHandle = TileCache.acquireSlot(1114146);
        StreamReader reader = objectHandle.source;
        if (!context.getDialogs().hasFlag((byte) 0)) {
            context.getDialogs().load(reader, (byte) 0, 117, 1);
        }
        TileCache.releaseSlot(objectHandle);
    }

    public final void unloadAssets() {
        if (BitOps.hasBit(this.pendingFlags, 1)) {
            TileCache tiles = AppContext.instance().getEngine();
            tiles.hideTile(-2145451974);
            tiles.hideTile(1867833);
            tiles.hideTile(1114146);
            this.pendingFlags = BitOps.clearBit(this.pendingFlags, 1);
        }
    }

    public final void loadAssets() {
        if (BitOps.isBitClear(this.pendingFlags, 1)) {
            AppContext context = AppContext.instance();
            TileCache tiles = context.getEngine();
            context.getDialogs().add((byte) 0, 1);
            tiles.showTile(-2145451974);
            tiles.showTile(1867833);
            tiles.showTile(1114146);
            this.pendingFlags = BitOps.setBit(this.pendingFlags, 1);
        }
    }

    public final void unloadMusic() {
        if (BitOps.hasBit(this.pendingFlags, 2)) {
            AppContext.instance().getEngine().hideTile(-2145320901);
            this.pendingFlags = BitOps.clearBit(this.pendingFlags, 2);
        }
    }

    public final void loadMusic() {
        if (BitOps.isBitClear(this.pendingFlags, 2)) {
            AppContext context = AppContext.instance();
            TileCache tiles = context.getEngine();
            context.getDialogs().add((byte) 3, 1);
            tiles.showTile(-2145320901);
            SoundPlayer2 timers = context.getTimers();
            timers.halt();
            timers.table.reset();
            this.pendingFlags = BitOps.setBit(this.pendingFlags, 2);
        }
    }
}
