/*
 * Reads a plain text file through a sliding window of characters, which are parsed into a doubly
 * linked list of sections sized to the line width. openBook only records the entry, width and
 * saved position. onEntryChanged then opens the file, reads up to 20000 chars around the target
 * position, trims both ends to a paragraph, sentence or word boundary and parses the result. When
 * a shown line nears either window edge, onLineShown starts a background task, and the static
 * loadNextChunk and loadPreviousChunk each read up to 10000 chars past one edge and splice new
 * sections onto last or first. Character offsets in the file serve as section positions, bookmarks
 * and progress.
 */
package app.reader;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

import app.book.ReaderSettings;
import app.book.layout.BookNode;
import app.book.layout.BookSection;
import app.book.layout.TextChunk;
import app.book.model.BookEntry;
import app.book.model.BookPosition;
import f.util.Log;
import app.AppContext;
import lang.Encodings;

public final class FileBookReader implements BookReaderListener
{
    /**
     * These three hold parseNodes state between chars. previousWord also survives across calls, so
     * a space at the start of a new chunk still marks the last word parsed before it.
     */
    private StringBuffer wordBuffer = new StringBuffer();
    private TextChunk currentWord = null;
    private TextChunk previousWord = null;
    private BookEntry book = null; 
    private int lineWidth;
    private BookNode current = null;
    private BookSection first = null;
    private BookSection last = null;
    private ReaderSettings settings = null;
    /**
     * Starts as the byte size reported by the file connection. readChars lowers it to the char
     * count when a read reaches the end; for example, a 30000-byte file holding 25000 chars ends
     * up at 25000.
     */
    private long fileSize = 0;
    /**
     * bufferStart and bufferEnd bound the char range, start inclusive and end exclusive, that is
     * parsed into the sections from first to last.
     */
    private int bufferStart = 0;
    private int bufferEnd = 0;
    /**
     * The connection stays open between reads, while readChars replaces input on each read and
     * refresh closes both.
     */
    private FileConnection fc = null;
    private InputStreamReader input = null;
    private long off = 0;
    /**
     * True while a background load thread runs; onLineShown starts no other one until
     * clearLoading resets it.
     */
    private boolean loading = false;
    /**
     * Position given to openBook, used by onEntryChanged when it is passed no position.
     */
    private BookPosition savedPos = null;

    /**
     * {@inheritDoc}
     */
    public final BookNode getCurrentLine()
    {
        return this.current;
    }


    /**
     * {@inheritDoc}
     */
    public final void openBook(final BookEntry e, final int width, final BookPosition loadFromPos)
    {
        Log.debug("TXT: Initializing Book " + e.url);
        // Only records the request; nothing is read until onEntryChanged, which needs book to be
        // set first.
        this.book = e;
        this.lineWidth = width;
        this.savedPos = loadFromPos;
    }


    /**
     * {@inheritDoc}
     */
    public final void setWidth(final int width)
    {
        this.lineWidth = width;
    }


