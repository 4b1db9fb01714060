/*
 * Orders book entries by lastOpened, most recent first, which is the order DateGrouper sorts by
 * before it splits books into time groups.
 */
package app.reader;

import app.book.BookComparator;
import app.book.model.BookEntry;

final class DateComparator implements BookComparator
{

    DateComparator(DateGrouper r) {
    }


    /**
     * {@inheritDoc}
     */
    public final int compare(final Object a, final Object b)
    {
        BookEntry c = (BookEntry)a;
        BookEntry d = (BookEntry)b;
        
        if (c.lastOpened == d.lastOpened)
        {
            return 0;
        }
        // An earlier a yields 1, so it is placed after b.
        if (c.lastOpened < d.lastOpened)
        {
            return 1;
        }
        return - 1;
    }

}
