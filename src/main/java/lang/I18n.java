package lang;

import app.reader.SettingsManager;

/**
 * Applies the stored language at start.
 */
public final class I18n {
	public static void init() {
		Messages.setLanguage(SettingsManager.instance.getSettings().language);
	}
}