    /**
     * {@inheritDoc}
     */
    public final void onEntryChanged(final BookPosition pos)
    {
        Log.debug("TXT: Loading Book");
        // Settings are read once here and copied into every section and word that is built
        // afterwards.
        this.settings = AppContext.getConfig().plainStyle;

        try
        {
            // The connection is opened read-only and kept for later reads; an IOException is
            // passed on unchecked.
            this.fc = (FileConnection)Connector.open(this.book.url, Connector.READ);
            this.fileSize = this.fc.fileSize();
        }
        catch (IOException e)
        {
            throw rethrow(e);
        }
        // first, last and current are cleared before the new window is parsed.
        this.current = null;
        this.first = null;
        this.last = null;
        this.off = 0;
        int position = 0;

        BookPosition from = pos;
        if (from == null)
        {
            from = this.savedPos;
        }
        if (from != null)
        {
            Log.debug("TXT: Loading Book from position " + from.position);

            // A non-empty position string is an exact char offset. Otherwise the stored percent is
            // mapped to one; for example, 40 percent of 50000 chars gives 20000.
            if (from.position != null && !("".equals(from.position)))
            {
                position = Integer.parseInt(from.position);
            }
            else
            {
                position = getPositionForProgress(from.percent);
            }
        }

        // The window starts 10000 chars before the target so that text before it is available too:
        // target 50000 reads from 40000, and target 3000 reads from 0.
        this.bufferStart = position - 10000;
        int goodPos = position;

        Log.debug("TXT: Load data to buffer");

        if (this.bufferStart <= 0)
        {
            this.bufferStart = 0;
        }
        this.bufferEnd = this.bufferStart;
        if (this.bufferEnd >= this.fileSize)
        {
            this.bufferEnd = (int) this.fileSize;
        }
        // Reads 20000 chars, or only up to the file end when fewer remain.
        char[] buf = readChars(this.bufferStart, (int) ( (this.bufferEnd + 20000) < this.fileSize ? 20000 : (this.fileSize - this.bufferEnd)));
        // The tail is cut to a boundary only when text remains after this read, so the end of the
        // file is never trimmed.
        if ( (this.bufferEnd + 20000) < this.fileSize)
        {
            buf = splitBuffer(buf);
        }
        // At offset 0 the head is already a natural start. Elsewhere the partial first word or
        // sentence is dropped and bufferStart moves past it; for example, 40000 plus 120 dropped
        // chars gives 40120.
        if (this.bufferStart > 0)
        {
            int readLength = buf.length;
            buf = skipToBoundary(buf);
            this.bufferStart += (readLength - buf.length);
        }

        Log.debug("TXT: start parsing data");

        // goodPos is the target offset: the section being filled when parsing passes it becomes
        // current.
        Vector v = parseNodes(buf, this.bufferStart, goodPos);
        // bufferEnd is set from the kept length after parsing, so it marks the first char not yet
        // parsed.
        this.bufferEnd = this.bufferStart + buf.length;

        // parseNodes always returns at least one section, so both lookups succeed even for an
        // empty buffer.
        this.first = (BookSection) v.elementAt(0);
        this.last = (BookSection) v.elementAt(v.size() - 1);

        Log.debug("TXT: complete parsing data");
    }


    /**
     * Reads the given number of chars starting at the given position.
     */
    private char[] readChars(final int charPosition, final int chunks)
    {
        try
        {
            Log.debug("TXT: reading from file");
            char[] buf = new char[chunks];

            // close the stream of an earlier read, so each read starts at its own position
            if (this.input != null)
            {
                Log.debug("TXT: closing file");
                this.input.close();
                this.input = null;
            }

            Log.debug("TXT: opening file");
            // A fresh reader decodes from the start of the file with the book's encoding. skip
            // then counts decoded chars, so charPosition is a char offset, not a byte offset.
            this.input = Encodings.openReader(this.fc.openInputStream(), this.book.getEncoding());

            this.input.skip(charPosition);

            Log.debug("TXT: read data");

            // read chars from input stream
            for (int i = 0; i < chunks; i++ )
            {
                // Chars are read one at a time into buf until chunks chars are read or the stream
                // ends.
                int c = this.input.read();
                if (c < 0)
                {
                    // the file ends here, as UTF-8 text has fewer chars than bytes
                    this.fileSize = charPosition + i;
                    // The buffer is shortened to the i chars actually read; for example, asking
                    // for 20000 at 10000 in a 25000-char file returns 15000.
                    char[] end = new char[i];
                    System.arraycopy(buf, 0, end, 0, i);
                    buf = end;
                    break;
                }
                buf[i] = (char) c;
            }
            Encodings.Recoder.recode(buf, this.book.getEncoding());
            return buf;
        }
        catch (IOException e)
        {
            throw rethrow(e);
        }
    }


