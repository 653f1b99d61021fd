import java.io.IOException;
import java.io.InputStream;

/**
 * Support class used to load & store chunked text: a header with the language,
 * chunk and group tables, plus string chunks that are loaded on demand.
 */
public final class ChunkedTextLoader {
    
    // encoding for raw chars
    private static final byte TEXT_ENCODING_RAW = 0;
    // encoding for UTF8
    private static final byte TEXT_ENCODING_UTF8 = 1;

    // flag for chunks shared by all languages, these are read from the first language's resource
    private static final byte CHUNK_FLAG_SHARED = 1 << 6;
    // chunk config indicates that one single file will be used
    private static final byte CHUNK_CONFIG_CONCAT = 0;
    // chunk config indicates separate chunk files will be used
    private static final byte CHUNK_CONFIG_SEPARATE = 1;

    // special chunkID that identifies the header
    private static final byte CHUNK_ID_HEADER = 0;
    // the only text header format this loader can read
    private static final byte FILE_FORMAT = 1;
    // length in bytes of a language iso code in the header
    private static final int ISO_LANG_CODE_LENGTH = 5;

    // log levels
    private static final int LOG_LEVEL_INFO = 1;
    private static final int LOG_LEVEL_WARN = 3;
    private static final int LOG_LEVEL_ERR = 4;

    // maps a chunkID to a groupID
    private static byte[] _chunkGroup = null;
    // pool of strings
    private static byte[][] _chunkStringData = null;
    // offsets into string data
    private static short[][] _chunkStringOffsets = null;
    // langs X chunks
    private static short[][] _chunkSizes = null;

    // per chunk
    private static short[] _numStringsPerChunk = null;
    // per chunk (2bits)
    private static byte[] _chunkFlags = null;
    // per group
    private static short[] _groupMaxSize = null;
    // per group
    private static short[] _groupMaxNumOffsets = null;
    // to track what chunks are loaded using a 1:1 relation from _groups to chunks
    private static byte[] _groupMap = null;
    // small utility array (useful to save allocs)
    private static byte[] _scratchBytes = new byte[2];
    
    // bit mask of the encodings present in the text
    private static int _textEncodings = 0;
    // per lang
    private static byte[] _languageEncodings = null;
    // per lang
    private static byte[] _languageFontDifferentiators = null;
    // so users know what languages are supported
    public static String[] languageISOCodes = null;

    // chunk loading mode
    private static byte _chunkConfig = 0;
    // index of the selected language
    private static byte _langIndex = 0;

    // utility variables
    private static short[] _charMap = null;
    private static StringBuffer _logBuffer = null;

    // debug utilities
    public static boolean debugEnabled = false;
    private static String _logPrefix = null;
    /**
     * True only while setCurrentLanguage reloads chunks; it makes loadStringsChunk reread chunks
     * it would otherwise report as already loaded.
     */
    private static boolean _reloadingChunks = false;
    
    static {
        _logPrefix = "SDKUtils.";
    }

    /***************************************************************************
     *               PRIVATE METHODS                                           *
     **************************************************************************/

    private static boolean isChunkLoaded(int chunkID) {
        // Several chunks may share one group's storage, so a chunk counts as loaded only when its
        // group holds data and the group map names this very chunk.
        byte groupID = _chunkGroup[chunkID];
        if (_chunkStringData[groupID] != null && _groupMap[groupID] == chunkID) {
            return true;
        }
        return false;
    }

    /***************************************************************************
     *               PUBLIC CHUNK LOADING INTERFACE                            *
     **************************************************************************/

