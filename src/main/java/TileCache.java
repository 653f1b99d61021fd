/**
 * Reference-counted cache of resource cells opened from the "gamelib" AssetArchive. Each cell
 * lives in one of 61 ObjectHandle slots chosen by the low 15 bits of its id. loadCell recursively
 * loads every dependency that fillDependencies lists, attaches their streams as children of a
 * freshly opened cell, and adds one reference. disposeCell removes that reference and one from
 * each dependency. lockCell and unlockCell keep a separate count in cellLocks so a cell outlives a
 * zero reference count. updateCells releases loaded per-language cells after the language changes.
 * The static helpers reach the shared instance through AppContext.
 */
public final class TileCache {
    /**
     * A slot stays null until storeCell fills it. disposeCell or unlockCell clears it again when
     * neither references nor locks remain.
     */
    public ObjectHandle[] cells = null;
    /**
     * When false, startLoad is asked to queue the load instead of loading at once.
     */
    public boolean        loadAtOnce;
    // per cell: low 16 bits hold the lock count, bits 16-23 the language it was locked under
    public int[]          cellLocks = null;
    public AssetArchive   resources;

    public TileCache() {
        // The archive name is AppHost.newText() with "gamelib" appended. Both arrays have 61
        // slots, so toIndex results must stay below 61.
        resources = new AssetArchive((AppHost.newText()).concat(TextUtil2.toBuffer(
                "gamelib")));
        cells = new ObjectHandle[61];
        cellLocks = new int[61];
    }

    public static StreamReader readCell(int resId) {
        // The cell is acquired and given back before its stream is returned. If nothing else
        // references or locks it, disposeCell releases and clears its handle during this call.
        ObjectHandle entry = acquireSlot(resId);
        StreamReader resource = entry.source;
        releaseSlot(entry);
        return resource;
    }

    public static ObjectHandle acquireSlot(int resId) {
        short locale = PrefsCodec.getLanguage();

        // Loads under the current language with unloadStale 0 and adds one reference, which a
        // later releaseSlot must give back.
        return AppContext.instance().getTileCache().loadCell(resId, locale, 0);
    }

    public static void releaseSlot(ObjectHandle entry) {
        AppContext.instance().getTileCache().disposeCell(entry);
    }

    public final void lockCell(int resId) {
        int relock = 0;
        int key = toKey(resId);
        int lock = this.cellLocks[key];
        short locale = PrefsCodec.getLanguage();

        if(isLocked(resId)) {
            // The stamp holds the current language in bits 16-23 with the top byte clear, so it
            // matches the lock word minus its count bits. A difference means the cell was locked
            // under another language.
            int stamp = BitOps.setField(BitOps.setField(0, locale, 16711680, 16),
                    0, -16777216, 24);

            // locked under another language: that language's dependencies are released below
            if(stamp != (lock & ~0xffff))
                relock = 1;
        }
        // Dependencies for the current language are locked before the old language's are unlocked.
        // A dependency shared by both languages therefore never falls to zero locks in between.
        int[] deps = new int[12];
        int depCount = fillDependencies(resId, deps, locale);

        for(int i = 0; i < depCount; ++i)
            this.lockCell(deps[i]);
        if(relock != 0) {
            // The old list is found by reading the language back out of the stored lock word.
            depCount = fillDependencies(resId, deps,
                    (short) BitOps.getField(lock, 16711680, 16));
            for(int i = 0; i < depCount; ++i)
                this.unlockCell(deps[i]);
        }
        // Example: a word with count 1 and language 2, locked under language 3, first locks
        // language 3's dependencies and unlocks language 2's, then becomes count 2, language 3.
        lock = BitOps.addToField(lock, 1, 65535, 0);
        lock = BitOps.setField(lock, locale,
                16711680, 16);
        lock = BitOps.setField(lock, 0, -16777216, 24);
        this.cellLocks[key] = lock;
    }

