/**
 * Static getters for fixed platform values: key codes for directions, soft keys, fire, clear, star
 * (42) and pound (35); sleep intervals; tile size; screen size (240 wide, 320 high); and scale
 * factors.
 */
public final class Constants {
	public static int getKeyFire() {
		return -5;
	}

	public static int getKeyLeftSoft() {
		return -6;
	}

	public static int getKeyClear() {
		return -8;
	}

	/**
	 * getKeyBack returns 99999, the same value as the six getIgnoredKey getters, so a comparison
	 * against that value cannot tell these keys apart.
	 */
	public static int getKeyBack() {
		return 99999;
	}

	public static int getKeyRightSoft() {
		return -7;
	}

	public static int getKeyDown() {
		return -2;
	}

	public static int getIgnoredKey1() {
		return 99999;
	}

	public static int getKeyLeft() {
		return -3;
	}

	public static int getIgnoredKey2() {
		return 99999;
	}

	public static int getKeyPound() {
		return 35;
	}

	public static int getKeyRight() {
		return -4;
	}

	public static int getIgnoredKey3() {
		return 99999;
	}

	public static int getKeyStar() {
		return 42;
	}

	public static int getIgnoredKey4() {
		return 99999;
	}

	public static int getKeyUp() {
		return -1;
	}

	public static int getIgnoredKey5() {
		return 99999;
	}

	public static int getIgnoredKey6() {
		return 99999;
	}

	/**
	 * The suspended interval (100) is ten times the per-frame interval (10).
	 */
	public static int getSuspendedSleepMillis() {
		return 100;
	}

	public static int getFrameSleepMillis() {
		return 10;
	}

	public static int getVolumeShift() {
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

	public static int getScreenHeight() {
		return 320;
	}

	public static int getScreenWidth() {
		return 240;
	}

	public static int getVibrationScale() {
		return 1;
	}
}
