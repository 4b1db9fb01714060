/*
 * Singleton that holds the top-level menu entries, built once at class load with titles from
 * Messages. One entry lists the most recent books, grouped by DateGrouper, and the other lists
 * book types, grouped by FormatGrouper. getItems returns the live Vector itself.
 */
package app.reader;

import f.b.entries.MenuItem;
import lang.Messages;

import java.util.Vector;

public final class MainMenu {
	private Vector menuItems;
	private static MainMenu instance = new MainMenu();

	public final Vector getItems() {
		return this.menuItems;
	}

	public static MainMenu getInstance() {
		return instance;
	}

	private MainMenu() {
		this.menuItems = new Vector();

		MenuItem item = new MenuItem();
		item.setTitle(Messages.get("mostRecentBooks"));
		item.setGrouper(new DateGrouper(this));
		this.menuItems.addElement(item);

		item = new MenuItem();
		item.setTitle(Messages.get("bookTypes"));
		item.setGrouper(new FormatGrouper(this));
		this.menuItems.addElement(item);
	}
}
