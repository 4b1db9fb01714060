package app.reader;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.xmlpull.v1.XmlPullParserException;

import app.AppContext;
import app.book.ReaderSettings;
import app.book.layout.BookNode;
import app.book.layout.TextChunk;
import app.book.model.BookEntry;
import app.book.model.BookPosition;
import f.b.b.a;
import f.b.b.d;
import f.b.image.ImageTask;
import f.d.errors.ReaderException;
import f.util.Log;
import f.util.errors.XmlParser;

/**
 * Reads an FB2 book in windows of positions around the reading place and links them into a chain
 * of lines. Positions count the chars of the text in the bodies' blocks plus one at the start of
 * each block and one for each image, so every block starts at a position of its own. A window
 * rangeStart..rangeEnd holds the whole blocks that reach into it; first and last are the ends of
 * the chain.
 */
public final class FB2BookReader implements BookReaderListener
{
    private static final String BLOCKS = " p v subtitle text-author td th empty-line ";
    /**
     * Parts whose start and end put a blank line before the next block.
     */
    private static final String PARTS = " section title epigraph poem stanza cite annotation ";
    private static final int PARAGRAPH_INDENT = 20;

    int rangeStart;
    int rangeEnd;
    private BookEntry book;
    private BookPosition savedPos;
    private int lineWidth;
    /**
     * The position past the last block; -1 until the book has been scanned.
     */
    private int maxPosition = -1;
    /**
     * Element id to its position, for links.
     */
    private Hashtable ids;
    private StyleCache styles;
    private Fb2ImageExtractor extractor;
    private boolean startReached;
    private boolean endReached;
    /**
     * True while a page task runs; onLineShown starts no other one until setLoading clears it.
     */
    private boolean loading;
    /**
     * The lines made by the last loadRange.
     */
    private Vector items = new Vector();
    private BookNode first;
    private BookNode last;
    private BookNode current;
    /**
     * The line the next loaded lines are linked behind, or null to load in front of the chain.
     */
    private BookNode anchor;
    /**
     * The line last added, whose length is set when the next one starts.
     */
    private BookNode pending;
    private Lines loaded;
    /**
     * The words (TextChunk) and images (ImageTask) of the block being read, and their positions.
     */
    private Vector words = new Vector();
    private Vector wordPositions = new Vector();

    public FB2BookReader()
    {
    }

    public final void openBook(final BookEntry e, final int width, final BookPosition loadFromPos)
    {
        Log.debug("FB2: Initializing Book " + e.url);
        // Only stores the request; the file is read in onEntryChanged.
        this.book = e;
        this.lineWidth = width;
        this.savedPos = loadFromPos;
    }

    public final void setWidth(final int width)
    {
        this.lineWidth = width;
    }

    public final BookNode getCurrentLine()
    {
        return this.current;
    }

    /**
     * Scans the book once for its ids and length, then loads the window of 10000 positions around
     * the given position, or the one given to openBook.
     */
    public final void onEntryChanged(final BookPosition pos)
    {
        Log.debug("FB2: Loading Book");
        try
        {
            if (this.maxPosition < 0)
            {
                this.styles = new StyleCache();
                this.extractor = new Fb2ImageExtractor(this.book.url, this.lineWidth - 2 * BookNode.MARGIN);
                this.ids = new Hashtable();
                walk(true);
            }
            // a page task still loading would link its lines into the new chain
            while (this.loading)
            {
                Thread.sleep(50);
            }
            BookPosition p = pos != null ? pos : this.savedPos;
            int target = 0;
            if (p != null)
            {
                target = p.position != null && !"".equals(p.position) ? Integer.parseInt(p.position)
                        : getPositionForProgress(p.percent);
            }
            this.rangeStart = Math.max(0, target - 5000);
            this.rangeEnd = Math.min(this.maxPosition, this.rangeStart + 10000);
            this.startReached = this.rangeStart == 0;
            this.endReached = this.rangeEnd == this.maxPosition;
            this.items.removeAllElements();
            this.first = null;
            this.current = null;
            this.anchor = null;
            loadRange(this);
            this.last = this.loaded.tail;
            // The first of the lines starting nearest before the target, so a blank line before a
            // title shows with it.
            for (int i = 0; i < this.items.size(); i++)
            {
                BookNode n = (BookNode) this.items.elementAt(i);
                if (this.current == null || (pos(n) <= target && pos(n) > pos(this.current)))
                {
                    this.current = n;
                }
            }
            refresh();
        }
        catch (Exception e)
        {
            throw rethrow(e);
        }
    }

