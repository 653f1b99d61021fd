/**
 * Drives a startup sequence held as an int stack. The constructor pushes 9, 8, 7, 5, 4, 2, so step
 * 2 is on top. process is called repeatedly and returns true once only 9 remains. 9 is never
 * popped, so later calls keep returning true.
 */
public final class StateStack {

	public int top;
	public int[] stack = null;

	public boolean pending;

	public StateStack() {
		top = -1;
		stack = new int[10];
		push(9);
		push(8);
		push(7);
		push(5);
		push(4);
		push(2);
	}

	// Steps are popped in order; once a step finishes, the following steps
	// (from 4 onwards) may run in the same call.
	public final boolean process() {
		AppContext session = AppContext.instance();
		int current = peek();

		if (current == 2) {
			SpriteHolder spriteHolder = session.getSpriteHolder();
			// pending makes sure load is requested only once per step; pop clears it for the next
			// step.
			if (!pending) {
				spriteHolder.load();
				pending = true;
			}

			if (spriteHolder.isLoaded()) {
				spriteHolder.setActive(true);
				// current is not updated here, so the later steps wait for the next call; step 4
				// then sits on top.
				pop();
			}
		} else if (current == 4) {
			SlotPair slotPair = session.getSlotPair();
			int state = slotPair.load();

			// A load result of 3 or 2 ends step 4, and the assignment lets step 5 run in the same
			// call.
			if (state == 3 || state == 2) {
				current = pop();
			}
		}

		if (current == 5) {
			short key = session.getItemTable().getCurrent();
			// The language is stored only when the key differs from the current one and is neither
			// 1 nor 2.
			if (key != 2 && key != 1 && key != PrefsCodec.getLanguage()) {
				PrefsCodec.setLanguage(key);
			}
			current = pop();
		}

		if (current == 7) {
			AudioManager.current().initLicense();
			current = pop();
		}

		if (current == 8) {
			session.getScreenController().handleKey(-1);
			current = pop();
		}

		if (current == 9) {
			return true;
		}

		return false;
	}

	private int peek() {
		return stack[top];
	}

	private void push(int state) {
		stack[++top] = state;
	}

	private int pop() {
		pending = false;
		top--;
		return peek();
	}

}
