import static org.junit.Assert.assertEquals;

import org.junit.Test;

// The statistics screen (IconMenu.onStep) shows the eight averages Stats keeps as 16.16 fixed-point numbers:
// Stats.adjust scales them, NumericFormatter.mixDigits turns them into hundredths, createFormatted prints them
// in the format mapCategory picks.
public class StatsDisplayTest {
    private static int fixed(int n) {
        return FixedMath.shiftLeft(n, 16);
    }

    private static int ratio(int num, int den) {
        return FixedMath.invScale(fixed(den), 16, fixed(num));
    }

    private static String shown(int value, byte kind) {
        int hundredths = NumericFormatter.mixDigits(Stats.adjust(value, kind), 16);
        return TextUtil2.readString(NumericFormatter.createFormatted(hundredths, NumericFormatter.mapCategory(kind)));
    }

    @Test
    public void ratiosShowAsRoundedPercent() {
        assertEquals("50%", shown(ratio(2, 4), (byte) 0));
        // One third rounds to 33, two thirds to 67.
        assertEquals("33%", shown(ratio(1, 3), (byte) 5));
        assertEquals("67%", shown(ratio(2, 3), (byte) 7));
    }

    @Test
    public void perMinuteRatesAreCappedAtNineNine() {
        int cap = Stats.adjust(fixed(50), (byte) 3);
        // Twelve under kind 2 reaches the same cap as fifty under kind 3.
        assertEquals(cap, Stats.adjust(fixed(12), (byte) 2));
        assertEquals(989, NumericFormatter.mixDigits(cap, 16));
        // Kind 6 leaves 2.5 unchanged.
        assertEquals(ratio(5, 2), Stats.adjust(ratio(5, 2), (byte) 6));
    }

    @Test
    public void aTenthRoundedUpCarriesIntoTheWholePart() {
        MarathonGameTest game = new MarathonGameTest(); // the built archive: the separator is a text of the language
        game.openTheBuiltArchive();
        String separator = TextUtil2.readString(TextUtil.loadText(24, -2145451974));
        // 197 hundredths is 1.97; rounded to tenths it becomes 2.0, so the carry reaches the whole
        // part.
        String shown = TextUtil2.readString(NumericFormatter.createFormatted(197, NumericFormatter.mapCategory((byte) 2)));
        // Restored before asserting, so a failing check cannot leave the archive open for later
        // tests.
        game.restore();
        assertEquals("2" + separator + "0", shown);
    }
}
