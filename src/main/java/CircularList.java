/**
 * A ring of Piece slots tied to a GameField. allocate sizes the array and fills it with nulls, and
 * it must run before itemAt. itemAt reads relative to head and wraps with modulo, so offsets past
 * capacity loop around. state is 2 after construction, 1 after start and 0 after stop.
 */
public class CircularList {
	public int state;
	public GameField owner;
	public int head;
	public int capacity = 0;
	public Piece[] slots = null;

	public CircularList(GameField field) {
		this.owner = field;
		this.state = 2;
	}

	public final void start() {
		this.state = 1;
	}

	public final void stop() {
		this.state = 0;
	}

	public Piece newItem() {
		return null;
	}

	public void allocate(int capacity) {
		this.capacity = capacity;
		this.slots = new Piece[capacity];

		for (int index = 0; index < this.capacity; index++) {
			this.slots[index] = null;
		}
	}

	public final Piece itemAt(int offset) {
		return this.slots[wrap(this.head + offset)];
	}

	public final int wrap(int index) {
		return index % this.capacity;
	}

}
