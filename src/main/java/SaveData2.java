/**
 * Game options and instruction state. reset marks gameType, mode and startLevel as -1 (unset) and
 * turns the ghost on. Only four fields persist: save writes them in a fixed order, and load reads
 * them back in that same order.
 */
public final class SaveData2 {
	
	public byte gameType;
	public int mode;
	public int startLevel;
	public boolean showInstructions;
	public boolean instructionsSeen;
	
	public boolean instructionsShown;
	public boolean showGhost;
	public int lastMode;


	public SaveData2() {
		reset();
	}

	public final boolean isMarathon() {
		return this.gameType == 0;
	}

	public final void reset() {
		this.gameType = -1;
		this.mode = -1;
		this.startLevel = -1;
		this.showInstructions = false;
		this.instructionsSeen = false;
		this.instructionsShown = false;
		this.showGhost = true;
		this.lastMode = 0;
	}

	public final boolean wantsInstructions() {
		// Instructions are wanted when forced on or when they have never been seen.
		return this.showInstructions || !this.instructionsSeen;
	}

	public final void markInstructionsSeen() {
		this.instructionsSeen = true;
	}

	public final void setGameType(byte newState) {
		this.gameType = newState;
	}

	public final int getLimit() {
		// Type 1 has a limit of 40; types 0 and 2, and any other value, give 0.
		switch (this.gameType) {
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
		// When the event's flag is clear, nothing is read and the current values stay as they are;
		// save sets the flag after writing.
		if (event.flag) {
			this.showInstructions = event.readBool();
			this.instructionsSeen = event.readBool();
			this.showGhost = event.readBool();
			this.lastMode = event.readByte();
		}
	}

	public final void save(Event event) {
		event.writeBool(this.showInstructions);
		event.writeBool(this.instructionsSeen);
		event.writeBool(this.showGhost);
		// lastMode is truncated to a byte, so values outside −128..127 do not round-trip.
		event.writeByte((byte) this.lastMode);
		event.setFlag(true);
	}
}
