/**
 * Returns fixed values: version parts 1, 21 and 87 and a row count of 24.
 */
public final class GameConstants
{
	public static int getVersionMajor()
	{
		return 1;
	}

	public static int getVersionMinor()
	{
		return 21;
	}

	public static int getRowCount()
	{
		return 24;
	}

	public static int getVersionBuild()
	{
		return 87;
	}
}
