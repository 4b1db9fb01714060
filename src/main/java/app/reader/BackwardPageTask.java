/*
 * Loads, on a thread of its own, the text window that ends just before a given position. It
 * rebuilds the reader's loaded nodes from that window and asks the listener to redraw. The window
 * spans at most 10000 positions and is clamped to the book's bounds, and clamping sets the
 * matching end or start flag. The loading flag is cleared whether the load succeeds or throws.
 */
package app.reader;

import app.book.layout.BookNode;
import f.util.Log;

final class BackwardPageTask extends Thread
{
    private FB2BookReader reader;
    private final int pos;

    BackwardPageTask(FB2BookReader reader, int pos)
    {
        this.reader = reader;
        this.pos = pos;
    }

    public final void run()
    {
        try
        {
            reader.rangeEnd = pos - 1;
            if (reader.rangeEnd > FB2BookReader.getMaxPosition(reader))
            {
                reader.rangeEnd = FB2BookReader.getMaxPosition(reader);
                FB2BookReader.setEndReached(reader, true);
            }
            // Example: pos 25000 gives rangeEnd 24999 and rangeStart 14999, while pos 5000 gives
            // rangeStart -5001, which is raised to the minimum with the start flag set.
            reader.rangeStart = reader.rangeEnd - 10000;
            if (reader.rangeStart < FB2BookReader.getMinPosition(reader))
            {
                FB2BookReader.setStartReached(reader, true);
                reader.rangeStart = FB2BookReader.getMinPosition(reader);
            }
            FB2BookReader.getItems(reader).removeAllElements();
            // The current first node is saved before the lists are cleared, then inserted into the
            // newly loaded nodes and reparented to them, so it stays attached after the earlier
            // text loads.
            BookNode prevNode = FB2BookReader.getFirstNode(reader);
            FB2BookReader.setAnchorNode(reader, null);
            FB2BookReader.setPendingNode(reader, null);
            FB2BookReader.loadRange(reader);
            FB2BookReader.getLoadedNodes(reader).insert(prevNode);
            prevNode.setParent(FB2BookReader.getLoadedNodes(reader));
            FB2BookReader.getListener(reader).refresh();
        }
        catch (Exception e)
        {
            Log.error("FB2BookReader.notifyGetBookItem.backward", e);
        }
        // Placed outside the try so that loading is cleared even after an exception.
        FB2BookReader.setLoading(reader, false);
    }
}
