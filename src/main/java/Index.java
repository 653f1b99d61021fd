// Where a sound lives in the music cell (cell 16): sound n is value n of that cell.
public final class Index {
    public static int of(int sound) {
        return sound;
    }
}
