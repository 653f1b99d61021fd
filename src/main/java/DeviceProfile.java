// How many prefetched players of one content type the phone holds at once (MediaPlayerPool.acquirePlayer reuses the
// oldest player of that type once the count is reached). Nothing in the game sets a per-type limit below the pool's
// own size (MediaPlayerPool.maxPlayers), so each type may fill the pool.
public final class DeviceProfile {
    /**
     * All three follow MediaPlayerPool.maxPlayers and store nothing here, so changing it changes
     * all three.
     */
    public static int maxMidiPlayers() {
        return MediaPlayerPool.maxPlayers;
    }

    public static int maxWavPlayers() {
        return MediaPlayerPool.maxPlayers;
    }

    public static int maxAmrPlayers() {
        return MediaPlayerPool.maxPlayers;
    }
}
