/**
 * Holds 13 slots, each a NodePool pairing a RangeList with an end tick kept in index. Slots are
 * filled from a StreamReader or set directly, then started by activate or deactivate, which both
 * reach configureSlot with direction 1 and 100 percent. configureSlot sets the rate from the
 * direction and a 16.16 fixed-point scale, starts at tick 0 going forward or at the end tick
 * otherwise, and begins the list. isLoaded, isRunning and isFinished combine ScreenActions
 * readiness with where the tick lies relative to 0 and the end tick. releaseSlot resets the list,
 * ends it and pushes a boundary tick through its subtree.
 */
public final class SlotManager
{
	/**
	 * Callers must pass a slot in 0 to 12, and most methods also require the slot to be filled, as
	 * hasSlot reports.
	 */
	public NodePool[] slots = new NodePool[13];

	public SlotManager()
	{
		for (int i = 0; i < this.slots.length; i++)
		{
			this.slots[i] = null;
		}
	}

	private void startSlot(byte slot, byte direction, int targetPercent)
	{
		configureSlot(slot, direction, false, targetPercent);
	}

	public final void releaseSlot(byte slot)
	{
		RangeList gd = this.slots[slot].data;
		gd.reset();
		ScreenActions.end(gd);
		refreshSlot(slot);
	}

	public final void restartSlot(byte slot)
	{
		NodePool s = this.slots[slot];
		RangeList gd = s.data;
		// A non-negative rate jumps the tick to the end tick, and a negative rate jumps it to 0;
		// releaseSlot then resets and refreshes the slot.
		if (FixedMath.isNonNegative(gd.getRate()))
		{
			gd.tick = s.index;
			gd.onEvent(s.index, 0);
		}
		else
		{
			gd.tick = 0;
			gd.onEvent(0, 0);
		}
		releaseSlot(slot);
	}

	public final boolean hasSlot(byte slot)
	{
		if (this.slots[slot] != null)
			return true;
		return false;
	}

	public final boolean isFinished(byte slot) 
	{
		boolean result = false;
		if (isLoaded(slot))
		{
			NodePool s = this.slots[slot];
			RangeList gd = s.data;
			int tick = gd.tick;
			// Finished means ready with the tick at or before 0 or at or past the end tick;
			// isRunning covers the ticks strictly between those bounds.
			if (ScreenActions.isReady(gd) && (tick <= 0 || tick >= s.index))
				result = true;
		}
		return result;
	}

	public final boolean isLoaded(byte slot)
	{
		boolean result = false;
		if (this.slots[slot] == null)
			return false;
		if (ScreenActions.isReady(this.slots[slot].data))
			result = true;
		return result;
	}

	public final boolean isRunning(byte slot)
	{
		boolean result = false;
		if (this.slots[slot] == null)
			return false;
		NodePool s = this.slots[slot];
		RangeList gd = s.data;
		int tick = gd.tick;
		if (ScreenActions.isReady(gd) && tick > 0 && tick < s.index)
			result = true;
		return result;
	}

	private void refreshSlot(byte slot) 
	{
		NodePool s = this.slots[slot];
		RangeList gd = s.data;
		int ev;
		// A non-negative rate pushes tick 0 through the subtree, and a negative rate pushes the
		// end tick.
		if (FixedMath.isNonNegative(gd.getRate()))
		{
			ev = 0;
		}
		else
		{
			ev = s.index;
		}
		applyTreeValue(gd, ev);
	}

	private void configureSlot(byte slot, byte direction, boolean enableLoop, int targetPercent)
	{
		NodePool s = this.slots[slot];
		RangeList gd = s.data;
		// Direction 1 starts at tick 0; any other direction starts at the end tick.
		int tick = direction == 1 ? 0 : s.index;
		// A target of 100 keeps the scale at 1.0, which is 1 << 16 = 65536; other percentages
		// derive it from 100 and targetPercent, both shifted into 16.16 form.
		int scale = FixedMath.checkFixed(FixedMath.powerOfTwo(16));
		if (targetPercent != 100)
		{
			scale = FixedMath.invScale(FixedMath.checkFixed(FixedMath.shiftLeft(100, 16)), 16,
					FixedMath.checkFixed(FixedMath.shiftLeft(targetPercent, 16)));
		}
		gd.setRate(FixedMath.fixedMultiply(direction, scale));
		gd.tick = tick;
		ScreenActions.begin(gd);
		gd.start();
		gd.onEvent(tick, 1);
	}

	private NodePool createSlotEntry(StreamReader reader)
	{
		RangeList gd = ResourceAccess.getRangeList(reader, -1);
		// Each entry reads a RangeList and then an int from the reader, in that order.
		int index = reader.getInt(-1);
		NodePool s = new NodePool();
		s.data = gd;
		s.index = index;
		return s;
	}

	private void removeSlot(byte slot)
	{
		if (this.slots[slot] != null)
		{
			// The slot is released before its reference is dropped, so its list is reset and ended
			// first.
			releaseSlot(slot);
			this.slots[slot] = null;
		}
	}

	private void applyTreeRecursive(Subscriber node, int depth, int reason, byte direction)
	{
		// The recursion stops at null or at any node that is not a RangeList.
		if (node == null || !(node instanceof RangeList))
			return;
		RangeList gd = (RangeList) node;
		if (direction != 0)
		{
			gd.setRate(FixedMath.checkFixed(FixedMath.shiftLeft(direction, 16)));
		}
		gd.tick = depth;
		gd.onEvent(depth, reason);
		// Children get the same tick; the parent's direction is passed as their reason with
		// direction 0, so only the top node can have its rate changed.
		for (int i = 0; i < gd.size(); i++)
			applyTreeWithMode(gd.get(i), depth, direction);
	}

	/**
	 * Starts the slot forward at full speed through deactivateSlot and configureSlot.
	 */
	public final void activate(byte slot)
	{
		activateWith(slot, (byte) 1);
	}

	private void activateWith(byte slot, byte direction)
	{
		deactivateSlot(slot, direction, 100);
	}

	public final void deactivate(byte slot)
	{
		deactivateWith(slot, (byte) 1);
	}

	private void deactivateWith(byte slot, byte direction)
	{
		startSlot(slot, direction, 100);
	}

	private void applyTreeValue(Subscriber node, int depth)
	{
		applyTreeWithMode(node, depth, 0);
	}

	private void applyTreeWithMode(Subscriber node, int depth, int mode)
	{
		applyTreeRecursive(node, depth, mode, (byte) 0);
	}

	public final void loadRange(StreamReader reader, byte start, int count, int skip)
	{
		// Reading starts at position skip and fills slots start to start + count - 1 from
		// consecutive entries.
		reader.index = skip;
		for (int i = start; i < start + count; i++)
			this.slots[i] = createSlotEntry(reader);
	}

	public final void loadSlot(StreamReader reader, byte slot, int index)
	{
		reader.index = index;
		this.slots[slot] = createSlotEntry(reader);
	}

	public final void setSlot(byte slot, RangeList gd, int index)
	{
		NodePool s = new NodePool();
		s.data = gd;
		s.index = index;
		this.slots[slot] = s;
	}

	public final void clearRange(byte start, int count)
	{
		// Empty slots in the range are skipped, and filled ones are released and cleared.
		for (int i = start; i < start + count; i++)
			if (this.slots[i] != null)
				removeSlot((byte) i);
	}

	public final void clearSlot(byte slot)
	{
		removeSlot(slot);
	}

	private void deactivateSlot(byte slot, byte direction, int targetPercent)
	{
		configureSlot(slot, direction, true, targetPercent);
	}
}
