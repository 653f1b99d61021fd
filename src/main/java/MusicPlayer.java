/*
 * Wraps one media Player built from a byte block and a MIME type. Every call into the player is
 * made while holding ReentrantGate, and the shared player pool in Brightness hands out playback
 * slots. play creates the player if needed and prefetches it inside a pool slot. release frees the
 * player's resources but keeps the player for reuse, stop closes and drops it, and reset rebuilds
 * it from the same data. reset holds the gate while stop and createPlayer acquire it again, so the
 * gate must allow nested acquisition by the same thread.
 */
import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class MusicPlayer {
    public Player player;
    public ByteBlock dataSource;
    public String mimeType;

    public MusicPlayer() {
        mimeType = new String();
        dataSource = new ByteBlock();
    }
    public final void setSource(StreamReader reader) {
        dataSource = dataSource.readData(reader);
    }
    public final void play() {
        if (player == null && !createPlayer())
            return;
        Brightness audio = Brightness.getInstance();
        boolean firstAttempt = true;
        boolean finished = false;
        int idx;
        // Each pass checks for the prefetched state. A successful prefetch is seen on the next
        // pass, which ends the loop, and so does a -1 from the pool. A thrown error retries with
        // firstAttempt set to false.
        while (!finished) {
            ReentrantGate.acquire();
            try {
                // 300 is Player.PREFETCHED
                if (player.getState() != 300) {
                    if ((idx = audio.playerPool.acquirePlayer(firstAttempt, mimeType)) != -1) {
                        player.prefetch();
                        audio.playerPool.registerPlayer(this, idx);
                    } else {
                        finished = true;
                    }
                } else {
                    finished = true;
                }
            } catch(Throwable t) {
                firstAttempt = false;
            }
            ReentrantGate.release();
        }
    }
    public final void release() {
        ReentrantGate.acquire();
        try {
            Brightness audio = Brightness.getInstance();
            audio.playerPool.unregisterPlayer(this);
            // The player object is kept, so a later play can prefetch it again without creating a
            // new one.
            player.deallocate();
        } catch(Throwable t) { }
        ReentrantGate.release();
    }
    public final void stop() {
        if (player == null)
            return;
        ReentrantGate.acquire();
        Brightness.getInstance().playerPool.unregisterPlayer(this);
        try {
            player.close();
        } catch(Exception ex) {
        }
        player = null;
        ReentrantGate.release();
    }
    public final int getState() {
        ReentrantGate.acquire();
        int state = 0;
        // With no player the state reads as 0.
        if (player != null)
            state = player.getState();
        ReentrantGate.release();
        return state;
    }
    public final void reset() {
        ReentrantGate.acquire();
        stop();
        createPlayer();
        ReentrantGate.release();
    }
    public final boolean createPlayer() {
        ReentrantGate.acquire();
        try {
            // The player is built from the whole byte array of dataSource, so setSource must run
            // first. Any failure closes a partly built player and leaves it null, and the call
            // then returns false.
            InputStream is = new ByteArrayInputStream(dataSource.data);
            player = Manager.createPlayer(is, mimeType);
            player.addPlayerListener(Brightness.getInstance().playerPool);
            player.realize();
        } catch(Throwable ex) {
            if (player != null)
                player.close();
            player = null;
        }
        ReentrantGate.release();
        return player != null;
    }
    public final boolean isSupportedType(byte code) {
        // Codes 0 and 1 return true, and any other code returns false.
        switch(code) {
            case 1: {
                mimeType.equals("audio/x-wav");
                mimeType.equals("audio/midi");
                mimeType.equals("audio/amr");
                return true;
            }
            case 0: {
                mimeType.equals("audio/x-wav");
                mimeType.equals("audio/midi");
                mimeType.equals("audio/amr");
                return true;
            }
        }
        return false;
    }
}