    public static int loadStringsChunk(int chunkID) {
        // Loads a chunk's offsets and string data into its group's storage, replacing whichever
        // chunk of that group was there, and returns the chunk's string count. These checks only
        // log; they never stop the load.
        if (debugEnabled) {
            if (_langIndex == -1)
                log(_logPrefix + "loadStringsChunk.language must be selected first!", LOG_LEVEL_ERR);
            if (chunkID < 1 || chunkID >= _chunkGroup.length)
                log(_logPrefix + "loadStringsChunk.chunkID '" + chunkID
                        + "' is out of bounds, valid range is [1," + _chunkGroup.length + "] inclusive", LOG_LEVEL_ERR);
        }

        // A second load of the same chunk reads nothing, except during a language switch, when the
        // group must be refilled from the new language's resource.
        if (isChunkLoaded(chunkID) && !_reloadingChunks) {
            if (debugEnabled)
                log(_logPrefix + "loadStringsChunk.chunkID: " + chunkID + " already loaded, it won't be loaded again",
                        LOG_LEVEL_WARN);
            return _numStringsPerChunk[chunkID];
        }

        InputStream is = null;
        try {
            // shared chunks are read from the first language's resource
            byte resIndex = (_chunkFlags[chunkID] & CHUNK_FLAG_SHARED) == CHUNK_FLAG_SHARED ? 0 : _langIndex;

            // open a resource stream (sequentially more expensive, keep in mind when optimising)
            if (_chunkConfig == CHUNK_CONFIG_CONCAT) {
                if (debugEnabled)
                    log(_logPrefix + "loadStringsChunk.chunkID: " + chunkID
                            + " is being loaded using CHUNK_CONFIG_CONCAT for resIndex: " + resIndex, LOG_LEVEL_INFO);
                is = ResourceReader2.openResource("/t_" + languageISOCodes[resIndex]);
                // Each stored chunk is its offsets, two bytes for each string plus one, followed
                // by its data bytes. Since + binds tighter than <<, the shift reads (n + 1) << 1:
                // 3 strings with 40 data bytes take 8 + 40 = 48 bytes.
                for (int i = 1; i < chunkID; i++) {
                    // skip the preceding chunks stored in this file: the non-shared ones, or all of them in the first language's file
                    if ((_chunkFlags[i] & CHUNK_FLAG_SHARED) == 0 || resIndex == 0)
                        skipBytes(is, (_numStringsPerChunk[i] + 1 << 1) + (_chunkSizes[resIndex][i] & 0xffff));
                }
            } else if (_chunkConfig == CHUNK_CONFIG_SEPARATE) {
                if (debugEnabled)
                    log(_logPrefix + "loadStringsChunk.chunkID: " + chunkID
                            + " is being loaded using CHUNK_CONFIG_SEPARATE for resIndex: " + resIndex, LOG_LEVEL_INFO);
                is = ResourceReader2.openResource("/t_" + languageISOCodes[resIndex] + chunkID);
            } else if (debugEnabled) {
                log(_logPrefix + "loadStringsChunk.illegal value of chunk config: " + _chunkConfig, LOG_LEVEL_ERR);
            }

            byte groupID = _chunkGroup[chunkID];

            // lets save memory when we can
            if (_chunkStringOffsets[groupID] == null) {
                // Sized for the largest chunk of the group, so any chunk of this group can later
                // reuse the array without reallocating.
                _chunkStringOffsets[groupID] = new short[_groupMaxNumOffsets[groupID]];
                if (debugEnabled)
                    log(_logPrefix + "loadStringsChunk.allocating _chunkStringOffsets[" + groupID + "] to be of size: " + _groupMaxNumOffsets[groupID],
                            LOG_LEVEL_INFO);
            }
            // don't forget to add 1 to load the extra offset that is required to spot the last string in the chunk!
            for (int i = 0; i < _numStringsPerChunk[chunkID] + 1; i++) {
                // Offsets are stored big-endian, two bytes each.
                _scratchBytes[0] = (byte) is.read();
                _scratchBytes[1] = (byte) is.read();
                _chunkStringOffsets[groupID][i] = readShort(_scratchBytes, 0);
                if (debugEnabled)
                    log(_logPrefix + "loadStringsChunk._chunkStringOffsets[" + groupID + "][" + i + "]: "
                            + (_chunkStringOffsets[groupID][i] & 0xffff), LOG_LEVEL_INFO);
            }

            // once the offsets are read, we can finally read the actual packed char array
            if (_chunkStringData[groupID] == null) {
                // Sized with the group's largest chunk over all languages, so a reload in another
                // language or of another chunk in the group fits the same array.
                _chunkStringData[groupID] = new byte[_groupMaxSize[groupID] & 0xffff];
                if (debugEnabled)
                    log(_logPrefix + "loadStringsChunk.allocating _chunkStringData[" + groupID + "] to be of size: " + (_groupMaxSize[groupID] & 0xffff),
                            LOG_LEVEL_INFO);
            }
            // Reading always starts at index 0; bytes past this chunk's size keep whatever an
            // earlier chunk left there.
            readBytes(is, _chunkStringData[groupID], 0, _chunkSizes[resIndex][chunkID] & 0xffff);
            // this guy is the most important, it marks a chunk to be loaded, this should be set at the end of this method, after all the preparations have been done
            _groupMap[groupID] = (byte) chunkID;
            if (debugEnabled)
                log(_logPrefix + "loadStringsChunk._groupMap[" + groupID + "]: " + chunkID, LOG_LEVEL_INFO);

            is.close();
        } catch (IOException e) {
            if (debugEnabled)
                log(_logPrefix + "loadStringsChunk.IOException, e.msg: " + e.getMessage(), LOG_LEVEL_ERR);
            close(is);
        }

        // A failed read is only logged; the chunk's string count is returned either way.
        return _numStringsPerChunk[chunkID];
    }

