/**
 * Base screen page that loads its layout from a cached resource group, hosts it inside a lazily
 * created dialog, and turns key and command events into soft-key and subclass hooks. loadResource
 * must run before update, because update reads the resource through bindHandle and
 * getDisplayGroup; dispose undoes both and releases the cache slot last. onKey sends focus codes
 * to handleEvent and handleAction and command codes to handleCommand. handleCommand tries the
 * passcode first, then the subclass hooks, then the two soft keys.
 */
public class Panel extends InputHandler {
    public StreamReader resource;
    public int state;
    public DisplayGroup root;
    public int flags;
    public int pageId;
    public int groupId;
    public Panel parentPanel;
    public ObjectHandle cacheEntry;
    public AnimationSlot leftSoftKey;
    public AnimationSlot rightSoftKey;
    public PlaceholderScreen dialog;
    public ResultItem focusBar;

    public final DisplayGroup getTarget() {
        return ResourceAccess.getDisplayGroup(resource, 1);
    }

    public Panel(int pageId, int groupId) {
        this.groupId = groupId;
        flags = 0;
        this.pageId = pageId;
        state = 0;
        leftSoftKey = new AnimationSlot();
        rightSoftKey = new AnimationSlot();
        focusBar = new ResultItem();
    }

    public void loadResource() {
        cacheEntry = TileCache.acquireSlot(groupId);
        resource = cacheEntry.source;
    }

    /**
     * Returns whether the host's current screen is not the host itself.
     */
    public boolean isForeground() {
        AppHost host = AppContext.instance();
        return host.screen != host;
    }

    public boolean canHandleKey(int keyCode) {
        return false;
    }

    public boolean canHandleTouch(int keyCode) {
        return false;
    }

    public static boolean isBlocking() {
        return false;
    }

    public void update() {
        // The dialog is built only on the first call and copies the host's bounds. bindHandle then
        // sets root, so the block below also runs on that first call.
        if (dialog == null) {
            Body host = AppContext.instance();
            initDialog();
            dialog.target = this;
            dialog.setBounds(host.x, host.y, host.width, host.height);
            bindHandle();
        }

        if (focusBar != null) {
            focusBar.init();
        }

        if (root != null) {
            DisplayGroup target = ResourceAccess.getDisplayGroup(resource, 1);
            // Children 2 and 3 of resource slot 1 act as the left and right soft-key animators.
            leftSoftKey.animator = (FocusWidget) target.childAt(2);
            rightSoftKey.animator = (FocusWidget) target.childAt(3);

            root.setParent(dialog);
        }
    }

    public final boolean handleAction(FocusWidget widget, int action) {
        boolean triggered = false;
        if (action == 0) {
            // Only action 0 is acted on; the widget's pivot is the key passed to checkAvailable,
            // where 0 means nothing to do.
            triggered = checkAvailable(widget.pivot);
        }
        return triggered;
    }

    public boolean checkAvailable(int condition) {
        if (condition == 0) {
            return false;
        }

        // Any nonzero condition is handed to the screen controller as a key.
        return AppContext.instance().getScreenController().handleKey(condition);
    }

    public final boolean handleCommand(int type, int action) {
        boolean pressed = type == -121;
        boolean processed = false;

        // Code -119 skips the passcode check. Code -121 counts as a press, and every other code as
        // a release.
        if (type != -119) {
            processed = AppContext.instance().getPasscode().handleKey(action, pressed);
        }

        if (!processed) {
            if (pressed) {
                processed = canHandleTouch(action);
            } else if (type == -119) {
                processed = isBlocking();
            } else {
                processed = canHandleKey(action);
            }
        }

        if (!processed) { // proceed to default action handling
            switch (action) {
                case 6:
                    // Action 6 maps to the right soft key and action 5 to the left. pauseAnimator
                    // is called with true on release and with false on press.
                    rightSoftKey.pauseAnimator(!pressed);
                    processed = true;
                    break;
                case 5:
                    leftSoftKey.pauseAnimator(!pressed);
                    processed = true;
                    break;
            }
        }

        return processed;
    }

    public boolean handleEvent(FocusWidget widget, int evt) {
        return false;
    }

    public void bindHandle() {
        StreamReader reader = resource;
        root = DisplayGroup.fromObject(reader.getValue(0));
        // Value 0 of the stream is the root group; the read index then moves to 2.
        reader.index = 2;
    }

    public void sendMessage() {
        if (root != null) {
            Body target = ResourceAccess.getBody(TileCache.readCell(1114146), 103);
            target.setParent(root);
            target.invalidate();
        }
    }

    public boolean onKey(Body source, int type, int action) {
        if (type == -127 || type == -126 || type == -128 || type == -125 || type == -122) {
            // Code -122 with action 0 is the only listed combination that is not passed to
            // EntityDispatcher.
            if (type != -122 || action != 0) {
                EntityDispatcher.dispatchEntity(this, source, type, action);
            }
        }

        boolean processed = false;
        switch (type) {
            case -127:
                processed = handleEvent((FocusWidget) source, action);
                break;
            case -121:
            case -120:
            case -119:
                processed = handleCommand(type, action);
                break;
            case -125:
                processed = handleAction((FocusWidget) source, action);
                break;
        }

        return processed;
    }

    public boolean canOpen() {
        return true;
    }

    public boolean canClose() {
        return true;
    }

    public void onEnter() {
    }

    public void onExit() {
    }

    public boolean isCacheValid() {
        return TileCache.isReady(cacheEntry);
    }

    public void dispose() {
        if (dialog != null) {
            dialog.unregister();
            dialog.setParent(null);
        }

        leftSoftKey.clearAnimator();
        rightSoftKey.clearAnimator();
        if (focusBar != null) {
            focusBar.clear();
        }

        if (root != null) {
            root.setParent(null);
            root = null;
        }

        // The slot is released only when a resource was loaded. Both references are cleared, so a
        // second dispose skips this step.
        if (resource != null) {
            TileCache.releaseSlot(cacheEntry);
            cacheEntry = null;
            resource = null;
        }
    }

    public boolean isAllowed(int mask) {
        return true;
    }

    public void onChange(int type, int context) {
    }

    public final void initDialog() {
        dialog = new PlaceholderScreen();
    }

    public final void clearDialog() {
        dialog = null;
    }

    public final boolean hasFlag(int flag) {
        return (flags & flag) != 0;
    }

    public void refresh() {
        // Assumes update has run, since dialog is null until then.
        dialog.requestFocus();
    }

    public void onUpdate() {
    }

    public void startMusic() {
    }

    public final void attachEntity(DisplayGroup entity) {
        if (dialog != null) {
            dialog.setParent(entity);
        }
    }
}
