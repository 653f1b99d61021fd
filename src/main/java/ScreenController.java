/// Central controller for managing screen navigation, input routing, and screen transitions.
///
/// This class handles the coordination between the display system, window stack, and various
/// game screens. It routes keyboard input to appropriate handlers and manages screen
/// lifecycle events like pause, resume, and transitions.
///
/// @see GameScreen
/// @see WindowStack
public final class ScreenController {
    /// Reference to the display system for showing UI components.
    ///
    /// The display is used to render the current screen and handle screen transitions.
    public Display2 ui;
    
    /// Stack of active screens for navigation history.
    ///
    /// Manages the navigation stack, allowing users to go back to previous screens
    /// using the back button or similar navigation actions.
    public WindowStack screenStack;

    /// Initializes the ScreenController with required dependencies.
    ///
    /// @param ui The display system for screen rendering
    /// @param screenStack The navigation stack for screen management
    /// @see #ui
    /// @see #screenStack
    public final void init(Display2 ui, WindowStack screenStack) {
        this.ui = ui;
        this.screenStack = screenStack;
    }

    /// Processes keyboard input and routes it to the appropriate screen handler.
    ///
    /// This method delegates to the main dispatchKey method which routes the input
    /// to the appropriate screen handler based on the current state and key type.
    ///
    /// @param keyPressed The key code that was pressed
    /// @return true if the key was handled, false otherwise
    /// @see #dispatchKey(int)
    public final boolean handleKey(int keyPressed) {
        return dispatchKey(keyPressed);
    }
    
    /// Gets the currently active screen from the navigation stack.
    ///
    /// Returns the screen that is currently displayed and receiving input events.
    ///
    /// @return The current Panel (screen), or null if no screen is active
    /// @see #screenStack
    public final Panel currentScreen() {
        return screenStack.getCurrent();
    }

    private boolean dispatchKey(int eventCode) {
        // Pause and resume keys come first, then navigation, then toggles; the first handler that
        // accepts the key wins. Toggle keys are reached only because navigation reports unhandled
        // when createScreen has no screen for them.
        boolean handled = handleScreenKey(eventCode);
        if (!handled)
            handled = handleNavKey(eventCode);
        if (!handled)
            handled = handleToggleKey(eventCode);
        return handled;
    }
    
    private boolean handleToggleKey(int key) {
        AppContext ctx = AppContext.instance();
        SaveData2 s = ctx.getSettings();
        boolean handled = true;
        switch (key) {
            case -31:
                // Re-dispatches -30, which clears the stack and opens a fresh game screen.
                handleKey(-30);
                break;
            case 60:
                s.showInstructions = !s.showInstructions;
                break;
            case 61:
                s.showGhost = !s.showGhost;
                break;
            case 62:
                PrefsCodec.setSoundEnabled(!PrefsCodec.isSoundEnabled());
                break;
            case -63:
                // -62 and -63 are the keys the -8 layout screen is built with.
                PrefsCodec.setSoundEnabled(false);
                break;
            case -62:
                PrefsCodec.setSoundEnabled(true);
                break;
            case -15:
                // No break: after saving and restarting music on the current screen this falls
                // through to 17 and dispatches -16, which clears the stack and shows the state
                // screen.
                ctx.saveGame();
                screenStack.getCurrent().startMusic();
            case 17:
                handleKey(-16);
                break;
            case -11:
                ctx.quitGame();
                break;
            default:
                handled = false;
        }
        return handled;
    }

    private boolean handleNavKey(int eventCode) {
        boolean handled = true;
        WindowStack stack = screenStack;
        switch (eventCode) {
            case -30:
                // clear the screens
                stack.clear();
                // then show a fresh screen
                showScreen(createScreen(-28));
                break;
            case -23:
                repaintCurrent();
                break;
            case -12:
            case -2:
                goBack();
                break;
            case -22:
                // Clears without sending any screen to the display.
                stack.clear();
                break;
            case -16:
                stack.clear();
                Panel currentScreen = createScreen(-17);
                showScreen(currentScreen);
                break;
            case -53:
            case -54: {
                // -53 checks the name text and -54 the store text. While the repeat timer runs the
                // entry is abandoned for -16; otherwise a rejected text dispatches -55.
                AudioManager engine = AudioManager.current();
                ShortText txt = new ShortText(engine.nameText);
                if (eventCode == -54) {
                    txt.set(engine.storeText);
                }
                if (!AppContext.instance().getRepeatTimer().running) {
                    if (!MenuHelper.canEnter(txt, true, MenuHelper.getSharedSet())) {
                        handleKey(-55);
                    }
                } else {
                    handleKey(-16);
                }
                break;
            }
            case -1:
                loadMainScreens();
                break;
            case 30:
                Panel st = createScreen(11);
                showScreenWithIndex(st, 0);
                break;
            case -55:
                // -55 falls through to default: it pops a pageId 22 screen first, then shows what
                // createScreen(-55) builds.
                if (screenStack.getCurrent().pageId == 22) {
                    screenStack.pop();
                }
            default:
                // A null screen leaves the key unhandled so the toggle handler can take it.
                Panel s = createScreen(eventCode);
                if (s != null) {
                    showScreen(s);
                } else {
                    handled = false;
                }
        }
        return handled;
    }

