/**
 * A selectable list on top of ScrollLayer that tracks one focused item by index, -1 meaning none.
 * In menuFlags, bit 1 skips disabled items, bit 2 wraps at the ends, and bit 4 makes selection by
 * event source request focus. Selection goes through selectItem. It moves the focus flag, scrolls
 * the target to center the item within the visible range, and refreshes the arrow states.
 */
public final class Menu extends ScrollLayer {

	public Menu() {
		selectedIndex = -1;
		lastSelectedIndex = -1;
		menuFlags = 1;
		vertical = false;
	}

	public final void selectIndex(int index) {
		selectIndex(index, false);
	}

	public final void selectIndex(int index, boolean activate) {
		selectIndex(index, activate, false);
	}

	public final void scrollBy(int delta) {
		moveToItem(delta, true);
	}

	private void selectItem(int activeItem, boolean flag, boolean delay, boolean flag2) {
		int prev = selectedIndex;
		selectedIndex = activeItem;
		if (prev >= 0 && prev != activeItem && prev < count)
			((FocusWidget) items[prev]).setFocusFlag(false);
		FocusWidget item = (FocusWidget) items[activeItem];
		short width = target.width;
		short height = target.height;
		// Centering example: an item at x 100 with width 40 in a 120-wide view gives x 60, and if
		// the last visible item ends at 150, x is clamped to 30. Content narrower than the view,
		// or a position before the first visible item, snaps to that first item.
		short x = (short) ((item.x + item.width / 2) - width / 2);
		short y = (short) ((item.y + item.height / 2) - height / 2);
		Body last = findLastVisible();
		short max_x = (short) (last.x + last.width);
		short max_y = (short) (last.y + last.height);
		Body first = findFirstVisible();
		short min_x = first.x;
		short min_y = first.y;
		if (max_y >= height && y >= min_y) {
			if (y > max_y - height)
				y = (short) (max_y - height);
		} else {
			y = min_y;
		}
		if (max_x >= width && x >= min_x) {
			if (x > max_x - width)
				x = (short) (max_x - width);
		} else {
			x = min_x;
		}
		target.setOffset(x, y);
		item.setFocused(true, delay, flag2);
		updateArrowsEnabled();
		if (flag)
			item.requestFocus();
		lastSelectedIndex = selectedIndex;
	}

	public final void readState(StreamReader reader) {
		super.readState(reader);
		int selection = 0;
		// With StreamReader enabled, the stored index is applied through selectIndex so focus and
		// scrolling follow, and a negative index is skipped. Otherwise the index is only stored.
		if (StreamReader.isEnabled())
			selection = reader.nextInt();
		else
			selectedIndex = reader.nextInt();
		menuFlags = reader.nextByte();
		if (StreamReader.isEnabled() && selection >= 0)
			selectIndex(selection);
	}

	public final Body activeLeaf() {
		if (selectedIndex == -1)
			return this;
		else
			return getItem(selectedIndex).activeLeaf();
	}

	public static Menu asMenu(Object obj) {
		return (Menu) obj;
	}

	public final void setItem(int index, FocusWidget item) {
		super.setItem(index, item);
		if (selectedIndex == index)
			((FocusWidget) items[selectedIndex]).setFocusFlag(true);
	}

	public final boolean handleEvent(Body source, int a, int b) {
		if (-124 == a)
			for (int i = 0; i < count; i++)
				if (itemAt(i).contains(source)) {
					selectIndex(i, hasPassThroughFlag());
					dispatch(this, -111, b);
					// Setting i to count ends the search after the first matching item.
					i = count;
				}
		return super.handleEvent(source, a, b);
	}

	public final FocusWidget itemAt(int index) {
		return (FocusWidget) super.getItem(index);
	}

	private void selectIndex(int index, boolean delay, boolean flag2) {
		selectItem(index, delay, flag2, true);
	}

	public final int itemCount() {
		return count;
	}

	private boolean hasWrapFlag() {
		if ((menuFlags & 2) != 0)
			return true;
		return false;
	}

	private boolean hasSkipDisabledFlag() {
		if ((menuFlags & 1) != 0)
			return true;
		return false;
	}

	private boolean hasPassThroughFlag() {
		if ((menuFlags & 4) != 0)
			return true;
		return false;
	}

	public final void updateArrowsEnabled() {
		if (nextArrow != null)
			if (!hasWrapFlag()) {
				int sel = selectedIndex;
				int numItems = count;
				int firstIdx = -1;
				int lastIdx = -1;
				int last = numItems - 1;
				// The OR stays -1 while either index is unset, so the scan from both ends stops
				// once both enabled ends are found.
				for (int i = 0; i < count && (firstIdx | lastIdx) == -1; i++) {
					if (firstIdx == -1 && ((FocusWidget) items[i]).enabled)
						firstIdx = i;
					if (lastIdx == -1 && ((FocusWidget) items[last - i]).enabled)
						lastIdx = last - i;
				}
				nextArrow.setEnabled(sel < lastIdx);
				prevArrow.setEnabled(sel > firstIdx);
			} else {
				nextArrow.setEnabled(true);
				prevArrow.setEnabled(true);
			}
	}

	public final void moveToItem(int offset, boolean select) {
		int curIndex = selectedIndex;
		int newIndex = curIndex;
		int numItems = count;
		boolean wrap = hasWrapFlag();
		boolean skipDisabled = hasSkipDisabledFlag();
		do {
			newIndex += offset;
			int unwrapped = newIndex;
			// Example without wrap: with 4 items, index 3 and offset +1, the index becomes 4 and
			// wraps to 0. That differs from the unwrapped value, so it falls back to 3, and a
			// disabled fallback reverts to the current selection.
			if (newIndex < 0)
				newIndex = numItems - 1;
			if (newIndex >= numItems)
				newIndex = 0;
			if (wrap) {
				// With wrap on, stepping back onto the start index ends the loop, so a menu whose
				// other items are all disabled keeps its selection.
				if (newIndex == curIndex)
					break;
			} else if (newIndex != unwrapped) {
				newIndex = unwrapped - offset;
				if (skipDisabled && !((FocusWidget) items[newIndex]).enabled)
					newIndex = selectedIndex;
				break;
			}
		} while (skipDisabled && !((FocusWidget) items[newIndex]).enabled);
		if (select) {
			// Restoring lastSelectedIndex lets selectItem clear focus on the item that actually
			// holds it, since the non-select path moves selectedIndex without touching focus.
			if (lastSelectedIndex != selectedIndex)
				selectedIndex = lastSelectedIndex;
			selectItem(newIndex, true, true, false);
		} else {
			selectedIndex = newIndex;
		}
	}

	public final boolean onCustomEvent(int a, int b) {
		boolean skipDisabled = hasSkipDisabledFlag();
		for (int i = 0; i < count; i++) {
			FocusWidget item = (FocusWidget) items[i];
			if (item.enabled || !skipDisabled)
				if (b == item.kind) {
					selectIndex(i, true, true);
					item.setHighlighted(-121 != a);
					return true;
				}
		}
		return false;
	}

	public int selectedIndex;
	public int lastSelectedIndex;
	public byte menuFlags;
}
