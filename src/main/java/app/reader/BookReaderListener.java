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

    public abstract void onLineShown(BookNode item);

    public abstract BookNode getCurrentLine();

    public abstract void refresh();

    public abstract BookPosition createEntry(BookNode item);

    public abstract double getProgress(BookNode item);

    public abstract int getPositionForProgress(double progress);

    public abstract void setWidth(int width);

    public abstract void openBook(BookEntry book, int width, BookPosition position);
}
