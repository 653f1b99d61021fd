public final class Constants {
	public static int getPlaceholderA() {
		return -5;
	}

	public static int getPlaceholderB() {
		return -6;
	}

	public static int getPlaceholderC() {
		return -8;
	}

	public static int getMaxValueD() {
		return 99999;
	}

	public static int getPlaceholderE() {
		return -7;
	}

	public static int getPlaceholderF() {
		return -2;
	}

	public static int getMaxValueG() {
		return 99999;
	}

	public static int getPlaceholderH() {
		return -3;
	}

	public static int getMaxValueI() {
		return 99999;
	}

	public static int getBonusJ() {
		return 35;
	}

	public static int getPlaceholderK() {
		return -4;
	}

	public static int getMaxValueL() {
		return 99999;
	}

	public static int getBonusM() {
		return 42;
	}

	public static int getMaxValueN() {
		return 99999;
	}

	public static int getPlaceholderO() {
		return -1;
	}

	public static int getMaxValueP() {
		return 99999;
	}

	public static int getMaxValueQ() {
		return 99999;
	}

	public static int getScreenWidthLimit() {
		return 100;
	}

	public static int getMinLevel() {
		return 10;
	}

	public static int getZero() {
		return 0;
	}

	public static int getTileSize() {
		return 16;
	}

	public static int getTileSizeV() {
		return 16;
	}

	public static int getZeroW() {
		return 0;
	}

	public static int getScreenWidth() {
		return 320;
	}

	public static int getScreenHeight() {
		return 240;
	}

	public static int getOne() {
		return 1;
	}
}
