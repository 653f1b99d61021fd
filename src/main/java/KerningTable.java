/**
 * Lays out and draws text with a glyph font. read loads glyph records of 8 shorts each, sorted by
 * the code at offset 7, then a header whose first byte gates kerning. When that byte exceeds 3,
 * read also loads a sorted list of kerning pairs. apply walks a character range and draws each
 * glyph, adding pair kerning between neighbours. find measures the same range without drawing.
 * Characters without a record draw nothing and add no width.
 */
public final class KerningTable extends Action {

    public KerningTable() {
        header = null;
        pairs = null;
    }

    public final byte priority() {
        return header[1];
    }

    public final void apply(Callback callback, ClipRegion clipRegion, ShortText textData, short r, short r2, int r3, int ui) {
        // A negative count means "to the end of the text"; for example, length 10 starting at
        // index 3 gives 7.
        if (ui < 0) 
            ui = textData.length() - r3;

        if (ui == 0)
            return;

        boolean isFirst = true;
        int iStart = r3;
        
        // Context Aware rendering
        if(headerCount() > 3) {
            // On the kerning path the loop keeps one character of look-ahead, so each drawn glyph
            // can be kerned against the next one. The final character is drawn after the loop with
            // no kerning.
            short prevChar = textData.charAt(iStart++);
            
            // Only the final character is marked as last, so a soft hyphen turns into a visible
            // hyphen only at the end of the range.
            short currChar = adjustChar(prevChar, ui == 1);
    
            for(int remain = ui; remain > 1; remain--) {
                short prevGlyph = currChar;
                short nextChar = textData.charAt(iStart++);
                currChar = adjustChar(nextChar, remain == 2);
                
                // A zero from adjustChar marks a control character. It is skipped without moving
                // the pen or clearing isFirst.
                if(prevGlyph != 0) {
                    int glyph = findIndex(prevGlyph);
                    if(glyph != 0xffff) {
                        r = drawGlyph(callback, clipRegion, glyph, r, r2, isFirst);
                        isFirst = false;
                        int pairIdx = findPair(prevGlyph, currChar);
                        // The pair's second int is added to the pen position as the kerning
                        // between the two glyphs.
                        if(pairIdx != -1)
                            r += IntArrays.getSecond(pairs[pairIdx]);
                    }
                }
            }
            if(currChar != 0) {
                int glyph = findIndex(currChar);
                if(glyph != 0xffff)
                    drawGlyph(callback, clipRegion, glyph, r, r2, isFirst);
            }
            return;
        }else {
            do {
                short c = textData.charAt(r3++);
                boolean isLast = (ui == 1);
                short currChar = adjustChar(c, isLast);
                if(currChar != 0) {
                    int glyph = findIndex(currChar);
                    if(glyph != 0xffff) {
                        r = drawGlyph(callback, clipRegion, glyph, r, r2, isFirst);
                        isFirst = false;
                    }
                }
                ui--;
            } while(ui != 0);
        }
    }

    public final int find(Callback callback, ShortText textData, int idx, int ui, boolean flag, boolean isFirst) {
        int kernSum = 0;
        if(ui < 0) 
            ui = textData.length() - idx;

        if(ui > 0) {
            short c;
            
            // Skip trailing characters that have no glyph
            do {
                // Trailing 255 characters, newlines and characters without a glyph are dropped
                // from the count so they add no trailing width.
                c = textData.charAt(idx + ui - 1);
            } while((c == 255 || c == 10 || findIndex(c) == 65535) && --ui > 0);

            int iStart = idx;
            
            // Calculate width
            short prev = textData.charAt(iStart++);
            while(ui-- > 1) {
                short cur = prev;
                prev = textData.charAt(iStart++);
                int advance = process(callback, cur, isFirst, false, flag);
                kernSum += advance;
                if(headerCount() > 3) {
                    short curGlyph = adjustChar(cur, false);
                    // The next character counts as last only when it ends the trimmed range, which
                    // keeps the soft-hyphen rule the same as in apply.
                    short nextGlyph = adjustChar(prev, ui == 1);
                    int pairIdx = findPair(curGlyph, nextGlyph);
                    if(pairIdx != -1)
                        kernSum += (short)IntArrays.getSecond(pairs[pairIdx]);
                }
                isFirst = false;
            }

            // The final character is measured as last, so flag chooses whether its width comes
            // from record offset 2 instead of the advance at offset 6.
            kernSum += process(callback, prev, isFirst, true, flag);
        }
        return kernSum;
    }

