package app.reader;

import f.b.StoredObject;
import app.book.model.BookEntry;
import app.book.model.BookPosition;
import f.util.VectorSorter;

import java.util.Vector;

/**
 * Store of entries by book id and type: 0 is a book's single entry, 1 bookmarks, 2 annotations.
 */
public final class EntryStore
{
    /**
     * Built at class load, so all entries are read from DataStore on first use.
     */
    public static EntryStore instance = new EntryStore();
    private Vector entries;
    private DataStore loader;
    private VectorSorter sorter;
    private static Class entryClass;

    EntryStore()
    {
        entries = new Vector();
        loader = new DataStore();
        sorter = new VectorSorter();
        entries = loader.loadList(entryClass != null ? entryClass : (entryClass =
                getClass("app.book.model.BookPosition")));
    }

    /**
     * Wraps ClassNotFoundException in an unchecked error so callers need no try block.
     */
    private static Class getClass(String className)
    {
        Class constructedClass;
        try
        {
            constructedClass = Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
        return constructedClass;
    }

    public final BookPosition findEntryFor(BookEntry book)
    {
        return findEntryByIdValue(book.getId());
    }

    private BookPosition findEntryByIdValue(int id)
    {
        for (int i = 0; i < entries.size(); i++)
            if (getEntryAt(i).bookId == id && getEntryAt(i).type == 0)
                return getEntryAt(i);

        return null;
    }

    public final Vector getAnnotationsFor(BookEntry book)
    {
        int id = book.getId();
        Vector resultList = new Vector();
        for (int i = 0; i < entries.size(); i++)
            if (getEntryAt(i).bookId == id && getEntryAt(i).type == 2)
                resultList.addElement(getEntryAt(i));

        sortEntries(resultList);
        return resultList;
    }

    private void sortEntries(Vector entries)
    {
        sorter.sort(entries, new PositionComparator(this));
    }

    public final Vector getBookmarksFor(BookEntry book)
    {
        int id = book.getId();
        Vector resultList = new Vector();
        for (int i = 0; i < entries.size(); i++)
            if (getEntryAt(i).bookId == id && getEntryAt(i).type == 1)
                resultList.addElement(getEntryAt(i));

        sortEntries(resultList);
        return resultList;
    }

    private BookPosition getEntryAt(int index)
    {
        return (BookPosition) entries.elementAt(index);
    }

    public final void addEntry(BookPosition entry)
    {
        // A new type 0 entry replaces the book's old one and takes over its id.
        if (entry.type == 0)
        {
            StoredObject anotherEntry = findEntryByIdValue(entry.bookId);
            if (anotherEntry != null)
            {
                entry.setId(anotherEntry.getId());
                entries.removeElement(anotherEntry);
            }
        }
        entries.addElement(entry);
        DataStore.saveObject(entry);
    }

    /**
     * Appended and saved as given, without replacing any type 0 entry.
     */
    public final void addEntries(Vector positionEntries)
    {
        for (int i = 0; i < positionEntries.size(); i++)
            entries.addElement(positionEntries.elementAt(i));

        DataStore.saveObjects(positionEntries, entryClass != null ? entryClass : (entryClass =
                getClass("app.book.model.BookPosition")));
    }
}
