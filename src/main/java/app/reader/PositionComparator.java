/*
 * Orders BookPosition objects ascending by their position strings parsed as integers, so a
 * non-numeric position throws NumberFormatException. Explicit comparisons avoid the overflow that
 * subtraction could cause.
 */
package app.reader;

import app.book.BookComparator;
import app.book.model.BookPosition;

final class PositionComparator implements BookComparator {
	PositionComparator(EntryStore entryStore) {}

	public final int compare(Object os1, Object os2) {
		BookPosition pos1 = (BookPosition) os1;
		BookPosition pos2 = (BookPosition) os2;
		int p1 = Integer.parseInt(pos1.position), p2 = Integer.parseInt(pos2.position);
		if (p1 == p2) return 0;
		if (p1 > p2) return 1;
		return -1;
	}
}
