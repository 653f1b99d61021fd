/**
 * A display element that tracks enabled, focused and highlighted flags and announces each change
 * by dispatching negative event codes to itself. It uses -126 for enabled, -127 for focus, -125
 * for highlight and -124 for a focus request carrying its immediate flag. Focus and highlight
 * requests are ignored while the widget is disabled. handleEvent turns incoming code 5 on parts
 * -121 to -119 into highlight changes, and readState loads owner, enabled state, kind and pivot.
 */
public final class FocusWidget extends DisplayGroup {
    public boolean enabled, focused, highlighted;
    public Body owner;
    public byte kind;
    public short pivot;

    public FocusWidget() {
        this.kind = (byte) -1;
    }

    public static FocusWidget cast(Object sr) {
        return (FocusWidget) sr;
    }

    private void refresh(boolean onFocused, boolean instant) {
        setFocused(onFocused, instant, true);
    }

    public final Body activeLeaf() {
        boolean isEnabled = this.enabled;
        if (isEnabled) {
            Body ownerBody = this.owner;
            // When the widget is enabled and has an owner, the owner stands in for it.
            if (ownerBody != null) return ownerBody;
        }
        return this;
    }

    public final void setEnabled(boolean en) {
        if (en != this.enabled) {
            // Focus is cleared before enabled becomes false because setFocused ignores calls on a
            // disabled widget; clearHighlight sends -125 with 3 rather than 0.
            if (!en) {
                clearHighlight();
                setFocusFlag(false);
            }
            this.enabled = en;
            int vis = this.enabled ? 1 : 0;
            dispatch(this, -126, vis);
            {
                boolean nowEnabled = this.enabled;
                // After disabling, focus is requested only when the owner contains the current
                // screen of AppHost.
                if (nowEnabled != true) {
                    boolean ownerPresent = this.owner != null && this.owner.contains(AppHost.current().screen);
                    if (ownerPresent) requestFocus();
                }
            }
        }
    }

    public final void setFocusFlag(boolean foc) {
        refresh(foc, false);
    }

    private void clearHighlight() {
        {
            boolean wasHighlighted = this.highlighted;
            if (wasHighlighted) {
                this.highlighted = false;
                dispatch(this, -125, 3);
            }
        }
    }

    public final void setHighlighted(boolean z) {
        {
            boolean isEnabled = this.enabled;
            if (isEnabled) {
                boolean wasHighlighted = this.highlighted;
                if (z != wasHighlighted) {
                    this.highlighted = z;
                    int state = this.highlighted ? 1 : 0;
                    dispatch(this, -125, state);
                }
            }
        }
    }

    public final void readState(StreamReader re) {
        super.readState(re);
        this.owner = Body.cast(re.readAny((byte) 67, true, false));
        // enabled is assigned directly, so loading state sends no -126 event.
        this.enabled = re.readBoolean();
        this.kind = re.nextByte();
        this.pivot = re.nextShort();
    }

    public final void setFocused(boolean value, boolean flag, boolean immediate) {
        {
            boolean isEnabled = this.enabled;
            if (isEnabled) {
                {
                    boolean wasFocused = this.focused;
                    if (value != wasFocused) {
                        this.focused = value;
                        int newState = value ? 1 : 0;
                        dispatch(this, -127, newState);
                    }
                }
                if (value && flag) {
                    int instantFlag = immediate ? 1 : 0;
                    dispatch(this, -124, instantFlag);
                }
            }
        }
    }

    public final boolean handleEvent(Body source, int part, int code) {
        if (part >= -121 && part <= -119) {
            if (code == 5) {
                // Part -121 unhighlights, while -120 and -119 highlight; the event is consumed
                // only for code 5.
                setHighlighted(part != -121);
                return true;
            }
        }
        return super.handleEvent(source, part, code);
    }
}
