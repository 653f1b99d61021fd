import javax.microedition.media.Controllable;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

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
        gate.acquire();

        boolean stopped = this.wasStopped;

        gate.release();

        return stopped;
    }

    private boolean isAudioActive()
    {
        MusicPlayer handle = this.playerHandle;
        if (handle == null || handle.player == null) return false;

        gate.acquire();

        boolean active;
        if (handle != null && handle.getState() == 400) active = true;
        else active = false;

        gate.release();

        return active;
    }

    private void restart(boolean fromStart)
    {
        gate.acquire();

        if (fromStart) this.wasStopped = false;

        this.playerHandle.reset();
        this.applyVolume();
        this.setLoop(this.loop);

        gate.release();
    }

    public final void resume()
    {
        MusicPlayer handle = this.playerHandle;
        if (handle == null || handle.player == null) return;

        gate.acquire();

        if (handle.isSupportedType((byte)0))
        {
            if (!this.isAudioActive() && !this.isStopped())
            {
                gate.release();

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
            this.pause();

            try
            {
                this.wasStopped = false;
                handle.player.setMediaTime(0L);
            }
            catch (Throwable ex) {}
        }

        gate.release();
    }

public SoundPlayer()
    {
        super();
        this.volume = 255;
    }

    public final void play()
    {
        MusicPlayer handle = this.playerHandle;

        if (handle.getState() == 200) handle.play();

        gate.acquire();

        try
        {
            if (handle.getState() == 300 && !this.disabled
                    && !Brightness.getInstance().isFading())
            {
                this.applyVolume();
                if (this.wasStopped) this.wasStopped = false;
                handle.player.start();
            }
        }
        catch (Throwable ex)
        {
            if (this.retryCount < 20)
            {
                this.retryCount += 1;
                this.play();
            }
        }

        gate.release();
    }

    public final void setVolume(short value)
    {
        this.volume = value;
        this.applyVolume();
    }

    public final short getVolume()
    {
        gate.acquire();

        short current = this.volume;

        gate.release();

        return current;
    }

    public final void setLoop(boolean loop)
    {
        gate.acquire();

        this.loop = loop;

        if (this.playerHandle != null && this.playerHandle.player != null)
        {
            try
            {
                Player player = this.playerHandle.player;
                int loopCount;

                if (loop) loopCount = -1;
                else loopCount = 1;

                player.setLoopCount(loopCount);
            }
            catch (Exception ex) {}
        }

        gate.release();
    }

    public final boolean isLoop()
    {
        gate.acquire();

        boolean current = this.loop;

        gate.release();

        return current;
    }

    public final void applyVolume()
    {
        gate.acquire();

        try
        {
            if (this.playerHandle != null)
            {
                VolumeControl control = (VolumeControl)((Controllable)this.playerHandle.player).getControl(
                                            "VolumeControl");
                if (control != null)
                {
                    Brightness.getInstance();
                    control.setLevel(Brightness.scaleFor(this.volume));
                }
            }
        }
        catch (Exception ex) {}

        gate.release();
    }

    public final void setSound(MediaInfo info)
    {
        gate.acquire();

        if (this.playerHandle != null)
        {
            if (this.isAudioActive() || (this.isStopped()
                                          && !GameContext.getInstance().screens.suspended))
            {
                this.resume();
            }

            if (this.currentSound == info && this.playerHandle.player != null)
            {
                gate.release();

                return;
            }

            if (this.playerHandle.getState() != 300 && this.playerHandle.player != null)
            {
                this.playerHandle.stop();
            }
        }

        this.currentSound = info;
        this.retryCount = 0x0;

        if (this.currentSound != null)
        {
            MusicPlayer handle = info.info;
            this.playerHandle = handle;

            if (handle.player == null) handle.createPlayer();

            this.setLoop(this.loop);
        }
        else
        {
            this.playerHandle = null;
        }

        gate.release();
    }

    private void pause()
    {
        gate.acquire();

        try
        {
            if (!this.isAudioActive())
            {
                gate.release();

                return;
            }

            this.playerHandle.player.stop();
            this.wasStopped = true;
        }
        catch (Throwable ex) {}

        gate.release();
    }
}
