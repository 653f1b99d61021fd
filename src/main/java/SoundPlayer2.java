/**
 * Plays sounds from a resource table, one at a time, on channel 0 of the shared Brightness
 * instance. playSound goes through queueSound to emitSound, which does nothing while disabled;
 * otherwise it swaps the channel's sound, sets looping and starts it. halt stops the channel and
 * clears its sound. reset turns sound back on and then halts.
 */
public final class SoundPlayer2 
{
    public ResourceHolder table;
    public Channel channel;
    public boolean enabled;

    public SoundPlayer2()
    {
        table = new ResourceHolder();
        channel = Brightness.getInstance().getChannel(0);
        enabled = true;
        reset();
    }

    public final void reset()
    {
        enabled = true;
        halt();
    }

    private void queueSound(int soundId, boolean loop)
    {
        emitSound(soundId, loop);
    }

    private void stop()
    {
        release();
    }

    private void emitSound(int soundId, boolean loop)
    {
        if(enabled)
        {
            MediaInfo object = table.getSound(soundId);
            // With a single channel, each play replaces whatever sound was playing before.
            channel.setSound(object);
            channel.setLoop(loop);
            channel.start();
        }
    }

    private void release()
    {
        channel.stop();
        channel.setSound(null);
    }

    public final void setEnabled(boolean flag)
    {
        enabled = flag;
        // Disabling stops the channel but keeps its sound; enabling again does not restart it.
        if(!flag)
        {
            channel.stop();
        }
    }

    public static SoundPlayer2 instance()
    {
        return AppContext.instance().getSoundPlayer();
    }

    public final void playSound(int soundId, boolean loop)
    {
        queueSound(soundId, loop);
    }

    public final void halt()
    {
        stop();
    }
}
