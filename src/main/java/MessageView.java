/**
 * Holds a text and lays it out with a BlockAccessor, either as one line or, when scrolling is on,
 * as several lines fitted to the view width. Each change to the text, layout, scrolling or width
 * goes through relayout. relayout fills lineWidths and lineCount, fills lineRanges in scrolling
 * mode, and sizes the view; draw paints from those arrays. clampCursor keeps cursor inside the
 * laid-out lines.
 */
public final class MessageView extends Body {
    public int length;
    public BlockAccessor layout;
    public short[] lineWidths;
    public boolean wrapped;
    public ShortText text = new ShortText();
    public short lineCount = 1;
    public short cursor;
    public boolean scrolling;
    public byte align = 0;
    public short layoutWidth;
    /**
     * Holds one packed entry per line plus a final entry whose end half is all ones, coming from
     * the -1 that layoutLines stores after the last line.
     */
    public int[] lineRanges;

    public final void setText(ShortText text) {
        setTextInternal(text);
    }

    public MessageView() {
    }

    public final short getTextWidth() {
        return getLineWidth(0);
    }

    private void relayoutWrapped() {
        layoutWrapped(true);
    }

    private byte getLineGap() {
        return this.layout.getFlags();
    }

    @Override
    public final void draw(ClipRegion g) {
        ShortText text = this.text;
        BlockAccessor layout = this.layout;
        if (text.isEmpty() || layout == null) {
            return;
        }
        if (this.scrolling && this.lineCount > 1) {
            g.paintRows(text, this.lineRanges, this.lineCount, this.x, this.y, this.width, this.height, this.cursor, layout, this.align, this.lineWidths);
        } else {
            // Paints characters 0 to length; one-line layout may already have cut length to drop
            // trailing blanks.
            g.paint(text, this.x, this.y, this.width, this.height, layout, this.align, 0, this.length, this.lineWidths[0]);
        }
    }

    public static MessageView from(Object obj) {
        return (MessageView) obj;
    }

    private void setTextInternal(ShortText text) {
        this.text = text;
        this.length = this.text.length();
        relayout();
        // New text always starts at the first line.
        clampCursor(0);
    }

    public final void setAlign(byte align) {
        if (this.align != align) {
            this.align = align;
            invalidate();
        }
    }

    public final void setScrolling(boolean scrolling) {
        if (scrolling != this.scrolling) {
            this.scrolling = scrolling;
            // Only turning scrolling on triggers a relayout; turning it off keeps the last arrays,
            // and draw then takes the one-line path.
            if (this.scrolling) {
                relayout();
            }
            invalidate();
        }
    }

    public final void setLayout(BlockAccessor layout) {
        if (this.layout != layout) {
            this.layout = layout;
            // A null layout is stored without a relayout, and draw then paints nothing.
            if (layout == null) {
                return;
            }
            relayout();
            invalidate();
        }
    }

    public final void checkScroll() {
        // layoutWidth is the width used by the last scrolling layout, so a resize triggers a new
        // line split.
        if (this.scrolling && this.layoutWidth != this.width) {
            relayout();
        }
    }

    private void clampCursor(int cur) {
        short cur2;
        if (cur < 0) {
            cur2 = 0;
        } else if (cur >= this.lineCount && this.lineCount > 0) {
            cur2 = (short) (this.lineCount - 1);
        } else {
            cur2 = (short) cur;
        }
        this.cursor = cur2;
        invalidate();
    }

    public final short getLineHeight() {
        return (short) this.layout.size();
    }

    @Override
    public final void onEvent(int time, int dt) {
        // A scrolling view redraws on every event while it is visible.
        if (this.visible && this.scrolling) {
            invalidate();
        }
        super.onEvent(time, dt);
    }

    @Override
    public final void readState(StreamReader stream) {
        super.readState(stream);
        this.text = null;
        // Reads text, layout, align, one discarded short and the scrolling flag, in that order;
        // the stream must match this order.
        this.text = ShortText.cast(stream.readAny((byte) 35, false, false));
        this.length = this.text.length();
        this.layout = BlockAccessor.cast(stream.readAny((byte) 36, false, false));
        this.align = stream.nextByte();
        stream.nextShort();
        this.scrolling = stream.readBoolean();
        relayout();
    }

    public final short getLineWidth(int row) {
        return this.lineWidths[row];
    }

