public final class TileCache {
    public ObjectHandle[] cells = null;
    public boolean        muted;
    // per cell: low 16 bits hold the lock count, bits 16-23 the stamp it was locked under
    public int[]          cellColors = null;
    public AssetArchive   resources;

    public TileCache() {
        resources = new AssetArchive((AppHost.newText()).concat(TextUtil2.toBuffer(
                "gamelib")));
        cells = new ObjectHandle[61];
        cellColors = new int[61];
    }

    public static StreamReader readCell(int resId) {
        ObjectHandle entry = acquireSlot(resId);
        StreamReader resource = entry.source;
        releaseSlot(entry);
        return resource;
    }

    public static ObjectHandle acquireSlot(int resId) {
        short locale = PrefsCodec.getLanguage();

        return AppContext.instance().getTileCache().loadCell(resId, locale, 0);
    }

    public static void releaseSlot(ObjectHandle entry) {
        AppContext.instance().getTileCache().disposeCell(entry);
    }

    public final void showTile(int resId) {
        int imeOption = 0;
        int dictionary = toKey(resId);
        int linkColor = this.cellColors[dictionary];
        short styles = PrefsCodec.getLanguage();

        if(isLocked(resId)) {
            int nativeStatus = BitOps.setField(BitOps.setField(0, styles, 16711680, 16),
                    0, -16777216, 24);

            // locked under another stamp: the old stamp's dependencies are released below
            if(nativeStatus != (linkColor & ~0xffff))
                imeOption = 1;
        }
        int[] states = new int[12];
        int depCount = fillDependencies(resId, states, styles);

        for(int i = 0; i < depCount; ++i)
            this.showTile(states[i]);
        if(imeOption != 0) {
            depCount = fillDependencies(resId, states,
                    (short) BitOps.getField(linkColor, 16711680, 16));
            for(int i = 0; i < depCount; ++i)
                this.hideTile(states[i]);
        }
        linkColor = BitOps.addToField(linkColor, 1, 65535, 0);
        linkColor = BitOps.setField(linkColor, styles,
                16711680, 16);
        linkColor = BitOps.setField(linkColor, 0, -16777216, 24);
        this.cellColors[dictionary] = linkColor;
    }

    public final void hideTile(int resId) {
        int dictionary = toKey(resId);
        int linkColor = this.cellColors[dictionary];
        short styles = (short) BitOps.getField(linkColor, 16711680, 16);

        linkColor = BitOps.addToField(linkColor, -1, 65535, 0);
        int lockCount = BitOps.getField(linkColor, 65535, 0);

        if(lockCount == 0) {
            int imeOption = toIndex(resId);
            ObjectHandle entry = this.cells[imeOption];
            boolean nativeStatus = entry != null
                                   && entry.hasSource();

            if(nativeStatus) {
                nativeStatus = entry.getCount() == 0;
                if(nativeStatus) {
                    entry.release();
                    this.cells[imeOption] = null;
                }
            }
        }
        int[] states = new int[12];
        int depCount = fillDependencies(resId, states, styles);

        for(int i = 0; i < depCount; ++i)
            this.hideTile(states[i]);
        this.cellColors[dictionary] = linkColor;
    }

    public static boolean isReady(ObjectHandle entry) {
        return entry != null && entry.isValid();
    }

    public final boolean setMuted(boolean muted) {
        boolean previous = this.muted;

        this.muted = muted;
        return previous;
    }

    public static boolean isFlagSet(int value) {
        return BitOps.isSet(value, Integer.MIN_VALUE);
    }

    public final void updateCells() {
        for(int i = 0; i < 61; ++i) {
            ObjectHandle ref = this.cells[i];

            if(ref != null
                    && ref.hasSource()
                    && ref.isValid()) {
                boolean recreate = ref.isFlagged();

                if(recreate) {
                    int state = ref.getColor();

                    recreate = state != PrefsCodec.getLanguage();
                }
                if(recreate) {
                    ref.release();
                }
            }
        }
    }

