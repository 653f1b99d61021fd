/**
 * Menu screen that swaps in sub-views. switchTo keeps the outgoing view as previousView, creates
 * the new one and registers the dialog. onChange commits the new view only once it is ready, has
 * no sprite, and the previous view has been disposed. checkAvailable maps command ids to a view
 * code and a phase. The phase then decides whether refresh drives the sub-view or the base menu.
 * Key code 1 disposes the previous view first, or else the current one, which returns the screen
 * to phase 0.
 */
public final class StateScreen extends BaseWidget
{
    /**
     * 0 means the base menu is active. Phase 1 makes commitView reselect the stored level, and
     * phase 5 makes command 4 open view 0.
     */
    public int phase;
    public GameScene previousView;
    public GameScene currentView;

    public StateScreen(int width, int height)
    {
        super(width, height);
        phase = 0;
    }

    public final void dispose()
    {
        // Both views are destroyed before the base dispose, so neither outlives the screen.
        if (currentView != null)
        {
            currentView.onDestroy();
            currentView = null;
        }
        if (previousView != null)
        {
            previousView.onDestroy();
            previousView = null;
        }
        if (dialog != null)
            dialog.unregister();
        super.dispose();
    }

    public final void update()
    {
        super.update();
        // Each reopening forgets that instructions were shown during the previous visit.
        AppContext.instance().getSettings().instructionsShown = false;
        resetMenus();
        phase = 0;
    }

    public final void onUpdate()
    {
        // Persists slots 3, 2, 4 and 0 of the slot pair, in that order.
        AppContext.instance().getSlotPair().writeSlot(3);
        AppContext.instance().getSlotPair().writeSlot(2);
        AppContext.instance().getSlotPair().writeSlot(4);
        AppContext.instance().getSlotPair().writeSlot(0);
    }

    public final void onDraw()
    {
        super.onDraw();
        if (!AppContext.instance().getPlayfield().isLicensed())
            TextUtil.removeItem(items, TextUtil.findItemIndex(items, -42));
    }

    private boolean switchTo(byte mnuCode)
    {
        selectedIndex = items.selectedIndex;
        if (currentView != null)
        {
            previousView = currentView;
            // The old view is restarted and kept until disposeView destroys it, and onChange waits
            // for that before committing the new view.
            previousView.restart();
            currentView = null;
        }
        currentView = GameScene.createSecond(mnuCode, this, leftSoftKey, rightSoftKey);
        currentView.onCreate();
        // The dialog stays registered while the switch is pending; commitView unregisters it.
        dialog.register();
        return true;
    }

    private boolean switchByCode(byte mnuCode)
    {
        return switchTo(mnuCode);
    }

    private boolean handleCheckPoint()
    {
        boolean succ = true;
        SaveData2 stats = AppContext.instance().getSettings();
        // The first time through, the instructions view (code 2) is shown and flagged; otherwise
        // command 37 runs directly.
        if (stats.wantsInstructions())
        {
            switchByCode((byte)2);
            stats.instructionsShown = true;
        }
        else
        {
            succ = checkAvailable(37);
        }
        return succ;
    }

    private boolean handleSelect()
    {
        SaveData2 stats = AppContext.instance().getSettings();
        // The chosen value becomes the start level and is stored in ScoreKeeper.extra, which
        // commitView reselects in phase 1.
        int index = ((InfoPanel2)currentView).getValue();
        stats.setGameType((byte)0);
        stats.mode = 0;
        stats.startLevel = index;
        ScoreKeeper.getInstance().extra = index;
        return checkAvailable(12);
    }

    private void commitView()
    {
        // The dialog is dropped, then the view steps, starts and attaches to root; onFrame runs
        // last, after any selection.
        dialog.unregister();
        currentView.onStep();
        currentView.onStart();
        currentView.attach(root);
        if (phase == 1)
        {
            ScoreKeeper storage = ScoreKeeper.getInstance();
            ((InfoPanel2)currentView).onSelect(storage.extra);
        }
        currentView.onFrame();
    }

    private void disposeView()
    {
        // With no previous view left, back closes the current view and returns to the base menu.
        if (previousView == null)
        {
            currentView.onDestroy();
            currentView = null;
            phase = 0;
            return;
        }
        previousView.onDestroy();
        previousView = null;
    }

    private void resetMenus()
    {
        leftSoftKey.setMode(0, -10);
        rightSoftKey.setMode(2, -24);
    }

    public final boolean onKey(Body widget, int code, int param)
    {
        boolean handled = false;
        if (code == 1)
        {
            disposeView();
            handled = true;
        }
        if (!handled && !super.onKey(widget, code, param))
            return false;
        return true;
    }

    public final void onChange(int wParam, int lParam)
    {
        super.onChange(wParam, lParam);
        if (currentView != null && currentView.isReady() && currentView.sprite == null && previousView == null)
            commitView();
    }

    public final boolean checkAvailable(int idx)
    {
        boolean handled = false;
        switch(idx)
        {
            default:
                break;

            case -19:
                handled = switchByCode((byte)0);
                phase = 4;
                break;

            case -24:
                handled = switchByCode((byte)4);
                phase = 7;
                break;

            case -20:
                handled = switchByCode((byte)1);
                phase = 6;
                break;

            case -27:
                handled = switchByCode((byte)5);
                phase = 5;
                break;

            case 4:
                // From the view opened by -27 (phase 5), command 4 moves to view 0; otherwise it
                // restarts the view and returns to the base menu.
                if (phase == 5)
                {
                    phase = 4;
                    handled = switchByCode((byte)0);
                } else
                {
                    phase = 0;
                    currentView.restart();
                    resetMenus();
                    handled = true;
                }
                break;

            case 12:
                phase = 3;
                handled = handleCheckPoint();
                break;

            case -15:
                // -15 restarts the view but leaves handled false, so the view and then the base
                // also receive the command.
                currentView.restart();
                break;

            case 34:
                resetMenus();
                handled = switchByCode((byte)3);
                phase = 1;
                break;

            case 35:
                phase = 2;
                handled = handleSelect();
                break;

            case 37:
            case 31:
            {
                phase = 8;
                AppContext app = AppContext.instance();
                SaveData2 slot = app.getSettings();
                // The instructions-seen mark is stored only when they were shown during this
                // visit.
                if (slot.instructionsShown)
                    slot.markInstructionsSeen();
                currentView.restart();
                app.getScreenController().handleKey(-30);
                handled = true;
            }
            break;
        }
        // Unhandled ids go to the current view first and then to the base screen.
        if (!handled)
            if (currentView != null)
                handled = currentView.isSupported(idx);
        if (!handled && !super.checkAvailable(idx))
            return false;
        return true;
    }

    public final boolean isAllowed(int idx)
    {
        // Ids 0 and 1 both store the slot pair and report its result.
        if (idx == 0)
            return AppContext.instance().getSlotPair().store();
        if (idx == 1)
            return AppContext.instance().getSlotPair().store();
        return super.isAllowed(idx);
    }

    public final void refresh()
    {
        if (previousView != null)
        {
            // While an old view awaits disposal, refresh only requests focus.
            AppContext.instance().requestFocus();
            return;
        }
        // While a sub-view is active, the menu items are disabled and the view is ticked; phase 0
        // restores the base menu.
        if (phase != 0)
        {
            currentView.onPause();
            setItemsEnabled(false);
            currentView.onTick();
        }
        else
        {
            super.refresh();
            setItemsEnabled(true);
        }
    }
}