    public final void unlockCell(int resId) {
        int key = toKey(resId);
        int lock = this.cellLocks[key];
        // The language stored at lock time picks the dependency list, so exactly the cells
        // lockCell locked are unlocked.
        short locale = (short) BitOps.getField(lock, 16711680, 16);

        lock = BitOps.addToField(lock, -1, 65535, 0);
        int lockCount = BitOps.getField(lock, 65535, 0);

        // At zero locks, a handle that has a source but still has references stays in its slot;
        // disposeCell frees it when its reference count reaches zero.
        if(lockCount == 0) {
            int index = toIndex(resId);
            ObjectHandle entry = this.cells[index];
            boolean unused = entry != null
                                   && entry.hasSource();

            if(unused) {
                unused = entry.getCount() == 0;
                if(unused) {
                    entry.release();
                    this.cells[index] = null;
                }
            }
        }
        int[] deps = new int[12];
        int depCount = fillDependencies(resId, deps, locale);

        for(int i = 0; i < depCount; ++i)
            this.unlockCell(deps[i]);
        // The decremented word is stored only after the dependencies have been unlocked.
        this.cellLocks[key] = lock;
    }

    public static boolean isReady(ObjectHandle entry) {
        return entry != null && entry.isValid();
    }

    public final boolean setLoadAtOnce(boolean atOnce) {
        boolean previous = this.loadAtOnce;

        this.loadAtOnce = atOnce;
        return previous;
    }

    public static boolean isPerLanguage(int value) {
        // The mask is bit 31, so every negative id, such as -2145189828, counts as per-language.
        return BitOps.isSet(value, Integer.MIN_VALUE);
    }

