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
        // Sorting first keeps each group in title order.
        new VectorSorter().sort(v, new TitleComparator(this));
        Vector fb2Books = new Vector();
        Vector txtBooks = new Vector();
        Vector others = new Vector();

        // All three groups are always returned in this order, even when empty.
        Vector vx = new Vector();
        vx.addElement(new BookGroup("FB2", fb2Books));
        vx.addElement(new BookGroup("TXT", txtBooks));
        vx.addElement(new BookGroup(Messages.get("other"), others));

        for (int i = 0; i < v.size(); i++ )
        {
            BookEntry vx2 = (BookEntry) v.elementAt(i);
            // Format 1 goes to FB2, 0 to TXT, and any other value to the last group.
            if (vx2.format == 1)
            {
                fb2Books.addElement(vx2);
            }
            else if (vx2.format == 0)
            {
                txtBooks.addElement(vx2);
            }
            else
            {
                others.addElement(vx2);
            }
        }
        return vx;
    }

}