    private void layoutWrapped(boolean skipClamp) {
        ShortText text = this.text;
        int textLen = this.length;
        BlockAccessor layout = this.layout;
        if (text != null && layout != null) {
            // Unless wrapped is set, trailing characters 32 and 29 are trimmed, and length shrinks
            // to match so that draw stops there too.
            if (!this.wrapped) {
                int textLen2 = textLen;
                while (textLen2 > 0 && (text.charAt(textLen2 - 1) == 32 || text.charAt(textLen2 - 1) == 29)) {
                    textLen2--;
                }
                textLen = textLen2;
            }
            this.length = textLen;
            this.lineWidths = new short[]{(short) layout.read(text, 0, textLen, skipClamp)};
            return;
        }
        // With no layout, length and lineWidths keep their old values; with no text, length drops
        // to 0.
        if (text == null) {
            this.length = 0;
        }
    }

    private void relayout() {
        if (!this.scrolling) {
            this.lineCount = (short) 1;
            relayoutWrapped();
            return;
        }
        short w = this.width;
        BlockAccessor layout = this.layout;
        // Without a width or a layout, the previous split is kept.
        if (w == 0 || layout == null) {
            return;
        }
        IntList rows = new IntList(192, 192);
        int n = layoutLines(layout, w, rows);
        int[] lineRanges = new int[n + 1];
        for (int i = 0; i <= n; i++) {
            // low half: line start, high half: line end
            lineRanges[i] = (lineRanges[i] & (-65536)) | ((short) getX(rows, i));
            lineRanges[i] = (lineRanges[i] & 0xFFFF) | (getY(rows, i) << 16);
        }
        short[] lineWidths = new short[n];
        for (int i2 = 0; i2 < lineWidths.length; i2++) {
            lineWidths[i2] = (short) getZ(rows, i2);
        }
        this.lineRanges = lineRanges;
        this.lineWidths = lineWidths;
        this.layoutWidth = w;
        this.lineCount = (short) n;
        // Height is n line heights minus the value getLineGap returns, so no gap follows the last
        // line; for example, line height 12, gap 2 and 3 lines give 36 - 2 = 34.
        setSize(w, (short) ((getLineHeight() * n) - getLineGap()));
    }

    private static void ensureCapacity(IntList rows, int n) {
        int cap = rows.capacity();
        // Each line takes three slots (start, last character index, width), and the list grows to
        // at least 3n slots but never shrinks.
        if (cap <= n * 3) {
            cap = n * 3;
        }
        rows.setSize(cap);
    }

    private static int slotIndex(int lineIndex, byte slot) {
        return (lineIndex * 3) + slot;
    }

    private static int getX(IntList rows, int lineIndex) {
        return rows.getAt(slotIndex(lineIndex, (byte) 0));
    }

    private static void setX(IntList rows, int lineIndex, int value) {
        rows.setAt(value, slotIndex(lineIndex, (byte) 0));
    }

    private static int getY(IntList rows, int lineIndex) {
        return rows.getAt(slotIndex(lineIndex, (byte) 1));
    }

    private static void setY(IntList rows, int lineIndex, int value) {
        rows.setAt(value, slotIndex(lineIndex, (byte) 1));
    }

    private static int getZ(IntList rows, int lineIndex) {
        return rows.getAt(slotIndex(lineIndex, (byte) 2));
    }

    private static void setZ(IntList rows, int lineIndex, int value) {
        rows.setAt(value, slotIndex(lineIndex, (byte) 2));
    }

