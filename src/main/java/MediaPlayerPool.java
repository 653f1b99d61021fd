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
        Gate.acquire();
        this.players[index] = pushablePlayer;
        this.playOrder[index] = nextOrder++;
        Gate.release();
    }

    public final void unregisterPlayer(MusicPlayer pushablePlayer) {
        Gate.acquire();
        for (int i = 0; i < maxPlayers; ++i) {
            if (this.players[i] == pushablePlayer) {
                this.players[i] = null;
                break;
            }
        }
        Gate.release();
    }

    public final int acquirePlayer(boolean emptyPlayer, String type) {
        int oldestOrder = Integer.MAX_VALUE;
        int playerIndex = -1;
        boolean limitReached = false;
        MusicPlayer[] playerArr = this.players;
        int oldestSameTypeOrder = Integer.MAX_VALUE;
        int oldestSameTypeIndex = -1;
        short playerCount = 0;
        Gate.acquire();
        for (int i = 0; i < maxPlayers; ++i) {
            if (playerArr[i] == null) {
                if (emptyPlayer && !limitReached) {
                    Gate.release();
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
                if (Brightness.getInstance().layers[i].getEffect().current == pushablePlayer) {
                    pushablePlayer.release();
                    Gate.release();
                    return playerIndex;
                }
            }
            pushablePlayer.stop();
        }
        Gate.release();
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
            Gate.acquire();
            if (player.getState() == 300) {
                for (int scope = 0; scope < scopeCount; ++scope) {
                    for (int i = 0; i < playerScopeCounts[scope]; ++i) {
                        MusicPlayer pushablePlayer;
                        if (scope == 0) {
                            pushablePlayer = Brightness.getInstance().layers[i].getEffect().current;
                        } else {
                            pushablePlayer = playerArr[i];
                        }
                        if (pushablePlayer != null && pushablePlayer.player == player) {
                            pushablePlayer.reset();
                            if (scope == 0) {
                                Brightness.getInstance().layers[i].setPosition(Brightness.getInstance().layers[i].getPosition());
                                Brightness.getInstance().layers[i].setFinished(Brightness.getInstance().layers[i].isFinished());
                            }
                            if (Brightness.getInstance().layers[i].isFinished()) {
                                Brightness.getInstance().layers[i].replay();
                            }
                            Gate.release();
                            return;
                        }
                    }
                }
            }
            Gate.release();
        }
        Gate.acquire();
        Gate.release();
    }

    private static short defaultMaxPlayers() {
        return 4;
    }

    public MediaPlayerPool() {
    }
}