    public static void freeStringsChunk(int chunkID) {
        // you should never free the header chunk! This method does not check for all other sanity checks!
        if (debugEnabled)
            log(_logPrefix + "freeStringsChunk.freeing chunkID: " + chunkID, LOG_LEVEL_INFO);
        // Chunk 0 holds the header strings and negative IDs have no chunk, so both are refused.
        if (chunkID > CHUNK_ID_HEADER) {
            // This frees the whole group, whichever of its chunks was loaded. Clearing the data is
            // enough for isChunkLoaded to report false; the group map entry is left as it was.
            _chunkStringData[_chunkGroup[chunkID]] = null;
            _chunkStringOffsets[_chunkGroup[chunkID]] = null;
        } else {
            if (debugEnabled)
                log(_logPrefix + "freeStringsChunk.you are not allowed to free chunkID: " + chunkID, LOG_LEVEL_WARN);
        }
    }

    public static int loadTextHeader(byte[] header) {
        // Layout: format byte, chunk config byte, three-byte encoding mask, header string count
        // short, then language, group and chunk count bytes; per language a five-byte ISO code, an
        // encoding byte, a font byte and, if there are header strings, their offsets; then the
        // header string data; then per chunk a flags/group byte, a string count short and one size
        // short per language. Returns the number of languages.
        int currentIndex = 0;
        // analyse header
        byte headerFileFormat = header[currentIndex++];
        if (headerFileFormat != FILE_FORMAT) {
            if (debugEnabled)
                log(_logPrefix + "loadTextHeader.unsupported text header format:" + headerFileFormat, LOG_LEVEL_ERR);
            // An unknown format returns before any table is touched, so tables from an earlier
            // header stay in place.
            return 0;
        }
        _chunkConfig = header[currentIndex++];
        // Big-endian 24-bit mask; bit n set means encoding n is present, which loadCharMap counts
        // to locate charmap tables.
        _textEncodings = ((header[currentIndex++] & 0xFF) << 16) | ((header[currentIndex++] & 0xFF) << 8) | (header[currentIndex++] & 0xFF);
        // get the number of strings stored in the header
        final short numHeaderStrings = readShort(header, currentIndex);
        currentIndex += 2;
        // These counts are signed bytes, so each must be at most 127 for the arrays below to be
        // allocated.
        final byte numLangs = header[currentIndex++];
        final byte numGroups = header[currentIndex++];
        final byte numChunks = header[currentIndex++];
        // add 1 extra for header chunk
        final int numTotalChunks = numChunks + 1;
        // don't forget to add 1 extra for the header chunk!!
        final int numTotalGroups = numGroups + 1;
        if (debugEnabled) {
            log(_logPrefix + "loadTextHeader._chunkConfig = " + _chunkConfig, LOG_LEVEL_INFO);
            log(_logPrefix + "loadTextHeader._textEncodings = " + _textEncodings, LOG_LEVEL_INFO);
            log(_logPrefix + "loadTextHeader.numHeaderStrings = " + numHeaderStrings, LOG_LEVEL_INFO);
            log(_logPrefix + "loadTextHeader.numLangs = " + numLangs, LOG_LEVEL_INFO);
            log(_logPrefix + "loadTextHeader.numGroups = " + numGroups, LOG_LEVEL_INFO);
            log(_logPrefix + "loadTextHeader.numChunks = " + numChunks, LOG_LEVEL_INFO);
            log(_logPrefix + "loadTextHeader.numStorageChunks = " + numTotalGroups, LOG_LEVEL_INFO);
            log(_logPrefix + "loadTextHeader.numActualChunks = " + numTotalChunks, LOG_LEVEL_INFO);
        }

        // initialise top level header string variables
        _languageEncodings = new byte[numLangs];
        languageISOCodes = new String[numLangs];
        _languageFontDifferentiators = new byte[numLangs];
        
        // now we can allocate the flags, groups, sizes & maps
        _numStringsPerChunk = new short[numTotalChunks];
        _chunkFlags = new byte[numTotalChunks];
        _chunkGroup = new byte[numTotalChunks];
        _chunkSizes = new short[numLangs][numTotalChunks];
        // Indexed by group ID; group IDs must stay below numTotalGroups so the string pools below
        // can be indexed with them too.
        _groupMaxSize = new short[numTotalChunks];
        _groupMaxNumOffsets = new short[numTotalChunks];
        _groupMap = new byte[numTotalChunks];
        
        // now we can allocate the string pools and offsets
        _chunkStringData = new byte[numTotalGroups][];
        _chunkStringOffsets = new short[numTotalGroups][];

        int trueNumStringsInHeaderChunk = numHeaderStrings;
        // now we can read packed language table
        _numStringsPerChunk[CHUNK_ID_HEADER] = (short) trueNumStringsInHeaderChunk;
        // for checking offsets, 1 extra offset is required
        short numHeaderOffsets = (short) (trueNumStringsInHeaderChunk + 1);
        for (int i = 0; i < numLangs; i++) {
            // read language iso code
            languageISOCodes[i] = (new String(header, currentIndex, ISO_LANG_CODE_LENGTH)).trim();
            currentIndex += ISO_LANG_CODE_LENGTH;

            // read language encoding
            _languageEncodings[i] = header[currentIndex++];
            
            // read language font differentiator
            _languageFontDifferentiators[i] = header[currentIndex++];

            if (debugEnabled) {
                log(_logPrefix + "loadTextHeader._languageISOCodes[" + i + "]: " + languageISOCodes[i], LOG_LEVEL_INFO);
                log(_logPrefix + "loadTextHeader._languageEncodings[" + i + "]: " + _languageEncodings[i], LOG_LEVEL_INFO);
                log(_logPrefix + "loadTextHeader._languageFontDifferentiator[" + i + "]: " + _languageFontDifferentiators[i], LOG_LEVEL_INFO);
            }

            // if there are strings in the header, we need to read their offsets also
            if (trueNumStringsInHeaderChunk > 0) {
                if (debugEnabled)
                    log(_logPrefix + "loadTextHeader.reading header string offsets for lang: " + i, LOG_LEVEL_INFO);
                // allocate the offsets of all languages once
                if (_chunkStringOffsets[CHUNK_ID_HEADER] == null)
                    _chunkStringOffsets[CHUNK_ID_HEADER] = new short[numLangs * numHeaderOffsets];

                // All languages share one flat offset array: language i starts at i *
                // numHeaderOffsets, so with 4 header strings (5 offsets) language 2 starts at
                // index 10.
                for (int j = 0; j < numHeaderOffsets; j++) {
                    _chunkStringOffsets[CHUNK_ID_HEADER][i * numHeaderOffsets + j] = readShort(header, currentIndex);
                    if (debugEnabled)
                        log(_logPrefix + "loadTextHeader._chunkStringOffsets[HEADER_CHUNK_INDEX][" + (i * numHeaderOffsets + j) + "]: "
                                + (_chunkStringOffsets[CHUNK_ID_HEADER][i * numHeaderOffsets + j] & 0xffff), LOG_LEVEL_INFO);
                    currentIndex += 2;
                }
            }
        }

        // do we have header strings?
        if (trueNumStringsInHeaderChunk > 0) {
            // now that we have the offsets, we can allocate and load the strings
            // read in the rest of the data as the header string data
            final short headerChunkLen = _chunkStringOffsets[CHUNK_ID_HEADER][numLangs * numHeaderOffsets - 1];
            if (debugEnabled)
                log(_logPrefix + "loadTextHeader.headerChunkLen = " + headerChunkLen, LOG_LEVEL_INFO);
            // The last offset of the last language ends one data block shared by every language's
            // offsets, so it is the byte length of all header strings together.
            _chunkStringData[CHUNK_ID_HEADER] = new byte[headerChunkLen];
            System.arraycopy(header, currentIndex, _chunkStringData[CHUNK_ID_HEADER], 0, headerChunkLen);
            currentIndex += headerChunkLen;
        } else {
            if (debugEnabled)
                log(_logPrefix + "loadTextHeader.skipping allocation and reading of header "
                        + "string offsets and data because numHeaderStrings == 0", LOG_LEVEL_INFO);
        }

        for (int i = 1; i < numTotalChunks; i++) {
            if (debugEnabled)
                log(_logPrefix + "loadTextHeader.reading data for chunk: " + i, LOG_LEVEL_INFO);
            // read chunk flags & group
            _chunkFlags[i] = (byte) (header[currentIndex] & 0xC0);
            // The top two bits are flags (bit 6 is CHUNK_FLAG_SHARED) and the low six bits the
            // group, so a group ID is 0 to 63: a byte of 0x7A gives flags 0x40 and group 58.
            _chunkGroup[i] = (byte) (header[currentIndex] & 0x3F);
            currentIndex++;

            // read num strings
            _numStringsPerChunk[i] = readShort(header, currentIndex);
            currentIndex += 2;
            // do we need to allocate more offsets 4 this group?
            if (_numStringsPerChunk[i] + 1 > _groupMaxNumOffsets[_chunkGroup[i]]) {
                // Each group keeps the largest offset count of its chunks, that is the string
                // count plus one.
                _groupMaxNumOffsets[_chunkGroup[i]] = (short) (_numStringsPerChunk[i] + 1);
                if (debugEnabled)
                    log(_logPrefix + "loadTextHeader.setting _groupMaxNumOffsets[" + _chunkGroup[i] + "]: "
                            + _groupMaxNumOffsets[_chunkGroup[i]], LOG_LEVEL_INFO);
            }

            if (debugEnabled) {
                log(_logPrefix + "loadTextHeader._chunkFlags[" + i + "]: " + _chunkFlags[i], LOG_LEVEL_INFO);
                log(_logPrefix + "loadTextHeader._chunkGroup[" + i + "]: " + _chunkGroup[i], LOG_LEVEL_INFO);
                log(_logPrefix + "loadTextHeader. _numStringsPerChunk[" + i + "]: " + _numStringsPerChunk[i], LOG_LEVEL_INFO);
            }
            // gather per chunk per lang size
            for (int j = 0; j < numLangs; j++) {
                _chunkSizes[j][i] = readShort(header, currentIndex);
                if (debugEnabled)
                    log(_logPrefix + "loadTextHeader.chunkSize[" + j + "][" + i + "]: " + (_chunkSizes[j][i] & 0xffff), LOG_LEVEL_INFO);
                // save the max size for a chunk to avoid reallocing the string data array
                if ((_chunkSizes[j][i] & 0xffff) > (_groupMaxSize[_chunkGroup[i]] & 0xffff)) {
                    // Sizes compare unsigned, so sizes up to 65535 can become the group maximum.
                    _groupMaxSize[_chunkGroup[i]] = _chunkSizes[j][i];
                    if (debugEnabled)
                        log(_logPrefix + "loadTextHeader.setting _groupMaxSize[" + _chunkGroup[i] + "]: " + (_groupMaxSize[_chunkGroup[i]] & 0xffff), LOG_LEVEL_INFO);
                }
                currentIndex += 2;
            }
        }
        
        // load a charmap if it's required 
        if (_languageEncodings[_langIndex] > TEXT_ENCODING_UTF8) {
            // Encodings 0 and 1 are decoded without a table; higher ones need the charmap of the
            // currently selected language.
            loadCharMap(_languageEncodings[_langIndex]);
        }
        
        return numLangs;
    }