    // lists the cells the given cell depends on and returns their count
    private int fillDependencies(int resId, int[] resources, short locale) {
        int count = 0;

        switch(resId) {
            case -2145320901:
                count = 1;
                resources[0] = -2145451974;
                break;
            case -2145189828:
                count = 1;
                resources[0] = -2145451974;
                break;
            case 32769:
                resources[0] = 1114146;
                count = 2;
                resources[1] = -2145189828;
                break;
            case 65538:
                resources[0] = 1114146;
                count = 2;
                resources[1] = -2145189828;
                break;
            case 98307:
                resources[0] = 1114146;
                count = 2;
                resources[1] = -2145189828;
                break;
            case 131076:
                resources[0] = 1114146;
                count = 2;
                resources[1] = -2145189828;
                break;
            case 163845:
                resources[0] = 1114146;
                count = 2;
                resources[1] = -2145189828;
                break;
            case 196614:
                resources[0] = 1114146;
                count = 2;
                resources[1] = -2145189828;
                break;
            case 229383:
                resources[0] = 1114146;
                count = 2;
                resources[1] = -2145189828;
                break;
            case 262152:
                resources[0] = 1114146;
                count = 2;
                resources[1] = -2145189828;
                break;
            case 294921:
                resources[0] = 1114146;
                count = 1;
                break;
            case 327690:
                resources[0] = 1114146;
                count = 2;
                resources[1] = -2145189828;
                break;
            case 360459:
                resources[0] = 1114146;
                count = 1;
                break;
            case 393228:
                resources[0] = 1114146;
                count = 1;
                break;
            case 425997:
                resources[0] = 1114146;
                count = 2;
                resources[1] = -2145189828;
                break;
            case 458766:
                resources[0] = 1114146;
                count = 2;
                resources[1] = -2145189828;
                break;
            case 688149:
                resources[0] = 983070;
                count = 1;
                break;
            case 753687:
                resources[0] = 1015839;
                count = 1;
                break;
            case 819225:
                resources[0] = 983070;
                count = 1;
                break;
            case 851994:
                resources[0] = 1114146;
                count = 1;
                break;
            case 884763:
                resources[0] = 983070;
                count = 1;
                break;
            case 1114146:
                resources[0] = 1867833;
                count = 2;
                resources[1] = -2145451974;
                break;
            case 1146915:
                resources[0] = 1114146;
                count = 2;
                resources[1] = -2145320901;
                break;
            case 1179684:
                resources[0] = 1114146;
                count = 2;
                resources[1] = -2145320901;
                break;
            case 1212453:
                resources[0] = 1114146;
                count = 2;
                resources[1] = -2145320901;
                break;
            case 1245222:
                resources[0] = 1114146;
                count = 2;
                resources[1] = -2145320901;
                break;
            case 1277991:
                resources[0] = 1114146;
                resources[1] = -2145320901;
                resources[2] = 1376298;
                resources[3] = 1343529;
                resources[4] = 32769;
                resources[5] = 1638450;
                count = 6;
                break;
            case 1310760:
                resources[0] = -2145189828;
                resources[1] = 1114146;
                resources[2] = -2145320901;
                resources[3] = 1605681;
                resources[4] = 1638450;
                resources[5] = 1671219;
                count = 6;
                break;
            case 1343529:
                resources[0] = 1114146;
                count = 2;
                resources[1] = -2145320901;
                break;
            case 1376298:
                resources[0] = 1114146;
                count = 2;
                resources[1] = -2145320901;
                break;
            case 1409067:
                resources[0] = 1114146;
                count = 2;
                resources[1] = -2145189828;
                break;
            case 1441836:
                resources[0] = 1114146;
                count = 2;
                resources[1] = -2145320901;
                break;
            case 1474605:
                resources[0] = 1114146;
                count = 2;
                resources[1] = -2145320901;
                break;
            case 1507374:
                resources[0] = 1114146;
                resources[1] = -2145189828;
                resources[2] = 1081377;
                count = 3;
                break;
            case 1540143:
                resources[0] = 1114146;
                resources[1] = -2145320901;
                resources[2] = 1703988;
                resources[3] = 360459;
                resources[4] = 393228;
                resources[5] = 294921;
                resources[6] = 1802295;
                resources[7] = 1736757;
                resources[8] = 1769526;
                count = 9;
                break;
            case 1572912:
                resources[0] = 1114146;
                count = 2;
                resources[1] = -2145320901;
                break;
            case 1605681:
                resources[0] = 1114146;
                count = 2;
                resources[1] = -2145320901;
                break;
            case 1638450:
                resources[0] = 1114146;
                count = 2;
                resources[1] = -2145320901;
                break;
            case 1671219:
                resources[0] = 1114146;
                count = 2;
                resources[1] = -2145320901;
                break;
            case 1703988:
                resources[0] = 1114146;
                resources[1] = -2145320901;
                resources[2] = 491535;
                count = 3;
                break;
            case 1736757:
                resources[0] = 1114146;
                resources[1] = -2145320901;
                resources[2] = 491535;
                count = 3;
                break;
            case 1769526:
                resources[0] = 1114146;
                count = 2;
                resources[1] = -2145320901;
                break;
            case 1802295:
                resources[0] = 1114146;
                resources[1] = -2145320901;
                resources[2] = 491535;
                count = 3;
                break;
            case 1835064:
                resources[0] = 1114146;
                count = 2;
                resources[1] = -2145320901;
                break;
            case 1867833:
                count = 1;
                resources[0] = getDefaultColor();
                break;
            default:
                break;
        }

        return count;
    }

