/*
 * Lists file system roots and directory contents as sorted FileEntry items through the
 * FileConnection API. Both paths go through buildEntries, which opens each child by URL, applies
 * the extension filters and fills the name, URL, directory flag and sizes. With the filter list
 * empty, matchesFilter lets every entry through.
 */
package app.reader;

import f.b.FileEntry;
import f.util.Log;
import f.util.VectorSorter;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

public final class FileBrowser
{
    private Vector filters;

    public FileBrowser()
    {
        filters = new Vector();
    }

    public final Vector listRoots()
    {
        Enumeration e = FileSystemRegistry.listRoots();
        Vector v = new Vector();
        while (e.hasMoreElements())
        {
            String s = (String) e.nextElement();
            if (s.indexOf(":") > 0 || s.length() <= 2)
                v.addElement(s);
        }
        return buildEntries("file:///", v.elements(), true);
    }

    /**
     * The path must be a full file URL ending in a separator, because child names are appended to
     * it directly. The directory connection is closed in finally even if listing throws.
     */
    public final Vector listDirectory(String path) throws IOException
    {
        FileConnection fc = (FileConnection) Connector.open(path, Connector.READ);
        try
        {
            Enumeration e = fc.list();
            return buildEntries(path, e, false);
        }
        finally
        {
            fc.close();
        }
    }

    private Vector buildEntries(String path, Enumeration e, boolean isRoot)
    {
        Vector v = new Vector();
        while (e.hasMoreElements())
        {
            FileConnection fc = null;
            try
            {
                String s = (String) e.nextElement();
                // Each child gets its own read connection, closed after use; one that fails to
                // open or query is logged and skipped, and the rest still list.
                fc = (FileConnection) Connector.open(path + s, Connector.READ);
                if (!matchesFilter(fc))
                    continue;
                FileEntry fe = new FileEntry();
                fe.name = s;
                fe.url = path + s;
                fe.directory = fc.isDirectory();
                if (!fe.directory)
                    fe.size = fc.fileSize();
                // Roots are always marked as directories and also get the total and free space of
                // their file system.
                if (isRoot)
                {
                    fe.directory = true;
                    fe.totalSize = fc.totalSize();
                    fe.availableSize = fc.availableSize();
                }
                v.addElement(fe);
            }
            catch (Exception ex)
            {
                Log.error("FileManager.getFileEntities",
                        ex);
            }
            finally
            {
                if (fc != null)
                    try
                    {
                        fc.close();
                    }
                    catch (IOException ex)
                    {
                        Log.error("FileManager.getFileEntities", ex);
                    }
            }
        }
        // The result is ordered by VectorSorter's default sort before it is returned.
        new VectorSorter().sort(v);
        return v;
    }

    /**
     * Directories always pass. A file passes when there are no filters, when "*" is among them, or
     * when its name ends with any filter string; for example, filter ".fb2" accepts "book.fb2".
     * The test is case-sensitive.
     */
    private boolean matchesFilter(FileConnection fc)
    {
        if (fc.isDirectory())
            return true;
        if (filters.isEmpty())
            return true;
        if (filters.contains("*"))
            return true;
        for (int i = 0; i < filters.size(); i++)
            if (fc.getName().endsWith((String) filters.elementAt(i)))
                return true;

        return false;
    }
}