    public static PackedText getString(int stringID, PackedText strToFill) {
        // Fills strToFill, or a new PackedText when it is null, with a view of a string in a
        // loaded chunk. The chunk must be loaded first; these checks only log.
        if (debugEnabled) {
            log(_logPrefix + "getString.getting stringID: " + stringID, LOG_LEVEL_INFO);
            if (_langIndex == -1)
                log(_logPrefix + "getString.language must be selected first!", LOG_LEVEL_ERR);
        }

        // String IDs run on across chunks in chunk order, header chunk first: with counts {3, 5,
        // 4}, ID 6 passes chunk 0 (bound 3) and stops in chunk 1 (bound 8). stringID must be below
        // the total count so that a chunk is found.
        int chunkID = -1;
        int upperBound = 0;
        int i = 0;

        while (i < _numStringsPerChunk.length) {
            upperBound += _numStringsPerChunk[i];
            // check if the string id is inside the bounds of the current chunk
            if (stringID >= upperBound) {
                i++;
            } else {
                chunkID = i;
                if (debugEnabled)
                    log(_logPrefix + "getString.found stringID: " + stringID + " in chunkID: " + chunkID, LOG_LEVEL_INFO);
                break;
            }
        }

        if (debugEnabled) {
            if (chunkID == -1)
                log(_logPrefix + "getString.failed to get the chunkID for stringID: " + stringID, LOG_LEVEL_ERR);
            else if (chunkID == 0)
                log(_logPrefix + "getString.use getHeaderString(int,int,SDKString) to load stringID: " + stringID, LOG_LEVEL_ERR);
        }

        // Subtracts the chunk's first ID: 6 - (8 - 5) = 3, the fourth string of chunk 1.
        final int chunkOffset = stringID - (upperBound - _numStringsPerChunk[chunkID]);
        final byte groupID = _chunkGroup[chunkID];

        if (debugEnabled) {
            log(_logPrefix + "getString.calculated first stringID for this chunk as: " + (upperBound - _numStringsPerChunk[chunkID]), LOG_LEVEL_INFO);
            log(_logPrefix + "getString.chunkOffset: " + chunkOffset, LOG_LEVEL_INFO);
            log(_logPrefix + "getString.groupID: " + groupID, LOG_LEVEL_INFO);
            if (_chunkStringData[groupID] == null)
                log(_logPrefix + "getString.first load chunkID: " + chunkID + " before you can get stringID: " + stringID, LOG_LEVEL_ERR);
        }

        if (strToFill == null)
            strToFill = new PackedText();
        // fill up give sdk string with the string info
        strToFill.data = _chunkStringData[groupID];
        // data refers to the group pool itself, not a copy, so loading another chunk of the same
        // group or switching language changes what an earlier result reads.
        strToFill.offset = _chunkStringOffsets[groupID][chunkOffset] & 0xffff;
        // Length is the gap to the next offset, which is why every chunk stores one offset more
        // than it has strings.
        strToFill.length = (short) ((_chunkStringOffsets[groupID][chunkOffset + 1] & 0xffff) - (_chunkStringOffsets[groupID][chunkOffset] & 0xffff));

        // set the encoding... chunks with any flag set always use the raw encoding
        byte encoding = _languageEncodings[_langIndex];
        // Flags occupy only the top two bits, so this tests for any flag, CHUNK_FLAG_SHARED
        // included.
        if ((_chunkFlags[chunkID] & ~0x3F) != 0)
            encoding = TEXT_ENCODING_RAW;
        
        // for the raw encoding the length is halved
        if (encoding == TEXT_ENCODING_RAW)
        		strToFill.length >>= 1;
        
        // Raw text takes two bytes per char, so a 10-byte string was given a length of 5 above.
        strToFill.flags = encoding;

        if (debugEnabled) {
            log(_logPrefix + "getString.string.toString(): " + strToFill.toString(), LOG_LEVEL_INFO);
            log(_logPrefix + "getString.string.off: " + strToFill.offset, LOG_LEVEL_INFO);
            log(_logPrefix + "getString.string.len: " + strToFill.length, LOG_LEVEL_INFO);
            log(_logPrefix + "getString.string.encoding: " + strToFill.flags, LOG_LEVEL_INFO);
        }

        return strToFill;
    }

