/*
 * Keeps up to maxPlayers MusicPlayer objects in slots and stamps each registration with a rising
 * order number so the oldest one can be found. acquirePlayer chooses a slot for a new sound: an
 * empty one if asked, otherwise the oldest player, or the oldest of the requested type once the
 * device limit for that type is hit. It then stops or releases the player that was in that slot.
 * As a PlayerListener it resets a player that ended or stopped, and restarts the channel it drives
 * if that channel loops. Each method here touches the slots only between ReentrantGate.acquire and
 * release.
 */
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class MediaPlayerPool implements PlayerListener {
    public MusicPlayer[] players = new MusicPlayer[MediaPlayerPool.maxPlayers];
    public static short  maxPlayers = defaultMaxPlayers();
    public int[]         playOrder = new int[MediaPlayerPool.maxPlayers];
    /**
     * Grows on every registration, so a lower playOrder value marks an older player.
     */
    public int           nextOrder;

    public static void setSuspended(boolean suspended) {
        Brightness.getInstance().suspended = suspended;
        if (suspended) {
            Brightness.getInstance().stopAll();
        }
    }

    public final void registerPlayer(MusicPlayer player, int index) {
        ReentrantGate.acquire();
        this.players[index] = player;
        // The slot is overwritten without stopping any player already in it.
        this.playOrder[index] = nextOrder++;
        ReentrantGate.release();
    }

    public final void unregisterPlayer(MusicPlayer player) {
        ReentrantGate.acquire();
        for (int i = 0; i < maxPlayers; ++i) {
            // Only the first slot holding this exact object is cleared. Its playOrder entry stays,
            // but acquirePlayer ignores order values of null slots.
            if (this.players[i] == player) {
                this.players[i] = null;
                break;
            }
        }
        ReentrantGate.release();
    }

    /**
     * Returns a slot index, or -1 when no empty slot was taken and no player qualified. The count
     * compares mimeType by reference, so type must be the same String instance the players hold;
     * the limit tests use equals.
     */
    public final int acquirePlayer(boolean emptyPlayer, String type) {
        int oldestOrder = Integer.MAX_VALUE;
        int playerIndex = -1;
        boolean limitReached = false;
        MusicPlayer[] playerArr = this.players;
        int oldestSameTypeOrder = Integer.MAX_VALUE;
        int oldestSameTypeIndex = -1;
        short playerCount = 0;
        ReentrantGate.acquire();
        for (int i = 0; i < maxPlayers; ++i) {
            if (playerArr[i] == null) {
                // An empty slot is handed out only while the type's limit has not been reached at
                // an earlier slot.
                if (emptyPlayer && !limitReached) {
                    ReentrantGate.release();
                    return i;
                }
            } else if (playerArr[i].mimeType == type) {
                playerCount++;
            }
            if (type.equals("audio/midi")) {
                // Example: with a limit of 2 and MIDI players in slots 0 and 1 with orders 5 and
                // 3, the count reaches 2 at slot 1. Slot 1 becomes the choice, and an empty slot 2
                // is skipped.
                if (playerCount == DeviceProfile.maxMidiPlayers()) {
                    limitReached = true;
                }
            } else if (type.equals("audio/x-wav")) {
                if (playerCount == DeviceProfile.maxWavPlayers()) {
                    limitReached = true;
                }
            } else if (type.equals("audio/amr") && playerCount == DeviceProfile.maxAmrPlayers()) {
                limitReached = true;
            }
            if (playerArr[i] != null && playerArr[i].mimeType == type && playOrder[i] < oldestSameTypeOrder) {
                oldestSameTypeOrder = playOrder[i];
                oldestSameTypeIndex = i;
            }
            // Once the limit is hit, the overall-oldest search stops updating, and the same-type
            // choice below takes over.
            if (playOrder[i] < oldestOrder && !limitReached && playerArr[i] != null) {
                oldestOrder = playOrder[i];
                playerIndex = i;
            }
        }
        // once the limit for this type is reached, the oldest player of the same type is reused
        if (limitReached) {
            playerIndex = oldestSameTypeIndex;
        }
        if (playerIndex != -1) {
            MusicPlayer oldest = playerArr[playerIndex];
            // Only channel 0 is compared. A player that channel drives is released and its index
            // returned; any other chosen player is stopped.
            for (int i = 0; i < 1; ++i) {
                if (Brightness.getInstance().channels[i].engine.playerHandle == oldest) {
                    oldest.release();
                    ReentrantGate.release();
                    return playerIndex;
                }
            }
            oldest.stop();
        }
        ReentrantGate.release();
        return playerIndex;
    }

    public static boolean isSuspended() {
        return Brightness.getInstance().suspended;
    }

    public final void playerUpdate(Player player, String eventType, Object eventData) {
        MusicPlayer[] playerArr = this.players;

        // The names are compared by reference against the literals PlayerListener uses for
        // END_OF_MEDIA and STOPPED.
        if (eventType == "endOfMedia" || eventType == "stopped") {
            // scope 0: the channels' players, scope 1: the pooled players
            int[] playerScopeCounts = new int[2];
            playerScopeCounts[0] = 1;
            playerScopeCounts[1] = maxPlayers;
            int scopeCount = playerScopeCounts.length;
            ReentrantGate.acquire();
            // 300 is Player.PREFETCHED, the state a player returns to after stopping or reaching
            // the end of media; in any other state nothing is reset.
            if (player.getState() == 300) {
                for (int scope = 0; scope < scopeCount; ++scope) {
                    for (int i = 0; i < playerScopeCounts[scope]; ++i) {
                        MusicPlayer pooled;
                        if (scope == 0) {
                            pooled = Brightness.getInstance().channels[i].engine.playerHandle;
                        } else {
                            pooled = playerArr[i];
                        }
                        if (pooled != null && pooled.player == player) {
                            // The first match wins. For a channel's player, the channel's own
                            // volume and loop flag are set again after the reset, and the channel
                            // starts again if it loops.
                            pooled.reset();
                            if (scope == 0) {
                                Brightness.getInstance().channels[i].setVolume(Brightness.getInstance().channels[i].getVolume());
                                Brightness.getInstance().channels[i].setLoop(Brightness.getInstance().channels[i].isLoop());
                                if (Brightness.getInstance().channels[i].isLoop()) {
                                    Brightness.getInstance().channels[i].start();
                                }
                            }
                            ReentrantGate.release();
                            return;
                        }
                    }
                }
            }
            ReentrantGate.release();
        }
        ReentrantGate.acquire();
        ReentrantGate.release();
    }

    private static short defaultMaxPlayers() {
        return 4;
    }

    public MediaPlayerPool() {
    }
}
