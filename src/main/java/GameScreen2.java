/**
 * Scene that shows three stat values (score, time, speed) for the row picked in a menu. onCreate
 * acquires a resource slot. onStep pulls the playfield, menu, panel, stage and three message views
 * from that slot's stream by index, so it must follow onCreate. onStart lays out the menu and
 * panel, sets the soft keys and fills the views. handleEvent refreshes them on a specific button
 * event, and onDestroy drops the references.
 */
public final class GameScreen2 extends GameScene {
  
  public MessageView bestScoreView;
  public MessageView bestTimeView;
  public MessageView bestSpeedView;
  
  public Menu board;

  public GameScreen2(Panel panel, AnimationSlot animator1, AnimationSlot animator2) {
    super(panel, animator1, animator2);
  }

  public final void onCreate() {
    super.onCreate();
    // The slot id is a fixed constant, and onStep reads this slot's source stream, so this
    // assignment must come first.
    resources = TileCache.acquireSlot(1769526); 
  }

  public final void onStep() {
    super.onStep();

    StreamReader stream = this.resources.source;
    playfield = ResourceAccess.getDisplayGroup(stream, 1);
    board = ResourceAccess.getMenu(stream, 2);
    panel = ResourceAccess.getScrollLayer(stream, 4);
    stage = ResourceAccess.getDisplayGroup(stream, 3);

    bestScoreView = ResourceAccess.getMessageView(stream, 5);
    bestTimeView = ResourceAccess.getMessageView(stream, 6);
    bestSpeedView = ResourceAccess.getMessageView(stream, 7);
  }

  public final void onDestroy() {
    // panel is only set in onStep, so it may still be null if teardown happens earlier.
    if (panel != null) {
      ItemLayout.removeSeparators(panel);
    }
    board = null;
    bestScoreView = null;
    bestTimeView = null;
    bestSpeedView = null;
    super.onDestroy();
  }

  public final void onStart() {
    super.onStart();

    ListLayout.layoutMenu(board, 0);
    ItemLayout.layout(panel, 0);

    this.leftSoftKey.setMode(7, 0);
    this.rightSoftKey.setMode(1, 4);

    SpriteLinks.syncFlags(board);

    refreshViews();
  }

  public final boolean handleEvent(Body sender, int button, int mode) {
    // Only button -127 with mode 1 triggers a refresh; every event is still passed on to the
    // superclass.
    if (button == -127 && mode == 1) {
      refreshViews();
    }

    return super.handleEvent(sender, button, mode);
  }

  public final void onTick() {
    // Focus goes back to the menu on every tick.
    board.requestFocus(); 
  }

  private void refreshViews() {
    // The menu selection chooses the row; columns 0, 1 and 2 of that row feed the three views.
    int selected = board.selectedIndex;
    StatTable table = AppContext.instance().getStatTable();

    int value0 = table.getIndexed(selected, (byte) 0);
    int value1 = table.getIndexed(selected, (byte) 1);
    int value2 = table.getIndexed(selected, (byte) 2);

    ShortText label0 = NumericFormatter.createFormatted(value0, (byte) 0);
    ShortText label1 = NumericFormatter.createFormatted(value1, (byte) 1);
    // The third value uses format style 3, not 2, unlike the index-matched first two.
    ShortText label2 = NumericFormatter.createFormatted(value2, (byte) 3);

    bestScoreView.setText(label0);
    bestTimeView.setText(label1);
    bestSpeedView.setText(label2);
  }
}