    /***************************************************************************
     *               MISC UTILITIES                                    *
     **************************************************************************/

    public static int getCurrentLanguage() {
        return _langIndex;
    }

    public static boolean setCurrentLanguage(int langIndex) {
        // Switches language and reloads every loaded non-shared chunk from the new language's
        // resource. An invalid index leaves the language as it was; the result tells whether
        // langIndex is now current.
        final byte oldLangIndex = _langIndex;

        // check to see if the chunk fetching is setup properly
        if (languageISOCodes != null && langIndex >= 0 && langIndex < languageISOCodes.length) {
            if (debugEnabled)
                log(_logPrefix + "setCurrentLanguage.setting _langIndex: " + langIndex, LOG_LEVEL_INFO);
            _langIndex = (byte) langIndex;
        } else if (debugEnabled) {
            log(_logPrefix + "setCurrentLanguage.invalid index: " + langIndex, LOG_LEVEL_ERR);
        }

        if (_langIndex != oldLangIndex) {
            // reload the loaded chunks in the new language
            _reloadingChunks = true;

            // load local chunks
            for (int i = 1; i < _chunkGroup.length; i++) {
                if (debugEnabled)
                    log(_logPrefix + "setCurrentLanguage.checking storage for chunkID: " + i + " ,groupID: " + _chunkGroup[i], LOG_LEVEL_INFO);

                // only reload non-shared chunks!
                if (isChunkLoaded(i)) {
                    // Shared chunks always come from the first language's resource, so they stay
                    // valid across switches.
                    if ((_chunkFlags[i] & CHUNK_FLAG_SHARED) == 0) {
                        loadStringsChunk(i);
                    }
                }
            }

            // Must be cleared again, or later loads would reread chunks that are already loaded.
            _reloadingChunks = false;


            // check if we need to reload the charmap
            if (_languageEncodings[_langIndex] != _languageEncodings[oldLangIndex]
                    && _languageEncodings[_langIndex] > TEXT_ENCODING_UTF8) {
                // Only encodings above UTF8 need a table, and the table changes only when the
                // encoding does.
                loadCharMap(_languageEncodings[_langIndex]);
            }
        }

        return (_langIndex == langIndex);
    }

