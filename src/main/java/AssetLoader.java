/**
 * Tracks two load states as flags 1 and 2 of pendingFlags. Each load method runs only while its
 * flag is clear: it clears a slot range, locks cache cells and sets the flag. Each unload method
 * runs only while the flag is set: it unlocks the same cells and clears the flag, so repeated
 * calls do nothing. Flag 1 covers three cells; flag 2 covers one cell plus the sound player.
 * loadAndShow separately fills slot 0 from an acquired cache slot when that slot is absent.
 */
public final class AssetLoader {
    public int pendingFlags = 0;

    public final void loadAndShow() {
        AppContext context = AppContext.instance();
        // The handle acquired here is held only for the read below and is released at the end of
        // the method.
        ObjectHandle objectHandle = TileCache.acquireSlot(1114146);
        StreamReader reader = objectHandle.source;
        // Slot 0 is filled only when absent, so a second call does not reload it.
        if (!context.getSlotManager().hasSlot((byte) 0)) {
            context.getSlotManager().loadRange(reader, (byte) 0, 1, 117);
        }
        TileCache.releaseSlot(objectHandle);
    }

    public final void unloadAssets() {
        if (BitOps.isSet(this.pendingFlags, 1)) {
            TileCache tiles = AppContext.instance().getTileCache();
            tiles.unlockCell(-2145451974);
            tiles.unlockCell(1867833);
            tiles.unlockCell(1114146);
            this.pendingFlags = BitOps.clearBits(this.pendingFlags, 1);
        }
    }

    public final void loadAssets() {
        if (!BitOps.isSet(this.pendingFlags, 1)) {
            AppContext context = AppContext.instance();
            TileCache tiles = context.getTileCache();
            // The slot range starting at 0 is cleared before the three cells are locked, in the
            // same call that sets flag 1.
            context.getSlotManager().clearRange((byte) 0, 1);
            tiles.lockCell(-2145451974);
            tiles.lockCell(1867833);
            tiles.lockCell(1114146);
            this.pendingFlags = BitOps.setBits(this.pendingFlags, 1);
        }
    }

    public final void unloadMusic() {
        if (BitOps.isSet(this.pendingFlags, 2)) {
            AppContext.instance().getTileCache().unlockCell(-2145320901);
            this.pendingFlags = BitOps.clearBits(this.pendingFlags, 2);
        }
    }

    public final void loadMusic() {
        if (!BitOps.isSet(this.pendingFlags, 2)) {
            AppContext context = AppContext.instance();
            TileCache tiles = context.getTileCache();
            context.getSlotManager().clearRange((byte) 3, 1);
            tiles.lockCell(-2145320901);
            SoundPlayer2 timers = context.getSoundPlayer();
            // The player is halted before its table is released, and flag 2 is set only after both
            // steps.
            timers.halt();
            timers.table.release();
            this.pendingFlags = BitOps.setBits(this.pendingFlags, 2);
        }
    }
}