    public final void updateCells() {
        for(int i = 0; i < 61; ++i) {
            ObjectHandle ref = this.cells[i];

            // Only handles that are loaded and valid are checked, and of those only per-language
            // ones whose stored locale differs from the current language get released. The slot
            // itself is not cleared here.
            if(ref != null
                    && ref.hasSource()
                    && ref.isValid()) {
                boolean recreate = ref.isPerLanguage();

                if(recreate) {
                    int state = ref.getLocale();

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
        // Ids not listed fall to default and have no dependencies. The longest list, for 1540143,
        // has 9 entries, within the 12-element buffers every caller passes.
        int count = 0;

        switch(resId) {
            // Example chain: 65538 needs 1114146 and -2145189828; 1114146 needs 1867833 and
            // -2145451974; 1867833 needs 557073. So loading 65538 pulls in all of these, and
            // -2145451974 is reached on two paths and gains two references.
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
                // 32769 has its own dependencies, so this list expands further when loaded
                // recursively.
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
                // The one dependency that comes from a helper rather than a literal; 557073 itself
                // has no dependencies.
                resources[0] = fontCellDependency();
                break;
            default:
                break;
        }

        return count;
    }

    public final void disposeCell(ObjectHandle entry) {
        // Locale and id are read before entry may be nulled below, because the dependency release
        // at the end still needs them.
        short locale = entry.getLocale();

        entry.decrement();
        boolean recreate = false;
        int refCount = entry.getCount();
        int resId = entry.resId;

        // Unlocked cells are freed and their slot cleared at zero references. Locked cells stay in
        // their slot.
        if(refCount == 0
                && !isLocked(resId)) {
            entry.release();
            int index = toIndex(resId);

            this.cells[index] = null;
            entry = null;
        }
        // This branch runs only for locked cells, so entry was not nulled above.
        if(refCount == 0 && isLocked(resId)) {
            boolean perLanguage = entry.isPerLanguage();

            if(perLanguage) {
                int state = locale;

                // Uses the locale captured before the decrement. A locked per-language cell loaded
                // under another language is released but keeps its slot.
                recreate = state != PrefsCodec.getLanguage();
            }
            if(recreate) {
                entry.release();
            }
        }
        int[] deps = new int[12];
        int depCount = fillDependencies(resId, deps, locale);

        for(int i = 0; i < depCount; ++i) {
            // peekCell takes no new reference. Each dependency gets one releaseSlot, matching the
            // single reference loadCell added to it, and releaseSlot goes through the shared
            // AppContext instance.
            ObjectHandle dep = peekCell(deps[i]);

            releaseSlot(dep);
        }
    }

    private static int fontCellDependency() {
        return 557073;
    }

    public final ObjectHandle loadCell(int resId, short locale, int unloadStale) {
        int[] resources = new int[12];
        // The dependency list is taken before lookup because a freshly opened stream needs its
        // child count up front.
        int depCount = fillDependencies(resId, resources, locale);
        ObjectHandle entry = this.peekCell(resId);
        boolean loaded = entry != null
                         && entry.hasSource();
        StreamReader resource;

        if(loaded) {
            resource = entry.source;
        } else {
            // This reads the archive field; the local array here, also named resources, holds the
            // dependency ids.
            resource = this.resources.openEntry(this.entryIndex(resId, locale));
            resource.setChildCount(depCount);
        }
        int stale = 0;

        // Dependencies load under the same locale. They are attached as child i only for a freshly
        // opened cell, since a cell already loaded keeps the children it has.
        for(int i = 0; i < depCount; ++i) {
            ObjectHandle dep = this.loadCell(resources[i], locale, unloadStale);

            if(!loaded) {
                resource.setChild(i, dep.source);
            }
            // One per-language dependency is enough to mark this cell per-language, so updateCells
            // also releases cells that only inherit language-specific content.
            if(dep.isPerLanguage()) {
                ++stale;
            }
        }
        // Loading starts only if the stream is neither done nor pending. This check also runs when
        // the cell was already loaded.
        if(!resource.isDone() && !resource.isPending()) {
            boolean queued = !this.loadAtOnce;

            resource.startLoad(queued);
        }
        if(!loaded) {
            entry = this.storeCell(resource, resId, locale, unloadStale);
        }
        // Every call adds exactly one reference, which one disposeCell call takes back.
        entry.increment();
        if(stale > 0) {
            entry.setPerLanguage();
        }
        return entry;
    }

    private int entryIndex(int resId, short locale) {
        // Bits 15-29 give the base entry. Per-language ids add the locale's position in the item
        // table. Example: 65538 has base 2 and bit 31 clear, so it opens entry 2 in any language.
        int entry = BitOps.getField(resId, 1073709056, 15);
        int languageOffset = 0;

        if(isPerLanguage(resId)) {
            languageOffset = AppContext.instance().getItemTable().indexOf(locale);
        }
        return entry + languageOffset;
    }

    private ObjectHandle storeCell(StreamReader resource, int resId, short locale, int unloadStale) {
        int index = toIndex(resId);
        ObjectHandle entry = this.cells[index];

        if(entry == null) {
            // An existing handle object is reused, and bind overwrites its stream, id and locale.
            entry = new ObjectHandle();
            this.cells[index] = entry;
        }
        entry.bind(resource, resId, locale);
        return entry;
    }

    private ObjectHandle peekCell(int resId) {
        int index = toIndex(resId);

        return this.cells[index];
    }

    private boolean isLocked(int resId) {
        int lockCount = this.lockCount(resId);

        return lockCount > 0;
    }

    private int lockCount(int resId) {
        int key = toKey(resId);
        int value = this.cellLocks[key];

        // The lock count is the low 16 bits of the word; the language bits are ignored here.
        return BitOps.getField(value, 65535, 0);
    }

    private static int toIndex(int resId) {
        // toIndex and toKey both keep the low 15 bits, so a cell's handle slot and lock word share
        // one index. Ids with equal low bits share both.
        return BitOps.getField(resId, 32767, 0);
    }

    private static int toKey(int resId) {
        return BitOps.getField(resId, 32767, 0);
    }
}
