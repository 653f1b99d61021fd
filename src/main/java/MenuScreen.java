/**
 * Menu screen with two texts and one tile group taken from resource slot 1572912. onCreate
 * acquires the slot, onStep binds widgets from its stream, and onStart lays out the menu and shows
 * the current item's text; key 1 events refresh that text. refreshText acts only when the
 * selection changes: it shows the tile for item 0 alone and lays the item's text into the panel.
 */
public final class MenuScreen extends GameScene
{
    public ShortText[] texts = null;
    public Menu menu;
    public DisplayGroup[] tiles;
    public int lastIndex;

    public final void onCreate()
    {
        super.onCreate();
        resources = TileCache.acquireSlot(1572912);
    }

    public final void onStart()
    {
        super.onStart();
        // -1 matches no index, so the refreshText that follows always lays out text.
        lastIndex = -1;
        ListLayout.layoutMenu(menu, 0);
        refreshText();
    }

    public final boolean handleEvent(Body body, int type, int key)
    {
        boolean flag = false;
        if(type == -127)
            flag = handleKey(key);
        // Stops at the first handler that returns true: this screen's key handling, then the
        // panel, then the parent.
        return flag || panel != null && panel.handleEvent(body, type, key) || super.handleEvent(body, type, key);
    }

    public MenuScreen(Panel host, AnimationSlot first, AnimationSlot second)
    {
        super(host, first, second);
        tiles = null;
        lastIndex = -1;
        running = false;
    }

    public final void onStep()
    {
        super.onStep();
        StreamReader data = resources.source;
        texts = new ShortText[2];
        tiles = new DisplayGroup[1];
        playfield = ResourceAccess.getDisplayGroup(data, 1);
        menu = ResourceAccess.getMenu(data, 4);
        panel = ResourceAccess.getScrollLayer(data, 2);
        stage = ResourceAccess.getDisplayGroup(data, 3);
        // Texts come from stream indices 6 and 7, and the tile group from index 5.
        for(int i = 0; i < 2; i++)
            texts[i] = ResourceAccess.getShortText(data, 6 + i);

        for(int i = 0; i < 1; i++)
        {
            tiles[i] = ResourceAccess.getDisplayGroup(data, 5 + i);
            tiles[i].setVisible(false);
        }

    }

    public final void onTick()
    {
        menu.selectIndex(0, true);
    }

    private boolean handleKey(int key)
    {
        boolean flag = false;
        if(key == 1)
        {
            refreshText();
            flag = true;
        }
        return flag;
    }

    public final void onFrame()
    {
        // Mode 7 with pivot 0 hides each soft key's slider and disables and hides the key widget,
        // as AnimationSlot.setMode does it.
        leftSoftKey.setMode(7, 0);
        rightSoftKey.setMode(7, 0);
        super.onFrame();
    }

    private void refreshText()
    {
        int index = menu.selectedIndex;
        if(index != lastIndex)
        {
            lastIndex = index;
            if(index == 0)
                tiles[0].setVisible(true);
            else
                tiles[0].setVisible(false);
            // selectedIndex must be 0 or 1, the only entries in texts.
            ShortText text = new ShortText(texts[index]);
            LayoutHelper.layoutRow(panel, text);
        }
    }

    public final void finishRound()
    {
        super.finishRound();
        leftSoftKey.setMode(3, 31);
        rightSoftKey.setMode(1, 34);
    }

    public final void onDestroy()
    {
        // texts is used without a null check, so onStep must have run first.
        for(int i = 0; i < 2; i++)
        {
            texts[i] = null;
        }

        texts = null;
        if(tiles != null)
        {
            for(int i = 0; i < 1; i++)
            {
                tiles[i] = null;
            }

            tiles = null;
        }
        if(panel != null)
            panel = null;
        super.onDestroy();
    }
}
