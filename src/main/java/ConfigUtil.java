/**
 * Static helpers that store the shared random seed in the game context and draw random integers
 * within a range.
 */
public final class ConfigUtil
{
  public static void setRandomSeed(int val)
  {
    GameContext.getInstance().randomSeed = val;
  }

  public static int randomBetween(int from, int to)
  {
    return MathUtil.randomInt(from, to);
  }
}
