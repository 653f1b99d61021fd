/**
 * A menu scene whose panel shows the text for the currently selected menu item. onCreate acquires
 * the resource slot, and onStep loads six item texts and builds a seventh from resource strings
 * around the app version. onStart sets the soft keys, lays out the menu and shows the first label.
 * Key action 1 from event -127 re-reads the selection and lays out the panel again.
 */
final public class LabelMenuScene extends GameScene {

	public final void onCreate() {
		super.onCreate();
		resources = TileCache.acquireSlot(1343529);
	}

	public final boolean handleEvent(Body source, int type, int action) {
		boolean eventProcessed = false;
		if (type == -127)
			eventProcessed = handleKeyAction(action);
		// Events go first to the key handler, then the panel, then the base scene, and the first
		// to accept stops the chain.
		if (!eventProcessed
				&& (panel == null || !panel.handleEvent(source, type, action))
				&& !super.handleEvent(source, type, action))
			return false;
		else
			return true;
	}

	public LabelMenuScene(Panel panel, AnimationSlot leftSoftKey,
			AnimationSlot rightSoftKey) {
		super(panel, leftSoftKey, rightSoftKey);
		running = false;
	}

	public final void onStep() {
		super.onStep();
		StreamReader resources = this.resources.source;
		itemTexts = new ShortText[7];
		for (int i = 0; i < 6; i++)
			itemTexts[i] = ResourceAccess.getShortText(resources, 6 + i);
		itemTexts[6] = buildLabels();
		playfield = ResourceAccess.getDisplayGroup(resources, 1);
		menu = ResourceAccess.getMenu(resources, 2);
		panel = ResourceAccess.getScrollLayer(resources, 3);
		stage = ResourceAccess.getDisplayGroup(resources, 5);
	}

	public final void onDestroy() {
		if (itemTexts != null) {
			for (int i = 0; i < 7; i++)
				itemTexts[i] = null;
			itemTexts = null;
		}
		if (panel != null)
			panel = null;
		super.onDestroy();
	}

	public final void onStart() {
		super.onStart();
		lastIndex = -1;
		leftSoftKey.setMode(7, 0);
		rightSoftKey.setMode(1, 4);
		ListLayout.layoutMenu(menu, 0);
		refreshLabel();
	}

	public final void onTick() {
		menu.selectIndex(0, true);
	}

	private boolean handleKeyAction(int action) {
		boolean eventProcessed = false;
		if (action == 1) {
			refreshLabel();
			eventProcessed = true;
		}
		return eventProcessed;
	}

	private void refreshLabel() {
		// Layout runs only when the selection changed, and lastIndex -1 forces the first call to
		// lay out. The selected index must lie in 0 to 6 to index itemTexts.
		int activeIndex = menu.selectedIndex;
		if (activeIndex != lastIndex) {
			lastIndex = activeIndex;
			LayoutHelper.layoutRow(panel,
					new ShortText(itemTexts[activeIndex]));
		}
	}

	private ShortText buildLabels() {
		ShortText texts = new ShortText();
		StreamReader resources = this.resources.source;
		texts.appendAll(ResourceAccess.getShortText(resources, 12));
		texts.appendAll(ResourceAccess.getShortText(resources, 13));
		texts.appendAll(new ShortText(AppHost.appVersionText()));
		texts.appendAll(ResourceAccess.getShortText(resources, 14));
		texts.appendAll(ResourceAccess.getShortText(resources, 15));
		return texts;
	}

	public ShortText itemTexts[] = null;
	public Menu menu;
	public int lastIndex = -1;
}
