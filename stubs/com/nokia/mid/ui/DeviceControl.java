package com.nokia.mid.ui;

/**
 * Stand-in for the phone's backlight API, which no package serves: it keeps the last level set
 * instead of driving a real backlight.
 */
public final class DeviceControl {
	private static int lightLevel;

	public static void setLights(int num, int level) {
		lightLevel = level;
	}

	/**
	 * The level the program last asked for.
	 */
	public static int getLights() {
		return lightLevel;
	}
}
