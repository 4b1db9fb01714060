package misanix.widgets.menus;

import app.book.BookHolder;
import app.book.model.BookEntry;
import app.reader.BookManager;
import lang.Messages;
import misanix.widgets.CloseCallback;
import misanix.widgets.ItemGroup;
import misanix.widgets.LabelItem;

/**
 * The start screen of devices without a touch screen: the current book, then the library's
 * entries.
 */
public final class HomeMenu {
	public final ItemGroup build(final BookHolder holder) {
		ItemGroup group = LibraryMenu.group(holder, "home");
		BookEntry book = BookManager.instance.getCurrentBook();
		if (book != null) {
			LabelItem label = new LabelItem();
			label.setLabel(Messages.get("currentBook"));
			group.addItem(label);
			// Closing the book builds the screen again, so the row shows the new status.
			group.addItem(LibraryMenu.bookItem(holder, book, new CloseCallback() {
				public void invoke() {
					holder.setRoot(build(holder));
				}
			}));
			label = new LabelItem();
			label.setLabel(Messages.get("library"));
			group.addItem(label);
		}
		LibraryMenu.addEntries(holder, group);
		return group;
	}
}
