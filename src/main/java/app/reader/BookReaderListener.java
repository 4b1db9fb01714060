package app.reader;

import f.b.content.BookNode;

/**
 * Callbacks from the book reader; refresh is called by the page tasks after a new range has
 * loaded.
 */
public interface BookReaderListener
{

    public abstract void onEntryChanged(f.b.b.b entry);

    public abstract void onBookLoaded(BookNode item);

    public abstract BookNode getCurrentBook();

    public abstract void refresh();

    public abstract f.b.b.b createEntry(BookNode item);

    public abstract double getProgress(BookNode item);

    public abstract int getPositionForProgress(double progress);

    public abstract void setPage(int page);
}