    private static void log(String text, int level) {
        // Everything goes to standard output with a one-letter level prefix; unknown levels get no
        // prefix. The buffer is reused across calls.
        if (debugEnabled) {
            if (_logBuffer == null)
                _logBuffer = new StringBuffer();

            _logBuffer.setLength(0);
            switch (level) {
                default:
                    break;
                case 1:
                    _logBuffer.append("I:");
                    break;
                case 2:
                    _logBuffer.append("S:");
                    break;
                case 3:
                    _logBuffer.append("W:");
                    break;
                case 4:
                    _logBuffer.append("E:");
                    break;
            }
            _logBuffer.append(text);
            System.out.println(_logBuffer.toString());
        }
    }

    /**
     * Reads byte by byte and returns how many bytes were skipped before the stream ended.
     */
    private static int skipBytes(InputStream is, int n) throws IOException {
        int i;
        for (i = 0; i < n; i++) {
            if (is.read() == -1)
                return i;
        }
        return n;
    }

    /**
     * Exceptions from closing are dropped, so the error already logged is the only one reported.
     */
    private static void close(InputStream is) {
        try {
            is.close();
        } catch (IOException e) {
        }
    }

    /**
     * Returns len, the count read before the stream ended, or -1 if it ended before the first
     * byte.
     */
    private static int readBytes(InputStream is, byte[] buf, final int off, final int len) throws IOException {
        int ret = 0;
        for (int i = 0; i < len; i++) {
            ret = is.read();
            if (ret == -1)
                return i == 0 ? -1 : i;
            buf[i + off] = (byte) ret;
        }
        return len;
    }
    
