/*
 * Sorts the given books newest first and puts them into four groups: today, last 7 days, last 30
 * days and older. The groups are returned in that fixed order, even when some are empty. Each book
 * lands in exactly one group, chosen by comparing its lastOpened time with the current time.
 */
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
        // Sorting comes first so that the loop, which appends in the order of v, fills each group
        // newest first.
        new VectorSorter().sort(v, new DateComparator(this));
        Vector todayBooks = new Vector();
        Vector weekBooks = new Vector();
        Vector monthBooks = new Vector();
        Vector otherBooks = new Vector();

        Vector groups = new Vector();
        groups.addElement(new BookGroup(Messages.get("today"), todayBooks));
        groups.addElement(new BookGroup(Messages.get("last7days"), weekBooks));
        groups.addElement(new BookGroup(Messages.get("last30days"), monthBooks));
        groups.addElement(new BookGroup(Messages.get("older"), otherBooks));

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        int today = calendar.get(Calendar.DAY_OF_MONTH);
        long now = (new Date()).getTime();
        for (int i = 0; i < v.size(); i++ )
        {
            BookEntry book = (BookEntry) v.elementAt(i);
            calendar.setTime(new Date(book.lastOpened));
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            // Today needs both the same day of month and an age under 24 hours: a book opened on
            // the 10th a month ago matches the day but fails the age test.
            if (day == today && now - book.lastOpened < 1000L * 60 * 60 * 24)
            {
                todayBooks.addElement(book);
            }
            else
            {
                // A book opened exactly 7 days ago is not strictly greater and falls to the 30-day
                // test. The L there keeps 30 days (2,592,000,000 ms) from overflowing int, while 7
                // days (604,800,000 ms) fits.
                if (book.lastOpened > ( (now - (1000 * 60 * 60 * 24 * 7))))
                {
                    weekBooks.addElement(book);
                }
                else if (book.lastOpened > ( (now - (1000L * 60 * 60 * 24 * 30))))
                {
                    monthBooks.addElement(book);
                }
                else
                {
                    otherBooks.addElement(book);
                }
            }
        }
        return groups;
    }

}