    /**
     * Reads the bodies from the start. The scan records the ids and the last position; otherwise
     * the blocks that reach into rangeStart..rangeEnd are laid out, and reading stops past it.
     */
    private void walk(final boolean scan) throws Exception
    {
        InputStream in = Connector.openInputStream(this.book.url);
        XmlParser p = new XmlParser();
        try
        {
            p.setInput(in, null);
            // the open tags from body down, null outside the bodies
            Vector tags = null;
            String link = null;
            int pos = 0;
            int blockStart = 0;
            int blockDepth = -1;
            int indent = 0;
            boolean gap = false;
            for (int ev = p.next(); ev != XmlParser.END_DOCUMENT; ev = p.next())
            {
                String name = p.getName();
                if (ev == XmlParser.START_TAG)
                {
                    if (tags == null)
                    {
                        // binaries follow the bodies
                        if ("binary".equals(name))
                        {
                            break;
                        }
                        if ("body".equals(name))
                        {
                            tags = new Vector();
                            tags.addElement(name);
                        }
                        else if ("description".equals(name))
                        {
                            p.skipElement();
                        }
                        continue;
                    }
                    String id = p.getAttribute("", "id");
                    if (scan && id != null)
                    {
                        this.ids.put(id, new Integer(pos));
                    }
                    boolean image = "image".equals(name);
                    if (PARTS.indexOf(" " + name + " ") >= 0)
                    {
                        gap = pos > 0;
                    }
                    else if (blockDepth < 0 && (image || BLOCKS.indexOf(" " + name + " ") >= 0))
                    {
                        if (!scan && pos > this.rangeEnd)
                        {
                            break;
                        }
                        blockStart = pos++;
                        blockDepth = p.getDepth();
                        indent = "p".equals(name) && !tags.contains("title") ? PARAGRAPH_INDENT : 0;
                        this.words.removeAllElements();
                        this.wordPositions.removeAllElements();
                    }
                    tags.addElement(name);
                    if ("a".equals(name))
                    {
                        link = href(p);
                    }
                    if (image)
                    {
                        addWord(new ImageTask(href(p)), pos++);
                    }
                }
                else if (ev == XmlParser.END_TAG && tags != null)
                {
                    if (p.getDepth() == blockDepth)
                    {
                        if (!scan && pos > this.rangeStart)
                        {
                            layout(blockStart, pos, gap, indent);
                        }
                        blockDepth = -1;
                        gap = false;
                    }
                    tags.removeElementAt(tags.size() - 1);
                    if ("a".equals(name))
                    {
                        link = null;
                    }
                    if (PARTS.indexOf(" " + name + " ") >= 0)
                    {
                        gap = true;
                    }
                    if (tags.size() == 0)
                    {
                        tags = null;
                    }
                }
                else if (ev == XmlParser.TEXT && blockDepth >= 0)
                {
                    String text = p.getText();
                    if (!scan)
                    {
                        addText(text, pos, this.styles.getStyle(tags), link);
                    }
                    pos += text.length();
                }
            }
            if (scan)
            {
                this.maxPosition = pos;
            }
        }
        catch (XmlPullParserException e)
        {
            throw fail(p, e);
        }
        finally
        {
            in.close();
        }
    }

    /**
     * Splits text at whitespace into words; text that starts with whitespace puts a space behind
     * the word before it.
     */
    private void addText(final String text, final int pos, final ReaderSettings style, final String link)
    {
        int n = text.length();
        for (int i = 0; i < n; i++)
        {
            if (text.charAt(i) <= ' ')
            {
                if (i == 0 && this.words.size() > 0 && this.words.lastElement() instanceof TextChunk)
                {
                    ((TextChunk) this.words.lastElement()).spaceAfter = true;
                }
                continue;
            }
            int s = i;
            while (i < n && text.charAt(i) > ' ')
            {
                i++;
            }
            TextChunk w = new TextChunk();
            w.settings = style;
            w.link = link;
            w.setText(text.substring(s, i));
            w.spaceAfter = i < n;
            addWord(w, pos + s);
        }
    }

