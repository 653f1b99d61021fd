/**
 * Static text helpers: fixed-point division with range scaling, mapping command ids to level
 * indices, and removing a menu item while closing the gap. They also format milliseconds as mm:ss
 * or hh:mm:ss, load texts by id from resource slots, and write Roman numerals.
 */
public final class TextUtil {
    public static int fixedDivide(int a, int b, int mult) {
        {
            // find a power of two s that brings a / s into the fixed-point range
            int _maxPower = 31 - mult;
            int _maxVal = 1 << _maxPower;
            int s = 1;
            // For mult 16 the bound is 65536. An a of 200000 tries s of 1 and 2, then stops at 4
            // because 50000 is below the bound; a negative a stops at s of 1.
            while (true) {
                int q_root = a / s;
                if (q_root < _maxVal) {
                    break;
                }
                s = s * 2;
            }
            int decimalB = FixedMath.shiftLeft(a / s, mult);
            int r1 = FixedMath.fixedDivide(b, decimalB);
            r1 = FixedMath.checkFixed(r1);
            int r2 = FixedMath.shiftLeft(a % s, mult);
            r2 = FixedMath.fixedDivide(b, r2);
            r2 = FixedMath.checkFixed(r2);
            // r1 comes from a / s, so it is multiplied back by s before the remainder part r2 is
            // added.
            int scaled = FixedMath.fixedMultiply(s, r1);
            int result = FixedMath.addFixed(r2, scaled);
            result = FixedMath.checkFixed(result);
            return result;
        }
    }

    public static int levelIndex(int cmdId) {
        // Command ids 7 through 16 map to indices 0 through 9; anything else gives -1.
        return (cmdId < 7 || cmdId > 16) ? -1 : cmdId - 7;
    }

    public static int findItemIndex(Menu menu, int itemId) {
        int count = menu.itemCount();
        for (int i = 0; i < count; i++) {
            if (menu.itemAt(i).pivot == itemId) return i;
        }
        return -1;
    }

    public static void removeItem(Menu menu, int idx) {
        // The item at idx is disabled and hidden before later items are shifted one slot down.
        menu.itemAt(idx).setEnabled(false);
        menu.getItem(idx).setVisible(false);
        int count = menu.itemCount();

        // Each later item moves into the slot before it and is placed at y equal to idx times the
        // removed item's height, so item heights are taken as uniform. Removing index 1 of 4 puts
        // old items 2 and 3 at y of one and two offsets. The last slot keeps its old reference but
        // falls outside the reduced count.
        for (short offset = menu.getItem(idx).height; idx < count - 1; idx++) {
            menu.setItem(idx, menu.getItem(idx + 1));
            menu.getItem(idx).setPosition((short) 0, (short) (idx * offset));
        }

        menu.count = count - 1;
        menu.refreshBounds();
    }

    public static ShortText formatMillis(int millis) {
        ShortText buffer = new ShortText();
        appendMillis(buffer, millis);
        return buffer;
    }

    public static void appendMillis(ShortText buffer, int millis) {
        // 125000 ms gives 2 minutes and 5 seconds, written 02:05. Leftover milliseconds are
        // dropped, and 100 or more minutes print three digits.
        int minutes = millis / 60000;
        int seconds = (millis - minutes * 60000) / 1000;
        if (minutes < 10) {
            buffer.appendAll(new ShortText(0));
        }
        buffer.appendAll(new ShortText(minutes));
        buffer.appendAll(TextUtil2.toBuffer(":"));
        if (seconds < 10) {
            buffer.appendAll(new ShortText(0));
        }
        buffer.appendAll(new ShortText(seconds));
    }

