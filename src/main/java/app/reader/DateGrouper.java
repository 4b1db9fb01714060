package app.reader;

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import app.book.BookGrouper;
import app.book.BookGroup;
import app.book.model.BookEntry;
import f.util.VectorSorter;
import lang.Messages;

/**
 * Groups books by the time they were last opened.
 */
final class DateGrouper implements BookGrouper
{

    DateGrouper(MainMenu r) {
    }

    /**
     * {@inheritDoc}
     */
    public final Vector group(final Vector v)
    {
        // Sorting newest first keeps each group in that order.
        new VectorSorter().sort(v, new DateComparator(this));
        Vector todayBooks = new Vector();
        Vector weekBooks = new Vector();
        Vector monthBooks = new Vector();
        Vector otherBooks = new Vector();

        // All four groups are always returned in this order, even when empty.
        Vector vx = new Vector();
        vx.addElement(new BookGroup(Messages.get("today"), todayBooks));
        vx.addElement(new BookGroup(Messages.get("last7days"), weekBooks));
        vx.addElement(new BookGroup(Messages.get("last30days"), monthBooks));
        vx.addElement(new BookGroup(Messages.get("older"), otherBooks));

        Calendar ca = Calendar.getInstance();
        ca.setTime(new Date());
        int m = ca.get(Calendar.DAY_OF_MONTH);
        long now = (new Date()).getTime();
        for (int i = 0; i < v.size(); i++ )
        {
            BookEntry vx2 = (BookEntry) v.elementAt(i);
            ca.setTime(new Date(vx2.lastOpened));
            int z = ca.get(Calendar.DAY_OF_MONTH);
            if (z == m && now - vx2.lastOpened < 1000L * 60 * 60 * 24)
            {
                todayBooks.addElement(vx2);
            }
            else
            {
                // Seven days is 604800000 ms, which fits in an int.
                if (vx2.lastOpened > ( (now - (1000 * 60 * 60 * 24 * 7))))
                {
                    weekBooks.addElement(vx2);
                }
                else if (vx2.lastOpened > ( (now - (1000L * 60 * 60 * 24 * 30))))
                {
                    monthBooks.addElement(vx2);
                }
                else
                {
                    otherBooks.addElement(vx2);
                }
            }
        }
        return vx;
    }

}