    private void addWord(final Object word, final int pos)
    {
        this.words.addElement(word);
        this.wordPositions.addElement(new Integer(pos));
    }

    /**
     * Lays the words of the block start..end into lines no wider than lineWidth; the first line
     * starts at the block, later ones at their first word, and the last reaches to end.
     */
    private void layout(final int start, final int end, final boolean gap, final int indent)
    {
        ReaderSettings plain = AppContext.getConfig().plainStyle;
        this.pending = null;
        if (gap)
        {
            append(new Line(plain, 0), start);
        }
        // where the next line starts while the block has no line yet, -1 after
        int at = start;
        BookNode line = null;
        for (int i = 0; i < this.words.size(); i++)
        {
            Object o = this.words.elementAt(i);
            int wpos = ((Integer) this.wordPositions.elementAt(i)).intValue();
            if (o instanceof ImageTask)
            {
                Fb2ImageExtractor.enqueue((ImageTask) o);
                append(new ImageLine((ImageTask) o, plain, this.lineWidth), at < 0 ? wpos : at);
                at = -1;
                line = null;
                continue;
            }
            TextChunk w = (TextChunk) o;
            if (line != null && line.getChunkCount() > 0 && line.getWidth() + w.getWidth() >= this.lineWidth)
            {
                wpos = hyphenate(line, w, wpos);
                line = null;
            }
            if (line == null)
            {
                line = append(new Line(plain, at < 0 ? 0 : indent), at < 0 ? wpos : at);
                at = -1;
            }
            line.addChunk(w);
        }
        if (at >= 0)
        {
            append(new Line(plain, 0), start);
        }
        this.pending.setLength(end - pos(this.pending));
    }

    /**
     * Puts the longest syllable prefix of w that fits, with a hyphen, at the end of the line when
     * hyphenation is on; w keeps the rest. Returns the rest's position.
     */
    private int hyphenate(final BookNode line, final TextChunk w, final int wpos)
    {
        if (!SettingsManager.instance.getSettings().hyphenation)
        {
            return wpos;
        }
        String text = w.getText();
        boolean space = w.spaceAfter;
        Vector syl = HyphenManager.getInstance().hyphenate(text);
        StringBuffer head = new StringBuffer();
        int z = 0;
        w.spaceAfter = false;
        // a single-syllable word is never split
        for (; z < syl.size() - 1; z++)
        {
            w.setText(head.toString() + syl.elementAt(z) + "-");
            if (line.getWidth() + w.getWidth() >= this.lineWidth)
            {
                break;
            }
            head.append(syl.elementAt(z));
        }
        w.spaceAfter = space;
        w.setText(text);
        if (z == 0)
        {
            return wpos;
        }
        TextChunk part = new TextChunk();
        part.settings = w.settings;
        part.link = w.link;
        part.setText(head.append('-').toString());
        line.addChunk(part);
        StringBuffer rest = new StringBuffer();
        for (; z < syl.size(); z++)
        {
            rest.append(syl.elementAt(z));
        }
        w.setText(rest.toString());
        return wpos + Math.max(0, text.length() - rest.length());
    }

    /**
     * Links the line behind the lines loaded so far at the given position.
     */
    private BookNode append(final BookNode n, final int pos)
    {
        if (this.pending != null)
        {
            this.pending.setLength(pos - pos(this.pending));
        }
        n.setPosition(new Integer(pos));
        this.loaded.insert(n);
        n.setParent(this.loaded);
        this.items.addElement(n);
        return this.pending = n;
    }

    public final synchronized void onLineShown(final BookNode n)
    {
        if (n == null || n.getPosition() == null)
        {
            return;
        }
        this.current = n;
        if (!this.loading)
        {
            int id = pos(n);
            // Within 2000 positions of an end of the chain that is not the book's end, the next
            // window is loaded there.
            if (!this.endReached && id > pos(this.last) - 2000)
            {
                this.loading = true;
                new ForwardPageTask(this, pos(this.last)).start();
            }
            else if (!this.startReached && id < pos(this.first) + 2000)
            {
                this.loading = true;
                new BackwardPageTask(this, pos(this.first)).start();
            }
        }
    }

