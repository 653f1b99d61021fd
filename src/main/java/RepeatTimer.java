/**
 * While running, waits a random countdown of 0 to 100 and then sends the current screen an event
 * carrying the current table value, alternating -119 and -121, and moves to the next of 128
 * entries after each pair. start registers a ForwardingLayer aimed at this timer and refills the
 * table with values drawn from the six in values; stop unregisters it. The elapsed amount passed
 * to onChange is subtracted from the countdown.
 */
public final class RepeatTimer extends InputHandler
{
	public int[][] table = (int[][]) null;
	public int[] values = null; 
	public boolean running;
	public boolean toggled;
	public int countdown;
	public int index;
	/**
	 * -1 while stopped; start sets it to the row of table to play.
	 */
	public int slot = (-1);
	public ForwardingLayer sequencer;
	
	public RepeatTimer()
	{
		this.values = new int[6];
		this.values[0] = 1;
		this.values[1] = 2;
		this.values[2] = 3;
		this.values[3] = 4;
		this.values[4] = 5;
		this.values[5] = 6;
		
		this.table = new int[1][];
		this.table[0] = new int[128];
		
		this.sequencer = new ForwardingLayer();
		this.sequencer.target = this;
	}
	
	// Once the random delay runs out, alternates between the two events for the current table entry
	public final void onChange(int source, int elapsed)
	{
		if (!this.running)
			return;
		// Nothing fires until the countdown goes below zero.
		this.countdown -= elapsed;
		if (this.countdown >= 0)
			return;
		
		Body l = AppContext.instance().screen;
		int token = this.table[this.slot][this.index];
		if (this.toggled)
		{
			l.dispatch(l, -121, token);
			this.toggled = false;
			this.index++;
		}
		else
		{
			l.dispatch(l, -119, token);
			this.toggled = true;
		}
		this.randomizeCountdown();
		// After 128 entries, slot 0 starts over with a fresh random table and countdown, while any
		// other slot stops.
		if (this.index >= 128)
		{
			if (this.slot == 0)
			{
				reset();
			}
			else
			{
				stop();
			}
		}
	}
	
	public final void start(int slot)
	{
		this.running = true;
		this.slot = slot;
		reset();
		this.sequencer.register();
	}
	
	public final void stop()
	{
		this.running = false;
		this.slot = (-1);
		this.sequencer.unregister();
	}
	
	private void reset()
	{
		this.index = 0;
		randomizeCountdown();
		fillTable();
	}
	
	private void fillTable()
	{
		AppContext.seedRandom();
		for (int i = 0; i < 128; i++)
		{
			// randomShort(1, 6) - 1 picks one of the six entries of values.
			int val = this.values[MathUtil.randomShort((short) 1, (short) 6) - 1];
			this.table[0][i] = val;
		}
	}
	
	private void randomizeCountdown()
	{
		this.countdown = MathUtil.randomShort((short) 0, (short) 100);
	}
}
