/*
 * Orders book entries by title with String.compareTo, which is case-sensitive, so "Zebra" sorts
 * before "apple".
 */
package app.reader;

import app.book.BookComparator;
import app.book.model.BookEntry;

final class TitleComparator implements BookComparator
{

    TitleComparator(FormatGrouper r) {
    }


    /**
     * {@inheritDoc}
     */
    public final int compare(final Object a, final Object b)
    {
        BookEntry c = (BookEntry)a;
        BookEntry d = (BookEntry)b;
        return c.title.compareTo(d.title);
    }

}