    /**
     * Starts extracting the images the loaded lines wait for.
     */
    public final void refresh()
    {
        if (this.extractor != null)
        {
            this.extractor.startExtracting();
        }
    }

    public final BookPosition createEntry(final BookNode bn)
    {
        if (bn == null)
        {
            // the book failed to open: its saved place stays
            BookPosition pe = this.savedPos != null ? this.savedPos : new BookPosition();
            pe.bookId = this.book.getId();
            return pe;
        }
        // The line and up to three after it; a trailing hyphen is dropped so split words join.
        StringBuffer text = new StringBuffer();
        BookNode n = bn;
        for (int i = 0; i < 4 && n != null; i++, n = n.next())
        {
            for (int c = 0; c < n.getChunkCount(); c++)
            {
                TextChunk ch = n.getChunk(c);
                String t = ch.getText();
                if (c == n.getChunkCount() - 1 && t.endsWith("-"))
                {
                    t = t.substring(0, t.length() - 1);
                }
                text.append(t);
                if (ch.spaceAfter)
                {
                    text.append(' ');
                }
            }
        }
        BookPosition pe = new BookPosition();
        pe.label = text.toString().trim();
        pe.excerpt = pe.label;
        pe.position = String.valueOf(pos(bn));
        pe.percent = getProgress(bn);
        pe.bookId = this.book.getId();
        return pe;
    }

    public final double getProgress(final BookNode n)
    {
        return (double) pos(n) / this.maxPosition * 100.0;
    }

    public final int getPositionForProgress(final double d)
    {
        int p = (int) (this.maxPosition * d / 100.0);
        // 100 percent or more maps to 100 positions before the end, a negative value to 0.
        if (p >= this.maxPosition)
        {
            p = this.maxPosition - 100;
        }
        return p < 0 ? 0 : p;
    }

    /**
     * The percent of the element with the id of href ("#note1"), or -1 when the book has none.
     * It points half a position past the element, so getPositionForProgress comes back to it.
     */
    public double getLinkProgress(final String href)
    {
        Integer p = this.ids == null || href == null ? null
                : (Integer) this.ids.get(href.startsWith("#") ? href.substring(1) : href);
        return p == null ? -1 : (p.intValue() + 0.5) * 100.0 / this.maxPosition;
    }

    /**
     * Reads the book's title, authors and cover from its description into a new entry, which is
     * not saved.
     */
    public static BookEntry readBookInfo(final String url) throws Exception
    {
        BookEntry book = new BookEntry();
        book.url = url;
        book.format = 1;
        String cover = null;
        InputStream in = Connector.openInputStream(url);
        XmlParser p = new XmlParser();
        try
        {
            p.setInput(in, null);
            StringBuffer author = null;
            for (int ev = p.next(); ev != XmlParser.END_DOCUMENT; ev = p.next())
            {
                String name = p.getName();
                if (ev == XmlParser.START_TAG)
                {
                    if ("body".equals(name))
                    {
                        break;
                    }
                    if ("book-title".equals(name))
                    {
                        book.title = p.nextText().trim();
                    }
                    else if ("author".equals(name))
                    {
                        author = new StringBuffer();
                    }
                    else if (author != null && name.endsWith("-name"))
                    {
                        // first, middle and last name in their order, joined by spaces
                        String part = p.nextText().trim();
                        if (part.length() > 0)
                        {
                            author.append(' ').append(part);
                        }
                    }
                    else if ("image".equals(name) && cover == null)
                    {
                        cover = href(p);
                    }
                }
                else if (ev == XmlParser.END_TAG)
                {
                    if ("author".equals(name) && author.toString().trim().length() > 0)
                    {
                        book.addAuthor(BookManager.instance.dedupeEntry(new d(author.toString().trim())));
                    }
                    if ("title-info".equals(name))
                    {
                        break;
                    }
                }
            }
        }
        catch (XmlPullParserException e)
        {
            throw fail(p, e);
        }
        finally
        {
            in.close();
        }
        if (book.title == null)
        {
            book.title = url.substring(url.lastIndexOf('/') + 1);
        }
        if (cover != null)
        {
            Image img = new Fb2ImageExtractor(url, 200).loadImage(cover);
            if (img != null)
            {
                book.setCover(new a(BookManager.scaleCover(img)));
            }
        }
        return book;
    }

