package f.b.entries;

import app.book.BookGrouper;

/**
 * An entry of the library's main menu: its title and the grouper that splits the books.
 */
public final class MenuItem {
	private String title;
	private BookGrouper grouper;

	public final String getTitle() {
		return title;
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	public final BookGrouper getGrouper() {
		return grouper;
	}

	public final void setGrouper(BookGrouper grouper) {
		this.grouper = grouper;
	}
}
