package app.reader;

import f.b.entries.MenuItem;
import lang.Messages;

import java.util.Vector;

/**
 * Singleton holding the fixed top-level menu entries in display order: recent books first, then
 * book types.
 */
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

		MenuItem items = new MenuItem();
		items.setTitle(Messages.get("mostRecentBooks"));
		items.setGrouper(new DateGrouper(this));
		this.menuItems.addElement(items);

		items = new MenuItem();
		items.setTitle(Messages.get("bookTypes"));
		items.setGrouper(new FormatGrouper(this));
		this.menuItems.addElement(items);
	}
}
