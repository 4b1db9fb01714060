/*
 * Loads, on a thread of its own, the window that starts just after the last loaded node. The
 * window holds up to 10000 positions, is clamped to the book's bounds with the matching flags, and
 * has its nodes appended to the loaded ones before the listener refreshes. The loading flag is
 * cleared even on error.
 */
package app.reader;

import f.util.Log;

final class ForwardPageTask extends Thread
{
    private FB2BookReader reader;
    private final int pos;

    ForwardPageTask(FB2BookReader reader, int pos)
    {
        this.reader = reader;
        this.pos = pos;
    }

    public final void run()
    {
        try
        {
            // Example: pos 20000 with a last node of length 300 gives rangeStart 20300 and
            // rangeEnd 30300, unless that passes the maximum.
            reader.rangeStart = pos + FB2BookReader.getLastNode(reader).getLength();
            if (reader.rangeStart <= FB2BookReader.getMinPosition(reader))
            {
                FB2BookReader.setStartReached(reader, true);
                reader.rangeStart = FB2BookReader.getMinPosition(reader);
            }
            reader.rangeEnd = reader.rangeStart + 10000;
            if (reader.rangeEnd >= FB2BookReader.getMaxPosition(reader))
            {
                reader.rangeEnd = FB2BookReader.getMaxPosition(reader);
                FB2BookReader.setEndReached(reader, true);
            }
            FB2BookReader.getItems(reader).removeAllElements();
            // The last node becomes the anchor before loading, whereas the backward task clears
            // the anchor.
            FB2BookReader.setAnchorNode(reader, FB2BookReader.getLastNode(reader));
            FB2BookReader.loadRange(reader);
            FB2BookReader.appendLoaded(reader, FB2BookReader.getLoadedNodes(reader));
            FB2BookReader.getListener(reader).refresh();
        }
        catch (Exception e)
        {
            Log.error("FB2BookReader.notifyGetBookItem.forward", e);
        }
        // Placed outside the try so that loading is cleared even after an exception.
        FB2BookReader.setLoading(reader, false);
    }
}
