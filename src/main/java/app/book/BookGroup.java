package app.book;

import java.util.Vector;

/**
 * A titled group of books, as a BookGrouper makes them.
 */
public final class BookGroup {
	private String title;
	private Vector books;

	public BookGroup(String title, Vector books) {
		this.title = title;
		this.books = books;
	}

	public final String getTitle() {
		return title;
	}

	public final Vector getBooks() {
		return books;
	}
}
