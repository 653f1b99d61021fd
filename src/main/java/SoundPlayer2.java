public final class SoundPlayer2 
{
    public ResourceHolder table;
    public Channel player;
    public boolean enabled;

    public SoundPlayer2()
    {
        table = new ResourceHolder();
        player = Brightness.getInstance().getLayer(0);
        enabled = true;
        reset();
    }

    public final void reset()
    {
        enabled = true;
        halt();
    }

    private void queueSound(int soundId, boolean flag)
    {
        emitSound(soundId, flag);
    }

    private void stop()
    {
        release();
    }

    private void emitSound(int soundId, boolean flag)
    {
        if(enabled)
        {
            MediaInfo object = table.getSprite(soundId);
            player.setListener(object);
            player.setMuted(flag);
            player.start();
        }
    }

    private void release()
    {
        player.stop();
        player.setListener(null);
    }

    public final void setEnabled(boolean flag)
    {
        enabled = flag;
        if(!flag)
        {
            player.stop();
        }
    }

    public static SoundPlayer2 instance()
    {
        return AppContext.instance().getSoundPlayer();
    }

    public final void playSound(int soundId, boolean mode)
    {
        queueSound(soundId, mode);
    }

    public final void halt()
    {
        stop();
    }
}
