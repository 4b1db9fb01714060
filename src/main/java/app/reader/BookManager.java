/*
 * Holds the in-memory lists of books and their entries and keeps them in step with stored records.
 * loadAll fills the lists from the data store, while addBook and removeBook update the lists, the
 * dictionaries' book lists and the stored records together. reset wipes both memory and storage. A
 * single instance is built in the static initializer, and record classes are resolved by name on
 * first use and cached in static fields. It also scales cover images and tracks the current book
 * through the settings.
 */
package app.reader;

import app.AppContext;
import f.b.DictionaryItem;
import f.b.StoredObject;
import app.book.model.BookEntry;
import misanix.util.StepCalculator;

import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class BookManager
{
    private Vector books;
    /**
     * Records of class f.b.b.d, each keeping its own list of the books that reference it, as
     * removeBook relies on.
     */
    private Vector entries;
    private Vector extras;
    public static BookManager instance;
    private DataStore loader;
    private MainMenu annotations;
    private DictionaryStore dictionaries;
    /**
     * Each Class is looked up once, on first use, and reused after that.
     */
    private static Class itemClass;
    private static Class linkClass;
    private static Class bookClass;
    private static Class dictClass;
    private static Class styleClass;
    private static Class bookmarkClass;
    private static Class settingsClass;

    private BookManager()
    {
        books = new Vector();
        entries = new Vector();
        extras = new Vector();
        loader = new DataStore();
        annotations = MainMenu.getInstance();
        dictionaries = DictionaryStore.getInstance();
    }

    /**
     * Each list is replaced wholesale, so anything added to the lists before this call is dropped.
     */
    public final void loadAll()
    {
        entries = loader.loadList(itemClass != null ? itemClass : (itemClass =
                getClass("f.b.b.d")));
        extras = loader.loadList(linkClass != null ? linkClass : (linkClass =
                getClass("f.b.b.a")));
        books = loader.loadList(bookClass != null ? bookClass : (bookClass =
                getClass("app.book.model.BookEntry")));
    }

    public final void reset()
    {
        // Memory is cleared first, including each dictionary's book list, then every stored record
        // class with the positions read from it, then the app context and preferences.
        books.removeAllElements();
        entries.removeAllElements();
        extras.removeAllElements();
        Vector v = dictionaries.getDictionaries();
        for (int i = 0; i < v.size(); i++)
            ((DictionaryItem) v.elementAt(i)).getBooks().removeAllElements();

        DataStore.cleanAllRecords(bookClass != null ? bookClass : (bookClass =
                getClass("app.book.model.BookEntry")));
        DataStore.cleanAllRecords(itemClass != null ? itemClass : (itemClass =
                getClass("f.b.b.d")));
        DataStore.cleanAllRecords(linkClass != null ? linkClass : (linkClass =
                getClass("f.b.b.a")));
        DataStore.cleanAllRecords(dictClass != null ? dictClass : (dictClass =
                getClass("f.b.DictionaryItem")));
        DataStore.cleanAllRecords(styleClass != null ? styleClass : (styleClass =
                getClass("f.b.b.e")));
        DataStore.cleanAllRecords(bookmarkClass != null ? bookmarkClass : (bookmarkClass =
                getClass("app.book.model.BookPosition")));
        // Built after the position records are cleared, so the new store's constructor loads from
        // the emptied storage.
        EntryStore.instance = new EntryStore();
        DataStore.cleanAllRecords(settingsClass != null ? settingsClass : (settingsClass =
                getClass("f.b.g")));
        AppContext.instance.reset();
        SettingsManager.instance.resetSettings();
    }

    /**
     * Turns ClassNotFoundException into NoClassDefFoundError, an unchecked error, so callers need
     * no try block.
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

    /**
     * Linear search by id that returns null when no entry matches.
     */
    public final f.b.b.d findEntryById(int id)
    {
        for (int i = 0; i < entries.size(); i++)
        {
            f.b.b.d entry = (f.b.b.d) entries.elementAt(i);
            if (entry.getId() == id)
                return entry;
        }

        return null;
    }

    /**
     * Returns what copy() gives for the table's match rather than the table's own object, or null
     * when the path is absent.
     */
    public final DictionaryItem findDictionary(String path)
    {
        DictionaryItem d = (DictionaryItem) dictionaries.getDictionaryTable().get(path);
        if (d != null)
            return d.copy();
        else
            return null;
    }

    /**
     * Returns null for a null or empty name; otherwise it returns the first dictionary whose name
     * matches exactly, which is the stored object itself and not a copy.
     */
    public final DictionaryItem findDictionaryByName(String name)
    {
        if (name == null || "".equals(name))
            return null;
        Vector v = dictionaries.getDictionaries();
        for (int i = 0; i < v.size(); i++)
        {
            DictionaryItem d = (DictionaryItem) v.elementAt(i);
            if (d.getName().equals(name))
                return d;
        }

        return null;
    }

    public final Vector getBooks()
    {
        return books;
    }

    public final Vector getEntries()
    {
        return entries;
    }

    /**
     * Annotations come from the main menu's item list, not from EntryStore.
     */
    public final Vector getAnnotations()
    {
        return annotations.getItems();
    }

    /**
     * Adds the book only if absent but always stamps lastOpened with the current time in
     * milliseconds. It lists each of the book's entries not yet known and saves every entry before
     * the book, even when the book was already present.
     */
    public final void addBook(BookEntry book)
    {
        if (!books.contains(book))
            books.addElement(book);
        book.lastOpened = (new Date()).getTime();
        for (int i = 0; i < book.getEntryCount(); i++)
        {
            f.b.b.d entry = book.getEntry(i);
            if (!entries.contains(entry))
                entries.addElement(entry);
            DataStore.saveObject(entry);
        }

        DataStore.saveObject(book);
    }

    public final void saveBook(BookEntry book)
    {
        DataStore.saveObject(book);
    }

    /**
     * Does nothing for a book that is not listed. Otherwise it detaches the book from every entry,
     * deleting entries left without books. It then removes the book from each dictionary, deletes
     * its bookmarks, its linked and extra records and its own record, and finally drops it from
     * the list.
     */
    public final void removeBook(BookEntry book)
    {
        if (!books.contains(book))
            return;
        for (int i = 0; i < entries.size(); i++)
        {
            f.b.b.d entry = (f.b.b.d) entries.elementAt(i);
            if (entry.getBooks().contains(book))
            {
                entry.getBooks().removeElement(book);
                if (entry.getBooks().size() == 0)
                {
                    entries.removeElement(entry);
                    DataStore.deleteObject(entry);
                    // the next element moved into this index
                    i--;
                }
            }
        }

        Vector dictionaryList = dictionaries.getDictionaries();
        for (int i = 0; i < dictionaryList.size(); i++)
            ((DictionaryItem) dictionaryList.elementAt(i)).getBooks().removeElement(book);

        // Only the type 1 records, fetched through getBookmarksFor, are deleted here.
        Vector bookmarks = EntryStore.instance.getBookmarksFor(book);
        for (int i = 0; i < bookmarks.size(); i++)
            DataStore.deleteObject((StoredObject) bookmarks.elementAt(i));

        if (book.getLinkedRecord() != null)
            DataStore.deleteObject(book.getLinkedRecord());
        if (book.getExtraRecord() != null)
            DataStore.deleteObject(book.getExtraRecord());
        DataStore.deleteObject(book);
        books.removeElement(book);
    }

    /**
     * Returns the already-listed entry that equals the argument, so callers share one instance;
     * with no match the argument itself is returned and is not added.
     */
    public final f.b.b.d dedupeEntry(f.b.b.d entry)
    {
        for (int i = 0; i < entries.size(); i++)
        {
            f.b.b.d anotherEntry = (f.b.b.d) entries.elementAt(i);
            if (anotherEntry.equals(entry))
                return anotherEntry;
        }

        return entry;
    }

    /**
     * Scales down only when the image is both taller than 76 and wider than 50, keeping the aspect
     * ratio within 50x76. Example: 400x200 is wider, so the width is 50 and the height is
     * 50*200/400 = 25.
     */
    public static Image scaleCover(Image image)
    {
        int cW = 50;
        int cH = 76;
        if (image.getHeight() > cH && image.getWidth() > cW)
        {
            int width;
            int height;
            if (image.getWidth() > image.getHeight())
            {
                width = cW;
                height = cW * image.getHeight() / image.getWidth();
            } else
            {
                height = cH;
                width = cH * image.getWidth() / image.getHeight();
            }
            // The first fit can overshoot the other side. Example: 60x80 gets height 76 and width
            // 76*60/80 = 57, which is over 50, so the height becomes (int)(76*50/57f) = 66 and the
            // width 50.
            if (width > cW)
            {
                height = (int) (cH * (cW / (float) width));
                width = cW;
            }
            if (height > cH)
            {
                width = (int) (cW * (cH / (float) height));
                height = cH;
            }
            image = StepCalculator.resample(image, width, height);
        }
        return image;
    }

    /**
     * Exact match on url; returns null when no book has it.
     */
    public final BookEntry findBookByPath(String path)
    {
        for (int i = 0; i < books.size(); i++)
        {
            BookEntry entry = (BookEntry) books.elementAt(i);
            if (entry.url.equals(path))
                return entry;
        }

        return null;
    }

    /**
     * Matches the currentBookId from settings against the listed books, or returns null if that
     * book is not loaded.
     */
    public final BookEntry getCurrentBook()
    {
        int current = SettingsManager.instance.getSettings().currentBookId;
        for (int i = 0; i < books.size(); i++)
        {
            BookEntry entry = (BookEntry) books.elementAt(i);
            if (entry.getId() == current)
                return entry;
        }

        return null;
    }

    /**
     * The settings are saved at once, so the choice persists without a separate save.
     */
    public static void setCurrentBook(BookEntry book)
    {
        SettingsManager.instance.getSettings().currentBookId = book.getId();
        SettingsManager.instance.saveSettings();
    }

    static
    {
        instance = new BookManager();
    }
}
