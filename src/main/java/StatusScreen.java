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

		StreamReader input = resources.stream;
		playfield = Widgets.getElement(input, 1);
		titleLabel = Widgets.getMessageView(input, 0);
		Widgets.getMessageView(input, 2);

		panel = Widgets.getPanel(input, 3);
		stage = Widgets.getElement(input, 4);
	}


	public StatusScreen(Panel panel, AnimationSlot a, AnimationSlot b)
	{
		super(panel, a, b);
		nextTimer = 0;
	}


	public final void finishRound()
	{
		panel.clear();
		super.finishRound();
	}


	public final void updateFrame()
	{
		GameField gameLevel = ((GameScreen)host).level;
		ShortText string = gameLevel.createLabel();
		titleLabel.setText(string);
		ShortText scoreLabel = new ShortText();
		scoreLabel.setFromString(gameLevel.createScoreLabel());
		LayoutHelper.layoutRow(panel, scoreLabel);
		firstBox.setMode(0, 4);
		secondBox.setMode(4, -18);
		super.updateFrame();
	}


}