    private boolean handleScreenKey(int eventCode) {
        boolean handled = true;

        WindowStack stack = screenStack;
        // A missing current screen is ignored, but the key still counts as handled.
        if (eventCode == -13) {
            pauseScreen(stack.getCurrent());
        } else if (eventCode == -14) {
            resumeScreen(stack.getCurrent());
        } else {
            handled = false;
        }

        return handled;
    }

    private Panel createScreen(int eventCode) {
        // Returns null for codes it has no screen for; callers treat that as unhandled.
        Panel s = null;
        ItemListScreen il = null;
        switch (eventCode) {
            case -55:
                s = new InfoPanel(29, 11, 0, 7, -12, 1);
                break;
            case -28:
                s = new GameScreen(39, 1507374);
                break;
            case -17:
                il = new StateScreen(9, 1277991);
                break;
            case 11:
                s = new TurnScreen(11, 1310760);
                break;
            case -35:
                il = new LevelSelectScreen(8, 1245222);
                break;
            case -36:
                il = new LevelSelectScreen(15, 1245222);
                break;
            case -8:
                s = new GameLayoutScreen(7, 1474605, -62, -63, 16);
                break;
            case 15:
                s = new InputStateScreen(17, 1540143);
                break;
            case -4:
                s = new GameOverScreen(2, 1179684, 3000);
                break;
            case -5:
                s = new GameOverScreen(4, 1212453, 3083);
                break;
            case -9:
                s = new GameOverScreen(5, 1146915, 5792);
                break;
            default:
                break;
        }
        // List screens take precedence; codes not in the switch go on to createDefaultScreen.
        if (il != null) {
            s = il;
        } else if (s == null) {
            s = createDefaultScreen(eventCode);
        }
        return s;
    }

    private Panel createDefaultScreen(int key) {
        AudioManager engine;
        Panel screen = null;
        engine = AppContext.instance().getPlayfield();
        // Only -42 uses the playfield: it appends title key 0 and then builds the -48 screen.
        if (key == -46) {
            screen = new GameLayoutScreen(19, 1474605, 0, 0, 13);
        } else if (key == -51 || key == -52) {
            // -51 and -52 build the same layout with -53 or -54 as its select key, which
            // handleNavKey handles.
            int selKey = -53;
            if (key == -52) {
                selKey = -54;
            }
            screen = new GameLayoutScreen(22, 1474605, selKey, -12, 14);
        } else if (key == -48) {
            screen = new BattleScene(21, 1835064);
        } else if (key == -42) {
            engine.appendTitleKey(0);
            screen = createDefaultScreen(-48);
        }

        return screen;
    }

    private void showScreen(Panel screen) {
        screenStack.push(screen);
        notifyDisplay(screen);
    }

    private void goBack() {
        // If popping empties the stack, nothing is shown.
        screenStack.pop();
        Panel screen = screenStack.getCurrent();
        if (screen != null) {
            notifyDisplay(screen);
        }
    }

    private void showScreenWithIndex(Panel screen, int state) {
        // Rebuilds the stack so going back from screen lands on a fresh state screen with the
        // given selectedIndex. The cast holds because -17 always builds a StateScreen.
        screenStack.clear();
        StateScreen st = (StateScreen) createScreen(-17);
        st.selectedIndex = state;
        screenStack.push(st);
        showScreen(screen);
    }

    
    private void notifyDisplay(Panel screen) {
        ui.show(screen);
    }

    private void repaintCurrent() {
        Panel screen = screenStack.getCurrent();
        if (screen != null) {
            ui.show(screen);
        }
    }

    private static void pauseScreen(Panel s) {
        if (s != null) {
            s.onEnter();
        }
    }

    private static void resumeScreen(Panel s) {
        if (s != null) {
            s.onExit();
        }
    }

    private boolean loadMainScreens() {
        // The list ends at 0, so 0 can never be a key in it. Screens are pushed in order and only
        // the last one pushed is shown; earlier ones are reached by going back.
        int[] def = { -17, -9, -4, -5, -8, -35, 0};
        int key;
        int c = 0;
        while ((key = def[c]) != 0) {
            Panel s = createScreen(key);
            if (s != null) {
                ItemTable itemTable = AppContext.instance().getItemTable();
                // A pageId 8 screen is pushed only when the item table's current value and mode
                // are both 2.
                if (s.pageId == 8) {
                    if (itemTable.getCurrent() != 2 || itemTable.mode != 2) {
                        c++;
                        continue;
                    }
                }
                screenStack.push(s);
            }
            c++;
        }

        notifyDisplay(screenStack.getCurrent());
        return true;
    }
}