    /**
     * Cuts the buffer at a paragraph, sentence or word end near its end
     * and keeps the part up to it; the next read starts after it.
     */
    private char[] splitBuffer(final char[] inb)
    {
        // try to split in respect to paragraphs
        char prev = 0;
        char cur = 0;

        int eol = 0;
        int pnct = 0;
        int bl = 0;
        // Scans backward: cur is inb[i], prev is the char after it and prev2 the one after that.
        // Index 0 also means not found for all three markers.
        for (int i = inb.length - 1; i >= 0; i--)
        {
            char prev2 = prev;
            prev = cur;
            cur = inb[i];
            if ( (eol == 0) && (prev2 == '\n') && ( (prev == '.') || (cur == '.')))
            {
                // eol is the index of the period that ends a paragraph, whether the period sits
                // directly before the newline or one char earlier.
                eol = (prev == '.') ? i + 1 : i;
            }
            // Because the scan runs backward, the first period or space met is the last one in the
            // buffer.
            if ( (pnct == 0) && (cur == '.'))
            {
                pnct = i;
            }
            if ( (bl == 0) && (cur == ' '))
            {
                bl = i;
            }

            // stop at the first paragraph end
            if (eol > 0)
            {
                break;
            }
        }
        // A word break is the fallback. A period or paragraph end wins only if it lies in the last
        // tenth, for example after index 18000 of 20000 chars, and a paragraph end beats a period.
        int split = bl;

        // prefer a sentence or paragraph end within the last tenth
        if ( (pnct != 0) && (pnct > (inb.length - (inb.length / 10))))
        {
            split = pnct;
        }
        if ( (eol != 0) && (eol > (inb.length - (inb.length / 10))))
        {
            split = eol;
        }

        // The kept part runs through index split; the next read starts after it.
        char[] buf = new char[split + 1];
        // If no space, period or paragraph end was found, split stays 0 and only one char is kept.
        System.arraycopy(inb, 0, buf, 0, buf.length);
        return buf;
    }


