package app.book;

import java.util.Vector;

/**
 * Splits books into BookGroups.
 */
public interface BookGrouper {
	Vector group(Vector books);
}
