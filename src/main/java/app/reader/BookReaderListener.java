package app.reader;

import app.book.layout.BookNode;
import app.book.model.BookEntry;
import app.book.model.BookPosition;

/**
 * Callbacks from the book reader; refresh is called by the page tasks after a new range has
 * loaded.
 */
public interface BookReaderListener
{

    public abstract void onEntryChanged(BookPosition entry);

    public abstract void onBookLoaded(BookNode item);

    public abstract BookNode getCurrentBook();

    public abstract void refresh();

    public abstract BookPosition createEntry(BookNode item);

    public abstract double getProgress(BookNode item);

    public abstract int getPositionForProgress(double progress);

    public abstract void setPage(int page);

    public abstract void openBook(BookEntry book, int width, BookPosition position);
}
