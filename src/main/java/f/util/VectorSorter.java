package f.util;

import app.book.BookComparator;

import java.util.Vector;

/**
 * Sorts a Vector in place: by a comparator, or by the elements' text.
 */
public final class VectorSorter {
	public final void sort(Vector v) {
		sort(v, new BookComparator() {
			public int compare(Object a, Object b) {
				return String.valueOf(a).toLowerCase().compareTo(String.valueOf(b).toLowerCase());
			}
		});
	}

	/**
	 * Insertion sort, so equal elements keep their order.
	 */
	public final void sort(Vector v, BookComparator comparator) {
		for (int i = 1; i < v.size(); i++) {
			Object item = v.elementAt(i);
			int j = i - 1;
			while (j >= 0 && comparator.compare(v.elementAt(j), item) > 0) {
				v.setElementAt(v.elementAt(j), j + 1);
				j--;
			}
			v.setElementAt(item, j + 1);
		}
	}
}
