/**
 * Manages up to 10 RangeList timelines, each registered in the slot manager under a channel
 * number. channelIds maps channels 0 to 12 to an index in channels, or to -1 when unused. play
 * creates a timeline, the bind methods attach TileLayer animations from a piece selector to it
 * with a start and a length, and stop or release take timelines down. A fixed pool of 40
 * TileLayers is detached in bulk by stopAll. Slot 11 is handled separately by load, isMuted and
 * release.
 */
public final class SoundBank {
    public int[] channelIds = null;
    public RangeList[] channels = null;
    public int count;
    public int capacity;
    public TileLayer[] players = null;

    public SoundBank() {
        this.capacity = 10 + 30;
        this.channels = new RangeList[10];
        this.channelIds = new int[13];
        for (int i = 0; i < 13; i++) {
            this.channelIds[i] = -1;
        }
        this.players = new TileLayer[this.capacity];
        for (int i2 = 0; i2 < this.capacity; i2++) {
            this.players[i2] = new TileLayer();
        }
    }

    public final void bindFirst(byte channel, PieceSelector selector, short[] tileSrc, int tileOff, int tileOff2) {
        TileLayer anim = selector.bottomIcon;
        // The bottom icon uses tile offset 7; the top icon in bindSecond uses offset 102.
        bindChannelDefault(anim, selector, tileSrc, 7);
        // The channel must first be started with play, or its channelIds entry is -1.
        applyToChannel(anim, channel, tileOff, tileOff2);
    }

    private void bindSecond(byte channel, PieceSelector selector, short[] animData, int animId, int dx) {
        TileLayer anim = selector.topIcon;
        bindChannelDefault(anim, selector, animData, 102);
        applyToChannel(anim, channel, animId, dx);
    }

    private static void bindChannel(TileLayer layer, Subscriber owner, short[] tileSrc, int tileOff, boolean skipEnd) {
        layer.attach(owner, tileOff);
        layer.tileIndices = tileSrc;
        layer.setPhase(skipEnd);
    }

    private void bindChannelDefault(TileLayer layer, Subscriber owner, short[] tileSrc, int tileOff) {
        bindChannel(layer, owner, tileSrc, tileOff, true);
    }

    /**
     * True while slot 11 of the slot manager is running.
     */
    public static boolean isMuted() {
        return AppContext.instance().getSlotManager().isRunning((byte) 11);
    }

    public final void load(StreamReader resource) {
        SlotManager state = AppContext.instance().getSlotManager();
        if (!state.hasSlot((byte) 11)) {
            // Loads slot 11 only while it is absent.
            state.loadSlot(resource, (byte) 11, 7);
        }
    }

    public final void release() {
        stopAll();
        for (int i = 0; i < 10; i++) {
            if (this.channels[i] != null) {
                clearRanges(this.channels[i]);
                this.channels[i] = null;
            }
        }
        // After release the arrays are gone, so no other method can be used on this bank.
        this.players = null;
        this.channels = null;
        this.channelIds = null;
        AppContext.instance().getSlotManager().clearSlot((byte) 11);
    }

    public final void play(byte channel, int delta, int animId) {
        // Ignores the request when all 10 timelines are in use.
        if (this.count == 10) {
            return;
        }
        int channelId = allocateIndex();
        // The timeline gets animId slots, and delta is handed to the slot manager along with it.
        this.channels[channelId] = new RangeList(animId);
        AppContext.instance().getSlotManager().setSlot(channel, this.channels[channelId], delta);
        this.channelIds[channel] = channelId;
    }

    public final void stop(byte channel) {
        int channelId = this.channelIds[channel];
        // An unused channel is a no-op; count falls only when a timeline is actually removed.
        if (channelId < 0) {
            return;
        }
        if (this.channels[channelId] != null) {
            clearRanges(this.channels[channelId]);
            AppContext.instance().getSlotManager().clearSlot(channel);
            this.channels[channelId] = null;
            this.channelIds[channel] = -1;
            this.count--;
        }
    }

    public final void fadeOut(byte channel) {
        if (isDisabled()) {
            stopGroup(channel);
        }
        // Empties every slot of the channel's timeline but leaves it registered.
        clearRanges(getChannel(channel));
    }

    public final void updateChannels(Piece piece, SlotBank level) {
        StreamReader res = TileCache.readCell(1507374);
        Unit node = piece.getHead();
        // Expects the piece's list to hold at least 4 units. Bodies 9 to 12 follow the visible
        // units' sprites into slot 2 of the level and are detached otherwise.
        for (int i = 0; i < 4; i++) {
            Body s = node.sprite;
            Body anim = ResourceAccess.getBody(res, 9 + i);
            if (s.visible) {
                anim.setPosition((short) (s.x + 0), (short) (s.y + 0));
                level.assignSlot(anim, (byte) 2);
            } else {
                anim.setParent((DisplayGroup) null);
            }
            node = node.next;
        }
    }

    public final void clearChannels() {
        StreamReader res = TileCache.readCell(1507374);
        for (int i = 0; i < 4; i++) {
            ResourceAccess.getBody(res, 9 + i).setParent((DisplayGroup) null);
        }
    }

    public final void playLevel(Unit unit, int level) {
        short[] frames = ResourceAccess.getShortArrayAt(819225, 32 + (unit.getBodyCode() - 7));
        // The start frame falls by 40 per level; for example, level 38 gives 333 + 2 * 40 = 413,
        // with a length of 1 on channel 10.
        int i = 333 + ((40 - level) * 40);
        bindSecond((byte) 10, unit.body, frames, i, 1);
    }

    private void stopAll() {
        resetChannels();
        // Clears the timelines at indices below count before count is reset.
        for (int i = 0; i < this.count; i++) {
            if (this.channels[i] != null) {
                clearRanges(this.channels[i]);
            }
        }
        this.count = 0;
    }

    private RangeList getChannel(byte channel) {
        return this.channels[this.channelIds[channel]];
    }

    private void applyToChannel(TileLayer layer, byte channel, int animId, int delta) {
        this.channels[this.channelIds[channel]].addRange(layer, animId, delta);
    }

    private void resetChannels() {
        for (int i = 0; i < this.capacity; i++) {
            TileLayer anim = this.players[i];
            anim.attach(null, 0);
            anim.tileIndices = null;
        }
    }

    private static boolean isDisabled() {
        return false;
    }

    private void stopGroup(byte channel) {
        GroupData streams = getChannel(channel);
        int s = streams.size();
        for (int i = 0; i < s; i++) {
            TileLayer anim = (TileLayer) streams.get(i);
            if (anim == null) {
                // Stops at the first empty slot.
                return;
            }
            anim.setPhase(true);
            anim.attach(null, 0);
            anim.tileIndices = null;
        }
    }

    private int allocateIndex() {
        int channelId = 0;
        // Takes the first free index and counts it as used.
        while (channelId < 10 && this.channels[channelId] != null) {
            channelId++;
        }
        this.count++;
        return channelId;
    }

    private void clearRanges(RangeList css) {
        int s = css.size();
        for (int i = 0; i < s; i++) {
            // Goes through RangeList.remove, which nulls the slot without compacting, so the
            // indices stay valid during the loop.
            css.remove(css.get(i));
        }
    }
}