    /**
     * Drops the chars before the first paragraph, sentence or word end
     * near the start of the buffer.
     */
    private static char[] skipToBoundary(final char[] inbf)
    {
        // try to split in respect to paragraphs
        char prev = 0;
        char cur = 0;

        int eol = 0;
        int pnct = 0;
        int bl = 0;
        // Scans forward: cur is inbf[i], and prev and prev2 are the two chars before it. So eol
        // lands on a newline that follows a period either directly or one char later.
        for (int i = 0; i < inbf.length; i++)
        {
            char prev2 = prev;
            prev = cur;
            cur = inbf[i];
            if ( (eol == 0) && (cur == '\n') && ( (prev == '.') || (prev2 == '.')))
            {
                eol = i;
            }
            if ( (pnct == 0) && (cur == '.'))
            {
                pnct = i;
            }
            if ( (bl == 0) && (cur == ' '))
            {
                bl = i;
            }

            // stop at the first paragraph end
            if (eol > 0)
            {
                break;
            }
        }
        // Uses the same priority as splitBuffer, mirrored: a period or paragraph end counts only
        // within the first tenth, for example below index 1000 of 10000.
        int split = bl;

        // prefer a sentence or paragraph end within the first tenth
        if ( (pnct != 0) && (pnct < (inbf.length / 10)))
        {
            split = pnct;
        }
        if ( (eol != 0) && (eol < (inbf.length / 10)))
        {
            split = eol;
        }
        // The boundary char itself is dropped too. A newline at 400 drops 401 chars, and with no
        // marker found one char is dropped.
        split++;

        char[] buf = new char[inbf.length - split];
        System.arraycopy(inbf, split, buf, 0, inbf.length - split);
        return buf;
    }

    
    /**
     * Breaks the chars into linked sections; sFrom is the file position
     * of the first char, sTo the position whose section becomes current.
     */
    private Vector parseNodes(final char[] buf, final int sFrom, final int sTo)
    {
        BookSection retVal = null;
        // nextID tracks the file offset of buf[i]; it is the id compared with sTo and stamped on
        // new sections.
        int nextID = sFrom;

        Vector v = new Vector();

        retVal = new BookSection(this, this.lineWidth);
        retVal.setSettings(this.settings);
        // The first section always starts a paragraph and carries offset sFrom.
        retVal.setParagraphStart(true);
        retVal.setPosition(new Integer(nextID));
        if (sTo == 0)
        {
            this.current = retVal;
        }
        v.addElement(retVal);

        char lastChar = 0;
        char charBeforeLast = 0;

        for (int i = 0; i < buf.length; i++ )
        {
            // Before the third char both stay 0, so a line break that early is joined as a space.
            if (i > 1)
            {
                lastChar = buf[i - 1];
                charBeforeLast = buf[i - 2];
            }
            char ch = buf[i];

            // a line break not following a sentence end counts as a space
            if ( (ch == '\n') && (lastChar != '.') && (charBeforeLast != '.'))
            {
                ch = ' ';
            }

            // skip space and paragraph
            if ( (ch != ' ') && (ch != '\n') && (ch != '\r'))
            {
                this.wordBuffer.append(ch);
            }

            // mark previous word as followed by space
            if ( (ch == ' ') && (this.previousWord != null))
            {
                this.previousWord.spaceAfter = true;
            }

            // create new word
            if ( ( (ch == ' ') || (ch == '\n') || (i == buf.length - 1)) && (this.wordBuffer.length() > 0))
            {
                // A word ends at a space, at a kept newline or at the last char of buf, so no
                // partial word is left in wordBuffer after a call.
                this.currentWord = new TextChunk();
                if (ch == ' ')
                {
                    this.currentWord.spaceAfter = true;
                }
                this.currentWord.settings = this.settings;
                this.currentWord.setText(this.wordBuffer.toString());
                this.wordBuffer = new StringBuffer();
            }

            if (this.currentWord != null)
            {
                int len = retVal.getWidth();
                // A word goes on the current section only if the total width stays strictly below
                // lineWidth; otherwise it opens a new section.
                if ( (len + this.currentWord.getWidth()) < (this.lineWidth))
                {
                    retVal.addChunk(this.currentWord);
                }
                else
                {
                    // hyphenate?
                    if (SettingsManager.instance.getSettings().hyphenation)
                    {
                        // try hyphenation
                        Vector hyphed = HyphenManager.getInstance().hyphenate(this.currentWord.getText());
                        // Worked case, with assumed widths: lineWidth 100, section width 80,
                        // pieces read and ing. read- at width 15 fits (95), reading- does not, so
                        // read- ends this section and ing opens the next one.
                        StringBuffer wrd = new StringBuffer();
                        for (int z = 0; z < hyphed.size(); z++ )
                        {
                            String hyphen = (String) hyphed.elementAt(z);
                            // Each try measures the kept pieces plus the next piece and a hyphen.
                            // A single-piece word never takes the fitting branch, so wrd stays
                            // empty and the whole word moves to the new section.
                            this.currentWord.setText(wrd + hyphen + "-");
                            // check if can insert
                            if ( ( (len + this.currentWord.getWidth()) < (this.lineWidth))
                                    && (hyphed.size() > 1))
                            {
                                wrd.append(hyphen);
                            }
                            else
                            {
                                // do not add an empty prefix
                                if (wrd.length() > 0)
                                {
                                    this.currentWord.setText(wrd + "-");
                                    retVal.addChunk(this.currentWord);
                                }

                                // the rest of the word goes to the next section
                                this.currentWord = new TextChunk();
                                if (ch == ' ')
                                {
                                    this.currentWord.spaceAfter = true;
                                }
                                this.currentWord.settings = this.settings;
                                StringBuffer strbf = new StringBuffer();
                                for (int l = z; l < hyphed.size(); l++ )
                                {
                                    strbf.append(hyphed.elementAt(l));
                                }

                                this.currentWord.setText(strbf.toString());
                                break;
                            }
                        }
                    }
                    // Whether or not it was hyphenated, a word that did not fit always starts a
                    // new section, which is added to v.
                    retVal = appendSection(retVal, nextID);
                    retVal.addChunk(this.currentWord);
                    v.addElement(retVal);
                }
                // A kept newline starts a paragraph section only when a word ended on that
                // newline, so a newline that follows a space adds no paragraph.
                if ( (ch == '\n') && (retVal.getChunkCount() > 0))
                {
                    retVal = appendSection(retVal, nextID);
                    retVal.setParagraphStart(true);
                    v.addElement(retVal);
                }
                this.previousWord = this.currentWord;
                this.currentWord = null;
            }
            // current becomes the section being filled when the scan passes offset sTo. With sTo
            // -1 it is never changed, since nextID starts at sFrom, which is 0 or more.
            if (sTo == nextID)
            {
                this.current = retVal;
            }
            nextID++ ;
        }
        return v;
    }


