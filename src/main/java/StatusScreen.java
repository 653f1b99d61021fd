/**
 * Scene that loads a title, a play area, a scroll panel and a stage group from a resource slot. On
 * each frame it fills the title and a score row from the host game's field and sets the soft keys.
 * onCreate must precede onStep, which must precede onFrame.
 */
public final class StatusScreen extends GameScene
{


	public MessageView titleLabel;

	
	public final void onCreate()
	{
		super.onCreate();
		resources = TileCache.acquireSlot(458766);
	}


	public final void onStep()
	{
		super.onStep();

		StreamReader input = resources.source;
		playfield = ResourceAccess.getDisplayGroup(input, 1);
		titleLabel = ResourceAccess.getMessageView(input, 0);
		ResourceAccess.getMessageView(input, 2);

		panel = ResourceAccess.getScrollLayer(input, 3);
		stage = ResourceAccess.getDisplayGroup(input, 4);
	}


	public StatusScreen(Panel panel, AnimationSlot a, AnimationSlot b)
	{
		super(panel, a, b);
		nextTimer = 0;
	}


	public final void finishRound()
	{
		panel.alignTarget();
		super.finishRound();
	}


	public final void onFrame()
	{
		// host must be a GameScreen here.
		GameField gameLevel = ((GameScreen)host).game;
		ShortText string = gameLevel.createLabel();
		titleLabel.setText(string);
		// The score text is copied into a fresh ShortText before the row is laid out.
		ShortText scoreLabel = new ShortText();
		scoreLabel.appendAll(gameLevel.createScoreLabel());
		LayoutHelper.layoutRow(panel, scoreLabel);
		leftSoftKey.setMode(0, 4);
		rightSoftKey.setMode(4, -18);
		super.onFrame();
	}


}