    private static String href(final XmlParser p)
    {
        // the xlink prefix varies: l:href, xlink:href
        for (int i = 0; i < p.getAttributeCount(); i++)
        {
            if (p.getAttributeName(i).endsWith("href"))
            {
                return p.getAttributeValue(i);
            }
        }
        return null;
    }

    private static ReaderException fail(final XmlParser p, final Exception e)
    {
        ReaderException re = new ReaderException("FB2", p, e);
        Log.error("FB2BookReader.parse", re);
        return re;
    }

    private static int pos(final BookNode n)
    {
        return ((Integer) n.getPosition()).intValue();
    }

    // Accessors used by the page tasks

    static int getMaxPosition(final FB2BookReader r)
    {
        return r.maxPosition;
    }

    static int getMinPosition(final FB2BookReader r)
    {
        return 0;
    }

    static void setEndReached(final FB2BookReader r, final boolean b)
    {
        r.endReached = b;
    }

    static void setStartReached(final FB2BookReader r, final boolean b)
    {
        r.startReached = b;
    }

    static Vector getItems(final FB2BookReader r)
    {
        return r.items;
    }

    static BookNode getFirstNode(final FB2BookReader r)
    {
        return r.first;
    }

    static BookNode getLastNode(final FB2BookReader r)
    {
        return r.last;
    }

    static void setAnchorNode(final FB2BookReader r, final BookNode n)
    {
        r.anchor = n;
    }

    static void setPendingNode(final FB2BookReader r, final BookNode n)
    {
        r.pending = n;
    }

    static void setLoading(final FB2BookReader r, final boolean b)
    {
        r.loading = b;
    }

    static BookReaderListener getListener(final FB2BookReader r)
    {
        return r;
    }

    static Lines getLoadedNodes(final FB2BookReader r)
    {
        return r.loaded;
    }

    /**
     * Lays out rangeStart..rangeEnd into new loaded nodes, behind the anchor when there is one,
     * else as the new start of the chain.
     */
    static void loadRange(final FB2BookReader r) throws Exception
    {
        r.loaded = new Lines();
        if (r.anchor != null)
        {
            r.loaded.insert(r.anchor);
        }
        r.walk(false);
        if (r.anchor == null && r.loaded.head != null)
        {
            r.first = r.loaded.head;
        }
    }

    /**
     * The loaded nodes' last line becomes the end of the chain.
     */
    static void appendLoaded(final FB2BookReader r, final Lines nodes)
    {
        r.last = nodes.tail;
    }

    // passes a checked exception on without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T
    {
        throw (T) thrown;
    }

    /**
     * The lines of one window, linked in the order they are inserted.
     */
    static final class Lines extends BookNode
    {
        BookNode head;
        BookNode tail;

        void insert(final BookNode node)
        {
            if (this.tail != null)
            {
                this.tail.setNext(node);
                node.setPrevious(this.tail);
            }
            else
            {
                this.head = node;
            }
            this.tail = node;
        }
    }

    /**
     * A line of the book; a paragraph's first line is indented.
     */
    static class Line extends BookNode
    {
        Line(final ReaderSettings settings, final int indent)
        {
            setSettings(settings);
            this.indent = indent;
        }
    }

    /**
     * A line showing a book image, centred, once the extractor has loaded it.
     */
    static final class ImageLine extends Line
    {
        private final ImageTask task;
        private final int width;

        ImageLine(final ImageTask task, final ReaderSettings settings, final int width)
        {
            super(settings, 0);
            this.task = task;
            this.width = width;
        }

        public int spacing()
        {
            Image img = this.task.getImage();
            return img != null ? img.getHeight() : super.spacing();
        }

        public void draw(final Graphics g)
        {
            Image img = this.task.getImage();
            if (img != null)
            {
                g.drawImage(img, Math.max(MARGIN, (this.width - img.getWidth()) / 2), top(), Graphics.TOP | Graphics.LEFT);
            }
        }
    }
}