    public final void disposeCell(ObjectHandle entry) {
        short locale = entry.getColor();

        entry.decrement();
        boolean recreate = false;
        int refCount = entry.getCount();
        int resId = entry.type;

        if(refCount == 0
                && !isLocked(resId)) {
            entry.release();
            int imeOption = toIndex(resId);

            this.cells[imeOption] = null;
            entry = null;
        }
        if(refCount == 0 && isLocked(resId)) {
            boolean nativeStatus = entry.isFlagged();

            if(nativeStatus) {
                int state = locale;

                recreate = state != PrefsCodec.getLanguage();
            }
            if(recreate) {
                entry.release();
            }
        }
        int[] deps = new int[12];
        int depCount = fillDependencies(resId, deps, locale);

        for(int i = 0; i < depCount; ++i) {
            ObjectHandle dep = peekCell(deps[i]);

            releaseSlot(dep);
        }
    }

    private static int getDefaultColor() {
        return 557073;
    }

    public final ObjectHandle loadCell(int resId, short locale, int unloadStale) {
        int[] resources = new int[12];
        int depCount = fillDependencies(resId, resources, locale);
        ObjectHandle entry = this.peekCell(resId);
        boolean loaded = entry != null
                         && entry.hasSource();
        StreamReader resource;

        if(loaded) {
            resource = entry.source;
        } else {
            resource = this.resources.openEntry(this.computeSize(resId, locale));
            resource.setChildCount(depCount);
        }
        int stale = 0;

        for(int i = 0; i < depCount; ++i) {
            ObjectHandle dep = this.loadCell(resources[i], locale, unloadStale);

            if(!loaded) {
                resource.setChild(i, dep.source);
            }
            if(dep.isFlagged()) {
                ++stale;
            }
        }
        if(!resource.isDone() && !resource.isPending()) {
            boolean finalizeAfter = !this.muted;

            resource.finish(finalizeAfter);
        }
        if(!loaded) {
            entry = this.storeCell(resource, resId, locale, unloadStale);
        }
        entry.increment();
        if(stale > 0) {
            entry.setFlag();
        }
        return entry;
    }

    private int computeSize(int resId, short locale) {
        int size = BitOps.getField(resId, 1073709056, 15);
        int cfg = 0;

        if(isFlagSet(resId)) {
            cfg = AppContext.instance().getItemTable().indexOf(locale);
        }
        return size + cfg;
    }

    private ObjectHandle storeCell(StreamReader resource, int resId, short locale, int unloadStale) {
        int imeOption = toIndex(resId);
        ObjectHandle entry = this.cells[imeOption];

        if(entry == null) {
            entry = new ObjectHandle();
            this.cells[imeOption] = entry;
        }
        entry.bind(resource, resId, locale);
        return entry;
    }

    private ObjectHandle peekCell(int resId) {
        int imeOption = toIndex(resId);

        return this.cells[imeOption];
    }

    private boolean isLocked(int resId) {
        int lockCount = this.lockCount(resId);

        return lockCount > 0;
    }

    private int lockCount(int resId) {
        int dictionary = toKey(resId);
        int value = this.cellColors[dictionary];

        return BitOps.getField(value, 65535, 0);
    }

    private static int toIndex(int resId) {
        return BitOps.getField(resId, 32767, 0);
    }

    private static int toKey(int resId) {
        return BitOps.getField(resId, 32767, 0);
    }
}
