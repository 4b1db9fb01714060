/*
 * Builds an FB2 book in the emulator's file root before each test and reads it through
 * FB2BookReader, checking the parsed description, inline styles, the embedded image, a note link,
 * paging in both directions across loaded windows, reopening at a saved place, and the error
 * raised for broken XML. setUp writes the file and keeps its URL in url. open makes a reader on
 * that URL at a given place and by default loads text with onEntryChanged. walk and text traverse
 * the node chain, and checkWords proves the generated words survive layout in order.
 */
package app.reader;

import static org.junit.Assert.*;

import app.book.layout.BookNode;
import app.book.layout.TextChunk;
import app.book.model.BookEntry;
import app.book.model.BookPosition;
import f.d.errors.ReaderException;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import javax.imageio.ImageIO;
import misanix.EmulatorSetup;
import org.junit.Before;
import org.junit.Test;

/** An FB2 book read through FB2BookReader: description, styles, image, windows, links, errors. */
public class FB2BookReaderTest {
	/**
	 * Number of generated filler words; it is large enough that the book passes the 30000 maximum
	 * position the paging test requires.
	 */
	static final int WORDS = 6000;
	String url;

	/**
	 * Writes the XML as UTF-8 into the emulator root and returns the file URL for it, so a test
	 * can switch books by assigning url.
	 */
	static String write(String name, String xml) throws Exception {
		Files.write(new File(EmulatorSetup.root(), name).toPath(), xml.getBytes("UTF-8"));
		return "file:///c/" + name;
	}

