public final class GameConstants
{
	public static int getStartLevel()
	{
		return 1;
	}

	public static int getPieceCount()
	{
		return 21;
	}

	public static int getRowCount()
	{
		return 24;
	}

	public static int getMaxScore()
	{
		return 87;
	}
}
