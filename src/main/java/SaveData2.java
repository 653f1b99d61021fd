public final class SaveData2 {
	
	public byte state;
	public int index;
	public int slot;
	public boolean active;
	public boolean finished;
	
	public boolean dirty;
	public boolean visible;
	public int score;


	public SaveData2() {
		reset();
	}

	public final boolean isIdle() {
		return this.state == 0;
	}

	public final void reset() {
		this.state = -1;
		this.index = -1;
		this.slot = -1;
		this.active = false;
		this.finished = false;
		this.dirty = false;
		this.visible = true;
		this.score = 0;
	}

	public final boolean canProceed() {
		return this.active || !this.finished;
	}

	public final void markDone() {
		this.finished = true;
	}

	public final void setState(byte newState) {
		this.state = newState;
	}

	public final int getLimit() {
		switch (this.state) {
			case 0 :
				return 0;
			case 1 :
				return 40;
			case 2 :
				return 0;
		}

		return 0;
	}

	public final void load(Event event) {
		if (event.flag) {
			this.active = event.readBool();
			this.finished = event.readBool();
			this.visible = event.readBool();
			this.score = event.readByte();
		}
	}

	public final void save(Event event) {
		event.writeBool(this.active);
		event.writeBool(this.finished);
		event.writeBool(this.visible);
		event.writeByte((byte) this.score);
		event.setFlag(true);
	}
}