    public static void appendHours(ShortText builder, int millis) {
        // 3723000 ms gives 3723 seconds, which is hours 1, minutes 2 and seconds 3, written
        // 01:02:03.
        int totalSeconds = millis / 1000;
        int hours = totalSeconds / 3600;
        int remainder = totalSeconds - hours * 3600;
        int minutes = remainder / 60;
        int seconds = remainder - minutes * 60;
        if (hours < 10) {
            builder.appendAll(new ShortText(0));
        }
        builder.appendAll(new ShortText(hours));
        builder.appendAll(TextUtil2.toBuffer(":"));
        if (minutes < 10) {
            builder.appendAll(new ShortText(0));
        }
        builder.appendAll(new ShortText(minutes));
        builder.appendAll(TextUtil2.toBuffer(":"));
        if (seconds < 10) {
            builder.appendAll(new ShortText(0));
        }
        builder.appendAll(new ShortText(seconds));
    }

    public static ShortText textById(int id) {
        return loadText(id, -2145189828);
    }

    public static ShortText loadText(int textId, int resourceId) {
        // The slot is acquired and released around a single read.
        ObjectHandle handle = TileCache.acquireSlot(resourceId);
        ShortText result = ShortText.cast(handle.source.getValue(textId));
        TileCache.releaseSlot(handle);
        return result;
    }

    public static ShortText modeName(int mode) {
        {
            ShortText selectedSr = null;
            // Modes 0 to 11 map to texts 11 to 22; any other mode returns null.
            switch (mode) {
                case 0:
                    selectedSr = ResourceAccess.getShortTextAt(-2145451974, 11);
                    break;
                case 1:
                    selectedSr = ResourceAccess.getShortTextAt(-2145451974, 12);
                    break;
                case 2:
                    selectedSr = ResourceAccess.getShortTextAt(-2145451974, 13);
                    break;
                case 3:
                    selectedSr = ResourceAccess.getShortTextAt(-2145451974, 14);
                    break;
                case 4:
                    selectedSr = ResourceAccess.getShortTextAt(-2145451974, 15);
                    break;
                case 5:
                    selectedSr = ResourceAccess.getShortTextAt(-2145451974, 16);
                    break;
                case 6:
                    selectedSr = ResourceAccess.getShortTextAt(-2145451974, 17);
                    break;
                case 7:
                    selectedSr = ResourceAccess.getShortTextAt(-2145451974, 18);
                    break;
                case 8:
                    selectedSr = ResourceAccess.getShortTextAt(-2145451974, 19);
                    break;
                case 9:
                    selectedSr = ResourceAccess.getShortTextAt(-2145451974, 20);
                    break;
                case 10:
                    selectedSr = ResourceAccess.getShortTextAt(-2145451974, 21);
                    break;
                case 11:
                    selectedSr = ResourceAccess.getShortTextAt(-2145451974, 22);
                    break;
                default:
                    break;
            }
            return selectedSr;
        }
    }

    private static ShortText textOffset(int n, int base) {
        // Each helper adds its own base to n: hints start at 36, unlocked texts at 48, medals at
        // 25 and bonuses at 31.
        return loadText(base + n, -2145451974);
    }

    public static ShortText unlockHintText(int n) {
        return textOffset(n, 36);
    }

    public static ShortText modeUnlockedText(int n) {
        return textOffset(n, 48);
    }

    public static ShortText medalText(int n) {
        return textOffset(n, 25);
    }

    public static ShortText bonusText(int n) {
        return textOffset(n, 31);
    }

    public static void appendRoman(int val, ShortText buffer) {
        // Tens are always written as repeated X, so 40 gives XXXX. 9 gives IX, 14 gives XIV, and
        // zero or a negative value appends nothing.
        while (val > 0) {
            while (val >= 5) {
                while (val >= 10) {
                    buffer.appendString("X");
                    val = val - 10;
                }
                if (val == 9) {
                    buffer.appendString("IX");
                    val = val - 9;
                    continue;
                }
                if (val >= 5) {
                    buffer.appendString("V");
                    val = val - 5;
                }
            }
            if (val == 4) {
                buffer.appendString("IV");
                val = val - 4;
                continue;
            }
            if (val != 0) {
                buffer.appendString("I");
                val--;
            }
        }
    }
}
