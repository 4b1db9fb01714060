package app.reader;

import f.b.BookComparator;
import f.b.entries.BookPosition;

/**
 * Orders BookPosition values by ascending position.
 */
final class PositionComparator implements BookComparator {
	PositionComparator(EntryStore entryStore) {}

	public final int compare(Object os1, Object os2) {
		BookPosition pos1 = (BookPosition) os1;
		BookPosition pos2 = (BookPosition) os2;
		// Compares explicitly instead of subtracting, so large positions cannot overflow the
		// result.
		if (pos1.position == pos2.position) return 0;
		if (pos1.position > pos2.position) return 1;
		return -1;
	}
}