	@Before
	public void setUp() throws Exception {
		EmulatorSetup.start();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A blank 60 by 90 PNG serves as both the cover and the body image; its 90-pixel height is
		// the spacing the style test waits for on the image line.
		ImageIO.write(new BufferedImage(60, 90, BufferedImage.TYPE_INT_RGB), "png", png);
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<FictionBook xmlns=\"http://www.gribuser.ru/xml/fictionbook/2.0\" xmlns:l=\"http://www.w3.org/1999/xlink\">"
				+ "<description><title-info><author><first-name>Ann</first-name><last-name>Lee</last-name></author>"
				+ "<author><first-name>Bob</first-name><middle-name>J</middle-name><last-name>Stone</last-name></author>"
				+ "<book-title>Test Book</book-title><coverpage><image l:href=\"#pic\"/></coverpage></title-info></description>"
				+ "<body><title><p>Test Book</p></title><image l:href=\"#pic\"/>"
				+ "<section><p>Some <strong>bold</strong> and <emphasis>slanted</emphasis> words<a l:href=\"#n1\">[1]</a>.</p>"
				+ "<poem><stanza><v>A line of verse</v><v>another line</v></stanza></poem></section>");
		// Each filler section has a title and ten paragraphs. A paragraph takes words until the
		// builder's length modulo 400 falls to 20 or below, so it ends just after the length
		// passes a multiple of 400; if the length already sits in that range, the paragraph is
		// empty. Every index divisible by 7 is written as extraordinary and the others as w plus
		// the index, so indices 0 to 6 give extraordinary w1 w2 w3 w4 w5 w6.
		for (int w = 0; w < WORDS;) {
			b.append("<section><title><p>Part ").append(w).append("</p></title>");
			for (int p = 0; p < 10; p++, b.append("</p>\n"))
				for (b.append("<p>"); w < WORDS && b.length() % 400 > 20; w++)
					b.append(w % 7 == 0 ? "extraordinary" : "w" + w).append(' ');
			b.append("</section>");
		}
		// A second body named notes holds section n1, the target of the link in the first section,
		// followed by the base64 image that both image references point to.
		b.append("</body><body name=\"notes\"><section id=\"n1\"><p>The note.</p></section></body>"
				+ "<binary id=\"pic\" content-type=\"image/png\">")
				.append(Base64.getEncoder().encodeToString(png.toByteArray())).append("</binary></FictionBook>");
		url = write("book.fb2", b.toString());
	}

	FB2BookReader open(BookPosition at) {
		return open(at, true);
	}

	/**
	 * Format 1 is the value readBookInfo reports for this file, and 240 is the layout width. With
	 * load false the caller runs onEntryChanged itself, as the malformed-book test does so it can
	 * catch the exception.
	 */
	FB2BookReader open(BookPosition at, boolean load) {
		BookEntry book = new BookEntry();
		book.url = url;
		book.format = 1;
		FB2BookReader r = new FB2BookReader();
		r.openBook(book, 240, at);
		if (load)
			r.onEntryChanged(null);
		return r;
	}

	/** Follows the chain as BookView does, telling the reader each line, to the book's end or start. */
	static BookNode walk(FB2BookReader r, BookNode n, boolean forward) throws Exception {
		// Gives up after 200 rounds of 50 ms with no new node, about 10 seconds; any progress
		// resets the count. Each step checks that the links agree in both directions and that node
		// ranges don't overlap, then reports the node so the reader can load the next window.
		for (int waits = 0; waits < 200; waits++) {
			r.onLineShown(n);
			BookNode m;
			while ((m = forward ? n.next() : n.prev()) != null) {
				assertSame(n, forward ? m.prev() : m.next());
				BookNode a = forward ? n : m, c = forward ? m : n;
				assertTrue((Integer) a.getPosition() + a.getLength() <= (Integer) c.getPosition());
				r.onLineShown(n = m);
				waits = 0;
			}
			// Forward, the walk ends when the last node ends exactly at the reader's maximum
			// position; backward, it ends when the first node starts at 0.
			if (forward ? (Integer) n.getPosition() + n.getLength() == FB2BookReader.getMaxPosition(r) : n.getPosition().equals(0))
				return n;
			Thread.sleep(50);
		}
		throw new AssertionError("stuck at " + n.getPosition());
	}

	/** The words of the chain from n on, hyphenated words joined. */
	static String text(BookNode n) {
		StringBuilder b = new StringBuilder();
		for (; n != null; n = n.next())
			for (int i = 0, last = n.getChunkCount() - 1; i <= last; i++) {
				// A last chunk ending in a hyphen is a word split across lines, so the hyphen is
				// dropped and no space is added, which joins the two halves. Otherwise a space
				// follows the line's last chunk or any chunk flagged spaceAfter.
				String t = n.getChunk(i).getText();
				b.append(i == last && t.endsWith("-") ? t.substring(0, t.length() - 1)
						: t + (i == last || n.getChunk(i).spaceAfter ? " " : ""));
			}
		return b.toString();
	}

	/** Checks the numbered words come in order, none lost or repeated; gives the next number. */
	static int checkWords(String text) {
		// Skips multiples of 7 because those indices were written as extraordinary, and asserts
		// that each wN is the next expected index; after w6 the next must be w8. Returns one past
		// the last number checked.
		int n = 0;
		for (String t : text.split(" "))
			if (t.matches("w\\d+")) {
				while (n % 7 == 0)
					n++;
				assertEquals("w" + n++, t);
			}
		return n;
	}

	@Test
	public void readsInfoStylesImageAndLinks() throws Exception {
		BookEntry info = FB2BookReader.readBookInfo(url);
		assertEquals("Test Book", info.title);
		assertEquals(1, info.format);
		assertEquals("Ann Lee, Bob J Stone", info.getAuthor());
		// The thumbnail of the 60 by 90 cover must fit within 50 wide and 76 high.
		assertTrue(info.getCover().getThumbnail().getHeight() <= 76 && info.getCover().getThumbnail().getWidth() <= 50);

		FB2BookReader r = open(null);
		boolean bold = false, italic = false, image = false;
		String link = null;
		// Only nodes that start before position 300 are scanned, which keeps the scan to the
		// opening lines.
		for (BookNode n = r.getCurrentLine(); n != null && (Integer) n.getPosition() < 300; n = n.next()) {
			if (n instanceof FB2BookReader.ImageLine) {
				// The test polls for up to 5 seconds after refresh and counts the image as shown
				// once the line's spacing equals the picture's 90-pixel height.
				r.refresh();
				for (int i = 0; i < 100 && n.spacing() != 90; i++)
					Thread.sleep(50);
				image = n.spacing() == 90;
			}
			for (int i = 0; i < n.getChunkCount(); i++) {
				TextChunk c = n.getChunk(i);
				bold |= c.getText().equals("bold") && c.settings.getFont().isBold();
				italic |= c.getText().equals("slanted") && c.settings.getFont().isItalic();
				link = c.link != null ? c.link : link;
			}
		}
		assertTrue(bold && italic && image);
		StyleCache styles = new StyleCache();
		styles.clear();
		assertTrue(styles.getStyle(new java.util.Vector(java.util.Arrays.asList("p", "strong"))).getFont().isBold());
		assertNotNull(styles.getStyle(null));
		assertEquals("#n1", link);
		// The note is in the last body, so its progress is expected between 90 and 100; an unknown
		// anchor gives -1.
		double target = r.getLinkProgress(link);
		assertTrue(target > 90 && target < 100);
		assertEquals(-1, r.getLinkProgress("#none"), 0);
		BookPosition at = new BookPosition();
		// Turns that progress back into a position and reopens there; the current line's excerpt
		// must then be the note text.
		at.position = String.valueOf(r.getPositionForProgress(target));
		r.onEntryChanged(at);
		assertEquals("The note.", r.createEntry(r.getCurrentLine()).excerpt);
	}

	@Test
	public void pagesForwardAndBackThroughWindowsAndReopens() throws Exception {
		FB2BookReader r = open(null);
		assertTrue(FB2BookReader.getMaxPosition(r) > 30000);
		BookNode end = walk(r, r.getCurrentLine(), true), start = end;
		while (start.prev() != null)
			start = start.prev();
		String all = text(start);
		assertTrue(all.endsWith("The note. "));
		// Index 5999 is a multiple of 7 and was written as extraordinary, so the last numbered
		// word is w5998 and checkWords returns 5999, which is WORDS - 1.
		assertTrue(checkWords(all) >= WORDS - 1);

		BookNode mid = end;
		// Steps back to a node starting at or below position 20000 so the saved place lies inside
		// the book rather than at an end.
		while ((Integer) mid.getPosition() > 20000)
			mid = mid.prev();
		BookPosition saved = r.createEntry(mid);
		FB2BookReader again = open(saved);
		BookNode top = again.getCurrentLine();
		// Reopened from the saved entry, the current line must start at the same position with the
		// same excerpt. Walking back to the start must then reproduce exactly the text that comes
		// before the excerpt.
		assertEquals(mid.getPosition(), top.getPosition());
		assertEquals(saved.excerpt, again.createEntry(top).excerpt);
		BookNode first = walk(again, top, false);
		assertEquals(all.substring(0, all.indexOf(saved.excerpt)), text(first).substring(0, all.indexOf(saved.excerpt)));
	}

	@Test
	public void malformedBookIsReportedNotFatal() throws Exception {
		// The p element is never closed, so parsing the body fails.
		url = write("bad.fb2", "<FictionBook><description><title-info><book-title>Bad</book-title></title-info></description><body><p>x</body>");
		FB2BookReader r = open(null, false);
		try {
			r.onEntryChanged(null);
			fail();
		} catch (Exception e) {
			assertTrue(e instanceof ReaderException);
			assertTrue(e.getMessage().contains("(position:1:"));
		}
		// After the failure the reader still builds an entry from a null line, and readBookInfo
		// still gets the title from the description, which comes before the broken body.
		assertNotNull(r.createEntry(null));
		assertEquals("Bad", FB2BookReader.readBookInfo(url).title);
	}
}
