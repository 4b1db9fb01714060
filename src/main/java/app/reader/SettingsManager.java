/*
 * Singleton that lazily loads the settings object of class g from record id 1 in the DataStore.
 * When loading fails it creates defaults, saves them and applies their language. resetSettings
 * deletes the store and drops the cached copy, so the next getSettings call creates defaults
 * again.
 */
package app.reader;

import f.b.g;
import lang.Messages;

public final class SettingsManager {
	private DataStore store = new DataStore();

	public static SettingsManager instance = new SettingsManager();
	private g settings = null;
	private static Class settingsClass;

	public final g getSettings() {
		if (this.settings == null) {
			Class clazz = settingsClass;
			if (clazz == null) {
				try {
					clazz = Class.forName("f.b.g");
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
				settingsClass = clazz;
			}
			// Id 1 matches the first addRecord into an empty store, which is where saveObject
			// places the default settings.
			this.settings = (g) DataStore.loadObject(1, clazz);
			if (this.settings == null) {
				this.settings = new g();
				DataStore.saveObject(this.settings);
				Messages.setLanguage(this.settings.language);
			}
		}
		return this.settings;
	}

	public final void resetSettings() {
		Class clazz = settingsClass;
		if (clazz == null) {
			try {
				clazz = Class.forName("f.b.g");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			settingsClass = clazz;
		}
		DataStore.cleanAllRecords(clazz);
		this.settings = null;
	}

	public final void saveSettings() {
		DataStore.saveObject(getSettings());
	}

	private SettingsManager() {
	}
}