    /**
     * Creates a section linked after the given one.
     */
    private BookSection appendSection(final BookSection prev, final int pos)
    {
        // Positions come from nextID at the char that closed the word. So in "ab cd " read from
        // 100, a section opened by cd gets 105, the offset of the following space.
        BookSection newSec = new BookSection(this, this.lineWidth);
        newSec.setSettings(this.settings);
        newSec.setPrevious(prev);
        newSec.setPosition(new Integer( pos));
        // Both links are set, so the list can be walked either way from any section.
        prev.setNext(newSec);
        return newSec;
    }


    /**
     * {@inheritDoc}
     */
    public final synchronized void onLineShown(final BookNode n)
    {
        // Nodes without a position are ignored and do not become current.
        if (n == null || n.getPosition() == null)
        {
            return;
        }
        this.current = n;

        if (!this.loading)
        {
            Integer id = (Integer) n.getPosition();
            // Within 2000 chars of the buffer end, while the file has more, text after is
            // loaded. For example, with bufferEnd 35000, position 33500 triggers it.
            if ( (id > this.bufferEnd - 2000) && (this.bufferEnd < this.fileSize))
            {
                // Setting the flag before the thread starts makes calls that arrive while it runs
                // skip loading.
                this.loading = true;
                Thread t = new Thread(new BookLoadForwardTask(this));
                t.start();
            }
            else if ( (id < this.bufferStart + 2000) && (this.bufferStart > 0))
            {
                // Near the start, for example bufferStart 40000 and position 41500, text before is
                // loaded; the forward case is checked first.
                this.loading = true;
                Thread t = new Thread(new BookLoadBackwardTask(this));
                t.start();
            }
        }
    }


    /**
     * {@inheritDoc}
     */
    public final void refresh()
    {
        // close data reader and the file; onEntryChanged opens the file again
        if (this.input != null)
        {
            // Close failures are only logged, so the connection close below is still attempted.
            try
            {
                this.input.close();
            }
            catch (IOException e)
            {
                Log.error("FileBookReader.closeBook" ,e);
            }
            this.input = null;
        }
        if (this.fc != null)
        {
            try
            {
                // fc keeps its reference after closing; onEntryChanged replaces it with a new
                // connection.
                this.fc.close();
            }
            catch (IOException e)
            {
                Log.error("FileBookReader.closeBook" ,e);
            }
        }
    }


    /**
     * {@inheritDoc}
     */
    public final BookPosition createEntry(final BookNode bn)
    {
        int position = ( (Integer) bn.getPosition()).intValue();
        BookSection sec = (BookSection) bn;
        // Walks back to the nearest section that contains a period, or to the first section, so
        // the excerpt starts at a sentence start when it can.
        while ((sec.getText().indexOf(".") < 0) && (sec.getPrevious() != null))
        {
            sec = (BookSection) sec.getPrevious();
        }
        String bk = sec.getText();
        // Text after the first period is kept. With no period, indexOf gives -1 and the whole text
        // is kept.
        bk = bk.substring(bk.indexOf(".") + 1).trim();
        // A trailing hyphen left by hyphenation is removed so the split word rejoins the next
        // section's text.
        if (bk.endsWith("-"))
        {
            bk = bk.substring(0, bk.length() - 1);
        }

        // Up to three following sections are appended, each trimmed and joined without any
        // separator.
        for (int i = 0; i < 3; i++ )
        {
            if (sec.getNext() != null)
            {
                sec = (BookSection) sec.getNext();
                bk += sec.getText().trim();
                if (bk.endsWith("-"))
                {
                    bk = bk.substring(0, bk.length() - 1);
                }
            }
        }

        BookPosition pe = new BookPosition();
        pe.label = bk.trim();
        pe.excerpt = bk.trim();
        pe.position = String.valueOf(position);
        // Uses the offset of bn, not of the section the excerpt came from; for example, 25000 of
        // 100000 chars gives 25.0.
        pe.percent = ( ((double) position / this.fileSize) * 100.0);
        pe.bookId = this.book.getId();
        return pe;
    }


    /**
     * {@inheritDoc}
     */
    public final double getProgress(final BookNode n)
    {
        int position = ( (Integer) n.getPosition()).intValue();
        // Same percent formula as createEntry. fileSize is an estimate until a read reaches the
        // end, so the value can shift afterwards.
        return ((( double) position / this.fileSize) * 100.0);
    }


