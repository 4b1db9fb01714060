package app.book;

/**
 * Orders two objects: negative, zero or positive as the first sorts before, with or after the
 * second.
 */
public interface BookComparator {
	int compare(Object a, Object b);
}
