import javax.microedition.media.Controllable;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Drives the player of one current sound. setSound switches to a sound's player, creating it if
 * absent; play starts it; pause and stop halt it, and stop also rewinds or resets it. Shared
 * fields are read and written between ReentrantGate.acquire and release. Methods take the gate
 * while already holding it, as stop does through isAudioActive and pause, so every early return
 * releases first. wasStopped records a pause, which stop and setSound treat as still needing a
 * stop.
 */
public final class SoundPlayer
{
    public short volume;
    public boolean disabled;
    public boolean loop;
    public MusicPlayer playerHandle;
    public MediaInfo currentSound;
    public boolean wasStopped;
    public int retryCount;

    private boolean isStopped()
    {
        ReentrantGate.acquire();

        boolean stopped = this.wasStopped;

        ReentrantGate.release();

        return stopped;
    }

    private boolean isAudioActive()
    {
        MusicPlayer handle = this.playerHandle;
        if (handle == null || handle.player == null) return false;

        ReentrantGate.acquire();

        boolean active;
        // Only state 400 counts as active.
        if (handle != null && handle.getState() == 400) active = true;
        else active = false;

        ReentrantGate.release();

        return active;
    }

    private void restart(boolean fromStart)
    {
        ReentrantGate.acquire();

        // Only a reset from the start clears the paused mark.
        if (fromStart) this.wasStopped = false;

        // Volume and loop are applied again after the reset.
        this.playerHandle.reset();
        this.applyVolume();
        this.setLoop(this.loop);

        ReentrantGate.release();
    }

    public final void stop()
    {
        MusicPlayer handle = this.playerHandle;
        if (handle == null || handle.player == null) return;

        ReentrantGate.acquire();

        // When type 0 is supported, a player that is neither active nor paused is left alone.
        // Otherwise, type 1 support means a reset that reapplies settings; without type 1 the
        // handle is released.
        if (handle.isSupportedType((byte)0))
        {
            if (!this.isAudioActive() && !this.isStopped())
            {
                ReentrantGate.release();

                return;
            }

            if (handle.isSupportedType((byte)1))
            {
                this.restart(true);
            }
            else
            {
                handle.release();
                this.wasStopped = false;
            }
        }
        else
        {
            // Players without type 0 support are paused and rewound to time 0. A failure while
            // rewinding is ignored.
            this.pause();

            try
            {
                this.wasStopped = false;
                handle.player.setMediaTime(0L);
            }
            catch (Throwable ex) {}
        }

        ReentrantGate.release();
    }

public SoundPlayer()
    {
        super();
        // Volume starts at 255 and is scaled by Brightness.scaleFor whenever it is applied.
        this.volume = 255;
    }

    public final void play()
    {
        MusicPlayer handle = this.playerHandle;

        // For a player in state 200, handle.play runs before the state 300 check below.
        if (handle.getState() == 200) handle.play();

        ReentrantGate.acquire();

        try
        {
            // Starting requires state 300, the player not disabled and Brightness not suspended.
            // Otherwise the call does nothing.
            if (handle.getState() == 300 && !this.disabled
                    && !Brightness.getInstance().isSuspended())
            {
                this.applyVolume();
                if (this.wasStopped) this.wasStopped = false;
                handle.player.start();
            }
        }
        catch (Throwable ex)
        {
            // A failed start is retried by calling play again. This happens at most 20 times for
            // the current sound, since only setSound resets retryCount.
            if (this.retryCount < 20)
            {
                this.retryCount += 1;
                this.play();
            }
        }

        ReentrantGate.release();
    }

    public final void setVolume(short value)
    {
        this.volume = value;
        // The level is stored even when there is no player, and play and restart apply it later.
        this.applyVolume();
    }

    public final short getVolume()
    {
        ReentrantGate.acquire();

        short current = this.volume;

        ReentrantGate.release();

        return current;
    }

    public final void setLoop(boolean loop)
    {
        ReentrantGate.acquire();

        this.loop = loop;

        if (this.playerHandle != null && this.playerHandle.player != null)
        {
            try
            {
                Player player = this.playerHandle.player;
                int loopCount;

                // A loop count of -1 repeats without end and 1 plays once. Errors from
                // setLoopCount are ignored, but the flag is kept and reapplied on the next switch
                // or reset.
                if (loop) loopCount = -1;
                else loopCount = 1;

                player.setLoopCount(loopCount);
            }
            catch (Exception ex) {}
        }

        ReentrantGate.release();
    }

    public final boolean isLoop()
    {
        ReentrantGate.acquire();

        boolean current = this.loop;

        ReentrantGate.release();

        return current;
    }

    public final void applyVolume()
    {
        ReentrantGate.acquire();

        try
        {
            if (this.playerHandle != null)
            {
                VolumeControl control = (VolumeControl)((Controllable)this.playerHandle.player).getControl(
                                            "VolumeControl");
                if (control != null)
                {
                    Brightness.getInstance();
                    // The stored volume is scaled before it is set. A missing control or any error
                    // leaves the level unchanged.
                    control.setLevel(Brightness.scaleFor(this.volume));
                }
            }
        }
        catch (Exception ex) {}

        ReentrantGate.release();
    }

    public final void setSound(MediaInfo info)
    {
        ReentrantGate.acquire();

        if (this.playerHandle != null)
        {
            // A playing sound, or one paused while the screens are not paused, is stopped before
            // switching.
            if (this.isAudioActive() || (this.isStopped()
                                          && !GameContext.getInstance().screens.paused))
            {
                this.stop();
            }

            // Choosing the current sound again keeps its live player, after the stop above.
            if (this.currentSound == info && this.playerHandle.player != null)
            {
                ReentrantGate.release();

                return;
            }

            // A player not in state 300 is stopped before the handle changes.
            if (this.playerHandle.getState() != 300 && this.playerHandle.player != null)
            {
                this.playerHandle.stop();
            }
        }

        this.currentSound = info;
        // Each new sound gets a fresh retry budget.
        this.retryCount = 0x0;

        if (this.currentSound != null)
        {
            MusicPlayer handle = info.player;
            this.playerHandle = handle;

            // The player is created lazily, and the stored loop setting is then applied to it.
            if (handle.player == null) handle.createPlayer();

            this.setLoop(this.loop);
        }
        else
        {
            // A null sound leaves no handle, so later calls see no player.
            this.playerHandle = null;
        }

        ReentrantGate.release();
    }

    private void pause()
    {
        ReentrantGate.acquire();

        try
        {
            // Only an active player is stopped. wasStopped then marks it as paused for stop and
            // setSound.
            if (!this.isAudioActive())
            {
                ReentrantGate.release();

                return;
            }

            this.playerHandle.player.stop();
            this.wasStopped = true;
        }
        catch (Throwable ex) {}

        ReentrantGate.release();
    }
}