    private short drawGlyph(Callback callback, ClipRegion clipRegion, int idx, short drawX, short drawY, boolean isFirst) {
        short cells[] = callback.cells;
        // Records in callback.cells are 8 shorts each. The pen advances by offset 6 plus offset 4,
        // and offset 4 is first subtracted for the opening glyph. For example, drawX 10, u 6 and v
        // 2 give a first glyph drawn at 8 and a return value of 16.
        int off = idx << 3;
        short u = cells[off + 6];
        short v = cells[off + 4];
        if(isFirst)
            drawX -= v;
        callback.drawCell(idx, clipRegion, drawX, drawY, u, cells[off + 7], false, false);
        drawX += u + v;
        return drawX;
    }

    // Binary search over the glyph records (8 shorts each, code at offset 7)
    private int findIndex(short code) {
        int low = 0;
        int high = ShortArrays2.lengthInSlots(keys) - 1;
        // Codes are compared as unsigned 16-bit values, so characters above 32767 sort in the same
        // order as the table.
        int mask = code & 0xffff;
        while(low <= high) {
            int mid = low + high >> 1;
            int t = keys[(mid << 3) + 7] & 0xffff;
            if(mask == t)
                return mid;
            if(mask < t)
                high = mid - 1;
            else
                low = mid + 1;
        }
        // 0xffff means "no glyph", and every caller checks for it before using the index.
        return 0xffff;
    }

    /**
     * Newline, carriage return, 29, 31 and 255 become 0 and are not drawn. 160 and 30 become a
     * space. 173 becomes '-' when flag is set, and 0 otherwise.
     */
    private short adjustChar(short c, boolean flag) {
        int t = c & 0xffff;
        if(t == 10 || t == 13 || t == 31 ||
           t == 29 || t == 255)
            c = 0;
        else
        if(t == 160 || t == 30)
            c = 32;
        else
        if(t == 173)
            if(flag)
                c = 45;
            else
                c = 0;
        return c;
    }

    public final int process(Callback callback, short currChar, boolean isFirst, boolean isLast, boolean flag2) {
        short cells[] = callback.cells;
        currChar = adjustChar(currChar, isLast);
        int idx = findIndex(currChar);
        int iresult;
        if(idx == 0xffff)
            iresult = 0;
        else {
            // Every glyph except the first also adds the offset-4 spacing. This matches drawGlyph,
            // which subtracts that spacing before the first glyph.
            iresult = isLast && flag2 ? cells[(idx << 3) + 2] : cells[(idx << 3) + 6];
            if(!isFirst)
                iresult += cells[(idx << 3) + 4];
        }
        return iresult;
    }

    public final byte kind() {
        return header[2];
    }

    public final Action read(StreamReader resource) {
        keys = ShortArrays2.asShortArray(resource.readAny((byte)52, false, false));
        // One int between the glyph records and the header is read and not kept, so the header
        // read starts at the right place.
        resource.nextInt();
        header = resource.readByteArray(17);
        if(headerCount() > 3) {
            this.pairCount = resource.nextShort();
            // When the count is zero, pairs stays null. findPair then never indexes it, because
            // high starts at -1.
            if(pairCount > 0)
                pairs = new int[pairCount][];
            for(int i = 0; i < pairCount; i++)
                pairs[i] = IntArrays.asIntArray(resource.readAny((byte)111, false, false));
        }
        return this;
    }

    private int findPair(short prev, short next) {
        // The pair key puts prev in the high 16 bits and next in the low 16, so the list must be
        // sorted by this signed int. For example, 65 followed by 86 gives 0x00410056.
        int full = (prev << 16 & 0xFFFF0000) | next & 0xffff;
        int low = 0;
        int high = pairCount - 1;
        while(low <= high) {
            int mid = low + high >> 1;
            int candidate = IntArrays.getFirst(pairs[mid]);
            if(full == candidate)
                return mid;
            if(full < candidate)
                high = mid - 1;
            else
                low = mid + 1;
        }
        return -1;
    }

    private byte headerCount() {
        return header[0];
    }

    public short keys[];
    public byte header[];
    public int pairs[][];
    public short pairCount;
}
