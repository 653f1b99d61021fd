public final class ConfigUtil
{
  public static void setLevel(int val)
  {
    GameContext.getInstance().score = val;
  }

  public static int computeOffset(int from, int to)
  {
    return MathUtil.randomInt(from, to);
  }
}
