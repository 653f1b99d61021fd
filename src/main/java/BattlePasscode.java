/**
 * Reads a digit code typed after key 7 has been held down. Pressing 7 from idle registers the
 * panel, and once onChange has added up 3000 of delta while it is still held, input mode 1 is
 * switched on and keys start to be collected. Each key is matched against the patterns in the 26
 * slots of the sprite registry. A full match passes the trailing digits, as a number, to that
 * entry's onSelect. Entry ends when no pattern can still match or when 3000 of delta pass without
 * a key, and finish then restores the saved input mode and unregisters the panel.
 */
public final class BattlePasscode extends InputHandler
{
    public ForwardingLayer panel;
    public int digitCount;
    public int digits[] = null;
    public int target;
    public boolean active;
    public int state;
    public int elapsed;
    public int timer;

    public BattlePasscode()
    {
        state = 0;
        panel = new ForwardingLayer();
        panel.target = this;
        // Holds the key codes of the current entry; startTimer resets digitCount to 0, so each
        // entry refills the buffer from index 0.
        digits = new int[13];
    }

    private void startTimer()
    {
        InputModeManager menu = AppContext.instance().getInputModes();
        // target keeps what setMode returns, and finish hands it back to setMode when entry ends.
        target = menu.setMode(1);
        active = true;
        digitCount = 0;
        elapsed = 0;
    }

    private void finish()
    {
        if(active)
        {
            InputModeManager menu = AppContext.instance().getInputModes();
            // The saved mode is put back only if mode 1 is still current, so a mode set elsewhere
            // in the meantime is left alone.
            if(menu.mode == 1)
            {
                target = menu.setMode(target);
            }
            active = false;
        }
        // finish always clears state and unregisters the panel, even when entry never became
        // active.
        state = 0;
        panel.unregister();
    }

    private void pressDigit(int key)
    {
        // Stays true unless some entry still matches as a prefix; a key outside 7..16 skips
        // matching entirely, so it ends entry.
        boolean matchStopped = true;
        if(key >= 7 && key <= 16)
        {
            digits[digitCount++] = key;
            SpriteRegistry data = AppContext.instance().getSpriteRegistry();
            for(int slot = 0; slot < 26; slot++)
            {
                ListState entry = data.get(slot);
                if(entry != null)
                {
                    int match = matchPattern(entry, digits, digitCount);
                    if(match == 2)
                    {
                        // A dirty entry only has its dirty mark cleared on a full match, and
                        // onSelect is not called.
                        if(entry.dirty)
                        {
                            entry.clearDirty();
                        } else
                        {
                            int value = extractValue(entry, digits, digitCount);
                            entry.onSelect(value);
                        }
                        finish();
                        return;
                    }
                    if(match == 1)
                    {
                        matchStopped = false;
                    }
                }
            }

        }
        if(matchStopped)
        {
            finish();
        }
    }

    // 0: mismatch, 1: matches so far, 2: pattern and trailing digits complete
    private static int matchPattern(ListState entry, int digits[], int digitCount)
    {
        int pattern[] = entry.values;
        int length = entry.size;
        int prefixCount = entry.index;
        // Only the first min(digitCount, size) keys are compared with the pattern; the next index
        // keys are free digits. Example: size 4 and index 2 return 1 after five matching keys and
        // 2 after six.
        int checkLength = MathUtil.minInt(digitCount, length);
        for(int i = 0; i < checkLength; i++)
        {
            if(digits[i] != pattern[i])
            {
                return 0;
            }
        }

        if(digitCount == length + prefixCount)
        {
            return 2;
        }
        return 1;
    }

    private static int extractValue(ListState entry, int digits[], int digitCount)
    {
        int prefixCount = entry.index;
        int value = 0;
        // Takes the last index keys in typing order, so earlier keys are the more significant
        // digits. Example: index 2, with the last two keys mapping to 3 and then 5 through
        // levelIndex, gives 35.
        for(int i = prefixCount - 1; i >= 0; i--)
        {
            value = value * 10 + TextUtil.levelIndex(digits[digitCount - 1 - i]);
        }

        return value;
    }

    public final void onChange(int flag, int delta)
    {
        // While 7 is held and entry has not started, timer builds up toward the 3000 threshold;
        // while active with 7 released, elapsed counts toward the idle timeout; with neither, the
        // panel unregisters itself.
        if(state == 7 && !active)
        {
            timer += delta;
            if(timer >= 3000)
            {
                startTimer();
            }
        } else
        if(state == 7 || active)
        {
            if(state != 7)
            {
                elapsed += delta;
                if(elapsed >= 3000)
                {
                    finish();
                }
            }
        } else
        {
            panel.unregister();
        }
    }

    public final boolean handleKey(int i, boolean flag)
    {
        boolean consumed = false;
        if(!flag)
        {
            if(active)
            {
                // Any press during entry restarts the idle timeout.
                elapsed = 0;
                pressDigit(i);
                consumed = true;
            } else
            if(i == 7 && state == 0)
            {
                // Marks key 7 as held; the release branch below clears state only when the
                // released key equals this value.
                state = i;
                timer = 0;
                panel.register();
            }
        } else
        if(i == state) // the held 0 let go (the auto-tester's key releases must not end the hold)
        {
            state = 0;
        }
        return consumed;
    }
}
