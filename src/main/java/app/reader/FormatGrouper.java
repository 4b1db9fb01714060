/*
 * Sorts books by title and splits them into FB2, TXT and other groups by their numeric format
 * code, always returning the three groups in that order.
 */
package app.reader;

import java.util.Vector;

import app.book.BookGrouper;
import app.book.BookGroup;
import app.book.model.BookEntry;
import f.util.VectorSorter;
import lang.Messages;

/**
 * Groups books by file format.
 */
final class FormatGrouper implements BookGrouper
{

    FormatGrouper(MainMenu r) {
    }

    /**
     * {@inheritDoc}
     */
    public final Vector group(final Vector v)
    {
        // Title order is set before the split, so each group stays alphabetical, because the loop
        // appends in the order of v.
        new VectorSorter().sort(v, new TitleComparator(this));
        Vector fb2Books = new Vector();
        Vector txtBooks = new Vector();
        Vector others = new Vector();

        Vector groups = new Vector();
        groups.addElement(new BookGroup("FB2", fb2Books));
        groups.addElement(new BookGroup("TXT", txtBooks));
        groups.addElement(new BookGroup(Messages.get("other"), others));

        for (int i = 0; i < v.size(); i++ )
        {
            BookEntry book = (BookEntry) v.elementAt(i);
            // Format 1 goes to FB2 and 0 to TXT; any other code, such as 2, falls to the localized
            // other group.
            if (book.format == 1)
            {
                fb2Books.addElement(book);
            }
            else if (book.format == 0)
            {
                txtBooks.addElement(book);
            }
            else
            {
                others.addElement(book);
            }
        }
        return groups;
    }

}
