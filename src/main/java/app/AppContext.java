package app;

import f.b.AppConfig;

/**
 * Holds the program's configuration; reset brings the defaults back.
 */
public final class AppContext {
	public static AppContext instance = new AppContext();
	private AppConfig config = new AppConfig();

	public static AppConfig getConfig() {
		return instance.config;
	}

	public final void reset() {
		config = new AppConfig();
	}
}