    public static short readShort(byte[] buff, int start) {
    		short ret = 0;
    		int current = start;
    		// Big-endian: bytes 0x01 0x2C give 300. Values from 0x8000 up come out negative, which
    		// is why callers mask with 0xffff.
    		ret = (short) (((buff[current++] & 0xFF) << 8) | (buff[current++] & 0xFF));
    		return ret;
    }
    
    /**
     * @param iso short containing an iso latin1 character that is above 127 (must be positive)
     * @return the utf16 equivalent
     */
    public static short iso2utf(short iso) {
        if ((iso < 128 || iso > 255) && debugEnabled)
            log(_logPrefix + "iso2utf.character code: " + iso + " is out of bounds for this method (must be in the range 128-255)", LOG_LEVEL_ERR);
        // The table index is iso - 128, so 128 maps to entry 0 and 255 to entry 127; out-of-range
        // codes are only logged before the lookup.
        return _charMap[iso - 128];
    }
    
    private static void loadCharMap(byte encoding) {
        // check for object correctness
        if (debugEnabled) {
            if (encoding <= TEXT_ENCODING_UTF8)
                log(_logPrefix + "loadCharMap.encoding: " + encoding + " should not be searched in the charmap binary!", LOG_LEVEL_ERR);
            else
                log(_logPrefix + "loadCharMap.loading charmap for encoding: " + encoding, LOG_LEVEL_INFO);
        }
        
        // assuming utf8 is at position 1 etc
        int encodingIndex = 0;
        // count the encodings packed before this one to find its table in the charmap
        for (int i = 1; i < encoding; i++) {
            // test if current encoding bit from i to the bit before "encoding" is set
            if ((_textEncodings & (1 << i)) != 0)
                  encodingIndex++;
        }
        
        // Allocated once and refilled on every load, so the previous table is overwritten.
        if (_charMap == null) {
            // there are 128 possible "characters" in the high end of latin1 (after the standard iso) that might be present
            _charMap = new short[128];
        }
        
        InputStream is = null;
        try {
            is = ResourceReader2.openResource("/charmap");
            // Each table is 128 two-byte entries, 256 bytes, hence the shift by 8: with bits 1, 2
            // and 4 set in the mask, encoding 4 counts bits 1 and 2, so its table starts at byte
            // 512.
            skipBytes(is, encodingIndex << 8);
            for (int i = 0; i < 128; i++) {
                _scratchBytes[0] = (byte) is.read();
                _scratchBytes[1] = (byte) is.read();
                // from ISO-8859-1 to UTF-16, cast to unsigned short (UNICODE)
                _charMap[i] = readShort(_scratchBytes, 0);
            }
            is.close();
        } catch (IOException e) {
            if (debugEnabled)
                log(_logPrefix + "loadCharMap.IOException, e.msg: " + e.getMessage(), LOG_LEVEL_ERR);
            close(is);
        }
    }
}
