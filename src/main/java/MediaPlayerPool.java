import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class MediaPlayerPool implements PlayerListener {
    public MusicPlayer[] players = new MusicPlayer[MediaPlayerPool.maxPlayers];
    public static short  maxPlayers = defaultMaxPlayers();
    public int[]         playOrder = new int[MediaPlayerPool.maxPlayers];
    public int           nextOrder;

    public static void setDirty(boolean dirty) {
        Brightness.getInstance().dirty = dirty;
        if (dirty) {
            Brightness.getInstance().render();
        }
    }

    public final void registerPlayer(MusicPlayer pushablePlayer, int index) {
        ReentrantGate.acquire();
        this.players[index] = pushablePlayer;
        this.playOrder[index] = nextOrder++;
        ReentrantGate.release();
    }

    public final void unregisterPlayer(MusicPlayer pushablePlayer) {
        ReentrantGate.acquire();
        for (int i = 0; i < maxPlayers; ++i) {
            if (this.players[i] == pushablePlayer) {
                this.players[i] = null;
                break;
            }
        }
        ReentrantGate.release();
    }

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
                if (emptyPlayer && !limitReached) {
                    ReentrantGate.release();
                    return i;
                }
            } else if (playerArr[i].mimeType == type) {
                playerCount++;
            }
            if (type.equals("audio/midi")) {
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
            MusicPlayer pushablePlayer = playerArr[playerIndex];
            for (int i = 0; i < 1; ++i) {
                if (Brightness.getInstance().layers[i].engine.playerHandle == pushablePlayer) {
                    pushablePlayer.release();
                    ReentrantGate.release();
                    return playerIndex;
                }
            }
            pushablePlayer.stop();
        }
        ReentrantGate.release();
        return playerIndex;
    }

    public static boolean isDirty() {
        return Brightness.getInstance().dirty;
    }

    public final void playerUpdate(Player player, String eventType, Object eventData) {
        MusicPlayer[] playerArr = this.players;

        if (eventType == "endOfMedia" || eventType == "stopped") {
            // scope 0: the layers' players, scope 1: the pooled players
            int[] playerScopeCounts = new int[2];
            playerScopeCounts[0] = 1;
            playerScopeCounts[1] = maxPlayers;
            int scopeCount = playerScopeCounts.length;
            ReentrantGate.acquire();
            if (player.getState() == 300) {
                for (int scope = 0; scope < scopeCount; ++scope) {
                    for (int i = 0; i < playerScopeCounts[scope]; ++i) {
                        MusicPlayer pushablePlayer;
                        if (scope == 0) {
                            pushablePlayer = Brightness.getInstance().layers[i].engine.playerHandle;
                        } else {
                            pushablePlayer = playerArr[i];
                        }
                        if (pushablePlayer != null && pushablePlayer.player == player) {
                            pushablePlayer.reset();
                            if (scope == 0) {
                                Brightness.getInstance().layers[i].setVolume(Brightness.getInstance().layers[i].getLevel());
                                Brightness.getInstance().layers[i].setMuted(Brightness.getInstance().layers[i].isActive());
                                if (Brightness.getInstance().layers[i].isActive()) {
                                    Brightness.getInstance().layers[i].start();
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
