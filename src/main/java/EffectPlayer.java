/**
 * Shows up to five effect panels for a game field. playEvents reads the field after a move and
 * queues effect keys 12 to 16, and queueEffect picks a slot and appends the key. flush then
 * positions and refreshes the current slot once per batch.
 */
public final class EffectPlayer {

	public EffectPlayer(SlotBank owner) {
		this.owner = owner;
		current = -1;
		slots = new MenuPanel[5];
		for (int i = 0; i < slots.length; i++)
			slots[i] = null;
	}

	public final void playEvents(GameField field) {
		BonusCounter renderer = field.scoreCounter;
		int combo = field.linesCleared;
		if (combo > 0 && field.clearsLines()) {
			PlayerStats stats = field.stats;
			byte gamemode = AppContext.instance().getSettings().gameType;
			if (field.board.isEmpty())
				queueEffect(12, renderer);
			if (gamemode == 1) {
				int lockTimer = field.linesToGo;
				// Fires only on the clear that crosses 20: linesToGo 19 with combo 2 reaches 21.
				if (lockTimer <= 20 && lockTimer + combo > 20)
					queueEffect(15, renderer);
			}
			int level = stats.getStat((byte) 0);
			if (level != 0 && combo > level % 15) {
				int rate = stats.computeRateFor(field.progress);
				// Rates from 2500 to 4000 queue nothing.
				if (rate < 2500)
					queueEffect(13, renderer);
				else if (rate > 4000)
					queueEffect(14, renderer);
			}
		}
		if (renderer.checkThreshold())
			queueEffect(16, renderer);
	}

	public final void queueEffect(int key, BonusCounter renderer) {
		if (current != -1)
			current = findFreeSlot();
		// all slots busy: wrap around to the first one
		if (current == -1 || current == 5
				|| slots[current] != null && slots[current].isInProgress()) {
			current = findFreeSlot();
			if (current == 5)
				current = 0;
		}
		if (slots[current] == null)
			slots[current] = new MenuPanel(owner);
		slots[current].appendText(key, renderer);
		dirty = true;
	}

	public final void flush() {
		if (dirty) {
			commitSlot();
			slots[current].refresh();
			dirty = false;
		}
	}

	public final void release() {
		for (int i = 0; i < 5; i++)
			if (slots[i] != null) {
				slots[i].dispose();
				slots[i] = null;
			}

		slots = null;
	}

	private int findFreeSlot() {
		// Returns the first slot that is empty or idle, or 5 when all are busy, which queueEffect
		// maps to slot 0.
		int i = 0;
		while (i < 5 && slots[i] != null
				&& slots[i].isInProgress())
			i++;
		return i;
	}

	private void commitSlot() {
		// Slots stack 45 apart from y 48, so slot 4 sits at 228.
		slots[current].setPosition((short) 3,
				(short) (48 + current * 45));
	}

	public int current;
	public boolean dirty;
	public MenuPanel slots[] = null;
	public SlotBank owner;
}