    /**
     * {@inheritDoc}
     */
    public final int getPositionForProgress(final double d)
    {
        // The percent maps to a char offset by truncation: 40 of 50000 gives 20000. 100 gives
        // 50000, which is pulled back to 49900. A 60-char file at 100 gives -40, which the next
        // check raises to 0.
        int position = (int) (this.fileSize * d / 100.0);
        if (position >= this.fileSize)
        {
            position = (int) (this.fileSize - 100);
        }
        if (position < 0)
        {
            position = 0;
        }

        return position;
    }


    /**
     * Reads and links the chunk after the buffered text.
     */
     static Vector loadNextChunk(final FileBookReader reader, final int start) throws IOException
    {
        if (reader.bufferEnd < reader.fileSize)
        {
            // Reads 10000 chars from bufferEnd, or the rest of the file; the tail is split only
            // when more text follows.
            char[] buf = reader.readChars(reader.bufferEnd, (int) ( (reader.bufferEnd + 10000) < reader.fileSize ? 10000 : (reader.fileSize - reader.bufferEnd)));
            if ((reader.bufferEnd + 10000) < reader.fileSize)
            {
                buf = reader.splitBuffer(buf);
            }
            // The old bufferEnd is the offset of buf[0], so parsing must happen before bufferEnd
            // grows; -1 leaves current unchanged.
            Vector v = reader.parseNodes(buf, reader.bufferEnd, -1);
            reader.bufferEnd += buf.length;
            BookSection f = (BookSection) v.elementAt(0);
            BookSection l = (BookSection) v.elementAt(v.size() - 1);
            // The new sections are linked after last, and first is set only when no list existed
            // yet.
            if (reader.last != null)
            {
                reader.last.setNext(f);
                f.setPrevious(reader.last);
            }
            if (reader.first == null)
            {
                reader.first = f;
            }
            reader.last = l;
            return v;
        }
        else
        {
            // With nothing left to read, bufferEnd is pinned to fileSize, which also stops
            // onLineShown from starting further forward loads.
            reader.bufferEnd = (int) reader.fileSize;
        }
        return null;
    }


    /**
     * Marks the background loading as finished.
     */
    static void clearLoading(final FileBookReader reader, final boolean b)
    {
        // Resetting the flag lets the next onLineShown near an edge start another load.
        reader.loading = false;
    }


    /**
     * Reads and links the chunk before the buffered text.
     */
    static Vector loadPreviousChunk(final FileBookReader reader) throws IOException
    {
        Vector v;
        BookSection f;
        BookSection l;
        if (reader.bufferStart > 0)
        {
            // The chunk ends exactly at bufferStart: it is the 10000 chars before it, or
            // everything from 0 when less remains. For example, bufferStart 6000 reads 0 to 5999.
            int lim = 10000;
            int start = 0;
            if ( (reader.bufferStart - 10000) > 0)
            {
                start = reader.bufferStart - 10000;
            }
            else
            {
                lim = reader.bufferStart;
            }

            char[] buf = reader.readChars(start, lim);
            // Only a chunk that does not start at 0 can begin mid-word, so only then is its head
            // trimmed.
            if ( (reader.bufferStart - 10000) > 0)
            {
                buf = skipToBoundary(buf);
            }
            // Because the chunk ends at the old start, its kept length gives the new start: 25000
            // with 300 of 10000 chars dropped gives 15300.
            reader.bufferStart = reader.bufferStart - buf.length;
            v = reader.parseNodes(buf, reader.bufferStart, -1);

            f = (BookSection) v.elementAt(0);
            l = (BookSection) v.elementAt(v.size() - 1);
            // The new last section is linked before the old first, and first moves to the new
            // head.
            if (reader.first != null)
            {
                reader.first.setPrevious(l);
                l.setNext(reader.first);
            }
            if (reader.last == null)
            {
                reader.last = l;
            }
            reader.first = f;
            return v;
        }
        else
        {
            reader.bufferStart = 0;
        }
        return null;
    }


    // passes a checked exception on without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T
    {
        // The cast to T is erased, so the checked exception leaves unchanged. Callers write throw
        // rethrow(e) so the compiler sees the branch end, though this method never returns.
        throw (T) thrown;
    }

}
