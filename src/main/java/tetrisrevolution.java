/*
 * MIDlet entry point that runs the game loop on its own thread and funnels lifecycle and input
 * through an eight-entry event queue. postEvent packs a type and three 16-bit parameters into one
 * long; processEvents consumes the entries in order under lock on the game thread. startApp and
 * pauseApp become resume (6) and pause (5) events and also mark pause spans, so elapsedTime
 * excludes time spent paused. initGame runs before the thread starts and builds the context and
 * shape that the loop uses.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class tetrisrevolution extends MIDlet implements Runnable
{
	public static Object lock = new Object();
	private volatile boolean pausedByUser;
	private volatile boolean suspended;
	private boolean busy;
	public static GameCanvas canvas;
	public static GameContext session;
	private boolean wasInterrupted;
	private int eventCount;
	private long[] eventQueue = new long[8];
	private int lastTick;
	private String url;
	private boolean hasUrl;
	private boolean firstStart = true;
	/**
	 * Starting at construction time makes elapsedTime begin at zero; each finished pause span is
	 * added later.
	 */
	private int pausedMillis = AppHost.currentTimeMillisInt();
	/**
	 * -1 means no pause is in progress.
	 */
	private int pauseStart = -1;
	public static tetrisrevolution instance;
	public static AppHost core;
	public Thread thread;
	public boolean resumed;
	public volatile boolean destroyed;
	public boolean needsResume;

	public tetrisrevolution()
	{
		this.url = "";
		instance = this;
		GameCanvas.game = this;
		this.lastTick = AppHost.currentTimeMillisInt();
	}

	public final boolean openUrl(String url) {
		try {
			// The URL is opened on a separate thread; start failures are ignored, and the method
			// always returns false.
			new Thread(new UrlOpener(this, url)).start();
		}
		catch (Exception localException)
		{
		}
		return false;
	}

	public final void startApp()
	{
		resumeGame();
	}

	public final void resumeGame()
	{
		endPause();

		// Only the first call, before run clears firstStart, creates and starts the thread; later
		// calls post a resume event if paused or suspended.
		if ((this.thread == null) && (this.firstStart))
		{

			this.thread = new Thread(this);

			initGame();
			this.thread.start();
		}
		else if ((this.pausedByUser) || (this.suspended))
			postEvent((short)6);
	}

	public final void pauseApp()
	{
		pauseGame();
	}

	public final void pauseGame()
	{
		beginPause();

		// A pause event is posted only after the loop has started and while not already paused,
		// suspended or destroyed.
		if ((!this.pausedByUser) && (!this.suspended) && (!this.firstStart) && (!this.destroyed))
			postEvent((short)5);
	}

	public final void destroyApp(boolean paramBoolean)
	{
		// The flag makes the save happen at most once.
		if (!this.destroyed)
		{
			this.destroyed = true;
			core.saveGame();
		}
	}

	public final void shutdown()
	{
		this.destroyed = true;
		core.saveGame();
		Brightness.getInstance().stopAll();

		System.gc();

		if (this.hasUrl) {
			try {
				openUrl(this.url);
			}
			catch (Exception localException)
			{
			}
		}
		notifyDestroyed();
	}

	public void run()
	{
		canvas = new GameCanvas();
		GameCanvas.repaint = false;
	    Display.getDisplay(this).setCurrent(canvas);

		// Clearing this sends later resumeGame calls to the resume-event branch.
		this.firstStart = false;

		while (!this.destroyed)
		{
			long timeMs = AppHost.currentTimeMillis();

			try
			{
				Thread.sleep(Constants.getFrameSleepMillis());
			}
			catch (Exception localException2)
			{
			}

			processEvents();

			if (this.suspended) {
				
				// While suspended, the loop only waits for the canvas to be shown again and sleeps
				// longer; it neither ticks nor paints.
				if (this.needsResume && tetrisrevolution.canvas.isShown()) {
					this.needsResume = false;
					resumeGame();
				}

				try
				{
					Thread.sleep(Constants.getSuspendedSleepMillis());
				}
				catch (Exception localException4)
				{
				}

			} else {
				
				int timeMillis = (int)timeMs;

				synchronized (lock)
				{
					// The canvas receives time with pauses excluded.
					canvas.trackValue(elapsedTime());
				}

				if (this.destroyed) {
					break;
				}

				// Painting is forced for 2000 ms after lastTick, which a resume event resets. For
				// example, with lastTick at 10000, frames up to 11999 force a repaint.
				if (timeMillis - this.lastTick < 2000) {
					GameCanvas.repaint = true;
					AppHost.current().invalidate();
				}

				if ((GameCanvas.repaint) && (ShapeHolder.getShape().hasRects()))
				{
					canvas.repaint();
					try
		      		{
		      			canvas.serviceRepaints();
		      		}
		      		catch(Exception localException5)
		      		{
		      		}
				}

				synchronized (lock)
				{
					TaskQueues.drain(GameContext.getInstance().pendingTasks);
				}

				AppHost.currentTimeMillis();
			}
		}
	}

	public final void processEvents()
	{
		synchronized (lock)
		{
			while ((this.eventCount > 0) && (!this.busy))
			{
				long event = 0;
				short type = 0;
				int param = 0;

				synchronized (this.eventQueue)
				{
					event = this.eventQueue[0];
					// The type is the top 16 bits, and param is bits 16–47 (param1 high, param2
					// low), so param3 is dropped. For example, postEvent(1, 0x12345) yields param
					// 0x12345.
					type = (short)(int)(event >>> 48);
					param = (int)((event & 0xFFFFFFFF0000L) >>> 16);
					if (this.eventCount > 1) {
						// Shifts the queue left by one; entries past eventCount are never read.
						for (int i = 0; i < 7; i++) {
							this.eventQueue[i] = this.eventQueue[(i + 1)];
						}
					}
					this.eventCount -= 1;
				}

				switch (type)
				{
				case 1:
					canvas.pressKey(param);
					break;
				case 2:
					canvas.releaseKey(param);
					break;
				case 3:
					GameCanvas.setState(param);
					break;
				case 4:
					GameCanvas.forceState(param);
					break;
				// A pause turns into a suspension: pausedByUser is cleared so that postEvent keeps
				// rejecting everything but resume through suspended.
				case 5:
					this.pausedByUser = false;
					this.suspended = true;
					session.screens.pauseApp();
					 break;
				case 6:
					this.lastTick = AppHost.currentTimeMillisInt();

					if (this.suspended)
					{
						session.screens.invalidate();
						session.screens.resumeApp();
						// Restores the brightness suspension to what it was before the pause.
						Brightness.getInstance().setSuspended(this.wasInterrupted);

						try
						{
							Thread.sleep(1L);
						}
						catch (InterruptedException localInterruptedException)
						{
						}

						this.suspended = false;
						this.resumed = true;
					}

					break;
				case 7:
					GameCanvas.repaint = true;
					AppHost.current().invalidate();

					break;
				case 8:
					AppHost.exitApp();

					break;
				}
			}

			this.busy = false;
		}
	}

	public final void postEvent(short type) {
		postEvent(type, (short)0, (short)0, (short)0);
	}

	public final void postEvent(short type, int param) {
		postEvent(type, (short)(param >>> 16), (short)(param & 0xFFFF), (short)0);
	}

	public final void postEvent(short type, short param1, short param2, short param3)
	{
		// While paused or suspended only the resume event is accepted.
		if (((this.pausedByUser) || (this.suspended)) && (type != 6)) {
			return;
		}

		switch (type)
		{
		case 5:
			// A pause clears the queue, so the pause event becomes its only entry.
			this.pausedByUser = true;
			pauseServices();

			synchronized (this.eventQueue)
			{
				this.eventCount = 0;
			}

			break;
		case 6:
			resumeServices();
			break;
		}

		
		boolean flag = true;

		synchronized (this.eventQueue)
		{
			// Key presses queue only below 5 entries and other ordinary events below 6, leaving
			// room for pause and resume up to the full 8; overflow is dropped silently.
			switch (type) {
				case 1:
					if (this.eventCount >= 5)
						flag = false;
	
					break;
					case 5:
					case 6:
						if (this.eventCount >= 8)
							flag = false;
	
						break;
						default:
							if (this.eventCount >= 6)
								flag = false; break;
			}
	
			if (flag) {
				// Type and the three parameters packed as 16-bit fields.
				this.eventQueue[(this.eventCount++)] = ((long) type << 48) | ((long) param1 << 32) & 0xFFFF00000000L | ((long) param2 << 16) & 0xFFFF0000L | param3 & 0xFFFFL;
			}
		}
	}

	private final void pauseServices()
	{
		// Remembers the prior suspension so the resume event can restore it.
		this.wasInterrupted = Brightness.getInstance().isSuspended();
		Brightness.getInstance().setSuspended(true);
		VibrationManager.getInstance().cancelVibration();
	}

	private static void resumeServices()
	{
		Brightness.getInstance();
		Brightness.getInstance().setSuspended(false);
	}

	public final void endPause() {
		if (this.pauseStart != -1) {
			// Adds the finished span; for example, with pauseStart at 5000 and the current time at
			// 8000, pausedMillis grows by 3000.
			this.pausedMillis += AppHost.currentTimeMillisInt() - this.pauseStart;
			this.pauseStart = -1;
		}
	}

	public final void beginPause() {
		setPauseStart(AppHost.currentTimeMillisInt());
	}

	public final void setPauseStart(int timeMillis) {
		// Only the first call takes effect, so repeated pauses keep the earliest start.
		if (this.pauseStart == -1)
			this.pauseStart = timeMillis;
	}

	public final int elapsedTime()
	{
		if (this.pauseStart == -1) {
			return AppHost.currentTimeMillisInt() - this.pausedMillis;
		}
		// While paused, the elapsed time stays frozen at the moment the pause began.
		return this.pauseStart - this.pausedMillis;
	}

	public static GameCanvas getCanvas()
	{
		return canvas;
	}

	public final void initGame() {
		session = new GameContext();
		GameContext.getInstance().app = this;

		ShapeHolder.setShape(IntTriple.create(
				Constants.getScreenWidth(),
				Constants.getScreenHeight(),
				GameConstants.getRowCount()));

		core = ManagerFactory.createManager();
	}
}