    // Splits the text into lines no wider than maxWidth; per line, rows holds the start, the end and the width.
    private int layoutLines(BlockAccessor layout, int maxWidth, IntList rows) {
        // Example with width 10, every character 3 wide in both measures and a bit8 space, text
        // "ab cd": the space fits at 9 and becomes a kind 1 break. c overflows at 12, so the line
        // walks back over the space and ends at index 1 with width 6, and the next line starts at
        // 3. The end of the text closes "cd" at index 4, which gives 2 lines.
        ShortText text = this.text;
        short line = 1;
        // breakKind is the best break seen on this line: 0 forced, 1 after a bit8 character, 2
        // between a bit4 and a bit2 character, 3 at a bit32 character, and 4 for none. A lower
        // kind replaces a higher one, but not the reverse.
        int breakKind = 4;
        short breakPos = -1;
        int width = 0;
        int breakWidth = 0;
        boolean crPending = false;
        // skip is how many characters at the break are left off the line, such as a run of bit8
        // characters.
        short skip = 0;
        ensureCapacity(rows, 2);
        setX(rows, 0, 0);
        short pos = 0;
        short next = text.charAt(0);
        int nextClass = LineBreakClassifier.lineBreakClass(next);
        // Text that starts with 0 gets one empty line ending at 0.
        if (next == 0) {
            setY(rows, 0, 0);
            setX(rows, 1, 1);
            line = 2;
        }
        while (next != 0) {
            short ch = next;
            int chClass = nextClass;
            next = text.charAt(pos + 1);
            nextClass = LineBreakClassifier.lineBreakClass(next);
            boolean fits = true;
            // The measure with the last flag true is the one used for a character that ends a
            // line, so it decides whether ch can close this line.
            int widthWithChar = width + layout.write(ch, width == 0, true);
            if (widthWithChar > maxWidth) {
                fits = false;
            } else if (widthWithChar == maxWidth) {
                // An exact fit counts only if the next character can serve as a bit8 break.
                fits = LineBreakClassifier.hasBit8(nextClass);
            }
            width += layout.write(ch, width == 0, false);
            boolean breakFound = false;
            // A CR followed by LF does not break by itself; the LF's forced break then skips both
            // characters.
            if (ch == 13 && next == 10) {
                crPending = true;
            } else {
                if (LineBreakClassifier.hasBit16(chClass)) {
                    short len = (short) (1 + (crPending ? 1 : 0));
                    if (breakKind == 1 && breakPos == pos - len) {
                        skip += len;
                    } else {
                        skip = len;
                    }
                    breakKind = 0;
                    breakFound = true;
                } else if (breakKind >= 1 && LineBreakClassifier.hasBit8(chClass)) {
                    // A soft hyphen (173) counts as a break only if it fits, and its skip of 0
                    // keeps it on the line.
                    if (ch != 173 || fits) {
                        int len = ch == 173 ? 0 : 1;
                        // Adjacent bit8 breaks add up their skips, so the whole run is dropped.
                        if (breakKind == 1 && breakPos == pos - 1) {
                            skip += len;
                        } else {
                            skip = (short) len;
                        }
                        breakKind = 1;
                        breakFound = true;
                    }
                } else if (breakKind >= 3 && LineBreakClassifier.hasBit32(chClass)) {
                    breakKind = 3;
                    skip = 1;
                    breakFound = true;
                }
                if (fits) {
                    if (breakKind >= 2 && LineBreakClassifier.hasBit4(chClass) && LineBreakClassifier.hasBit2(nextClass)) {
                        breakKind = 2;
                        skip = 0;
                        breakFound = true;
                    }
                    // At the end of the text, whatever remains is closed as a forced break.
                    if (breakKind != 0 && next == 0) {
                        breakKind = 0;
                        if (!breakFound) {
                            skip = 0;
                        }
                        breakFound = true;
                    }
                } else if (breakKind == 4) {
                    breakPos = (short) (pos - 1);
                    breakWidth = width - layout.write(ch, width == 0, false);
                }
                if (breakFound) {
                    breakPos = pos;
                    breakWidth = width;
                }
                if (breakKind == 0 || !fits) {
                    // Walks back over the skip characters and takes their widths off breakWidth,
                    // so the line ends at its last kept character.
                    pos = breakPos;
                    short c = text.charAt((int) breakPos);
                    while (pos - skip < breakPos) {
                        breakWidth -= layout.write(c, breakWidth == 0, false);
                        breakPos--;
                        if (breakPos >= 0) {
                            c = text.charAt((int) breakPos);
                        }
                    }
                    // When the line holds more than one character, the last character's width is
                    // swapped for its line-ending measure.
                    if (breakPos > getX(rows, line - 1)) {
                        int trimmed = breakWidth - layout.write(c, breakWidth == 0, false);
                        breakWidth = trimmed + layout.write(c, trimmed == 0, true);
                    }
                    ensureCapacity(rows, line + 1);
                    setZ(rows, line - 1, breakWidth);
                    setY(rows, line - 1, breakPos);
                    // The next line starts after the break position, past any skipped characters;
                    // scanning resumes there once pos is incremented.
                    setX(rows, line, pos + 1);
                    line++;
                    next = text.charAt(pos + 1);
                    nextClass = LineBreakClassifier.lineBreakClass(next);
                    breakPos = -1;
                    width = 0;
                    crPending = false;
                    breakKind = 4;
                    skip = 0;
                }
            }
            pos++;
        }
        ensureCapacity(rows, line + 1);
        // Closes the list with the end position as a final start and -1 as its end.
        setX(rows, line, pos);
        setY(rows, line, -1);
        return line - 1;
    }
}
