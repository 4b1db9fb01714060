/*
 * Writes TXT files to the emulator root and reads them through FileBookReader the way BookView
 * does: open at a place, then report shown lines with onLineShown so the reader loads more text at
 * either end. The tests check that loading a long ASCII file in windows neither loses nor repeats
 * words, that a saved entry reopens near its word, that windows-1251 and UTF-8 decode to the same
 * Cyrillic words, and that hyphenation splits only at HyphenManager's pattern points. The only
 * state the tests share is the global hyphenation setting, which open sets for each file.
 */
package app.reader;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import app.book.layout.BookNode;
import app.book.layout.BookSection;
import app.book.model.BookEntry;
import app.book.model.BookPosition;
import lang.Encodings;
import misanix.EmulatorSetup;

/** A TXT book read through FileBookReader: windows, saved places, cp1251 and hyphenation, as BookView drives it. */
public class FileBookReaderTest {
	@BeforeClass
	public static void start() {
		EmulatorSetup.start();
	}

	/**
	 * Sets the global hyphenation flag before opening, and it stays in effect until the next open
	 * changes it. The entry gets format 0 and the given encoding, and onEntryChanged(null) loads
	 * text at pos.
	 */
	static FileBookReader open(String name, byte[] data, String enc, BookPosition pos, boolean hyph) throws Exception {
		Files.write(new File(EmulatorSetup.root(), name).toPath(), data);
		BookEntry book = new BookEntry();
		book.url = "file:///c/" + name;
		book.format = 0;
		book.setEncoding(enc);
		SettingsManager.instance.getSettings().hyphenation = hyph;
		FileBookReader r = new FileBookReader();
		r.openBook(book, 240, pos);
		r.onEntryChanged(null);
		return r;
	}

	static String join(List<String> w) {
		return String.join(" ", w);
	}

	/**
	 * Splits each node's text on whitespace from n to the end of the chain, so the half of a
	 * hyphenated word comes out as a separate word ending in a dash.
	 */
	static List<String> words(BookNode n) {
		List<String> w = new ArrayList<String>();
		for (; n != null; n = n.next())
			for (String s : ((BookSection) n).getText().trim().split("\\s+"))
				if (!s.isEmpty())
					w.add(s);
		return w;
	}

	static BookNode first(FileBookReader r) {
		BookNode n = r.getCurrentLine();
		while (n.prev() != null)
			n = n.prev();
		return n;
	}

	static int pos(BookNode n) {
		return ((Integer) n.getPosition()).intValue();
	}

	/** Asks for more text at the chain's end (or start) as BookView does until the file end (start) is in. */
	static void load(FileBookReader r, int size, boolean back) throws InterruptedException {
		for (int t = 0; t < 1000; t++) {
			BookNode n = first(r);
			while (!back && n.next() != null)
				n = n.next();
			if (back ? pos(n) == 0 : pos(n) >= size - 100)
				return;
			r.onLineShown(n);
			Thread.sleep(10);
		}
		fail("windows not loaded");
	}

	@Test
	public void asciiBookReadsInWindowsAndReopensAtSavedPlace() throws Exception {
		StringBuilder sb = new StringBuilder();
		List<String> expected = new ArrayList<String>();
		// Writes words w0 to w7999; every ninth word ends with a period and every 45th word ends a
		// line, so the file holds many short paragraphs.
		for (int i = 0; i < 8000; i++) {
			String w = "w" + i + (i % 9 == 8 ? "." : "");
			expected.add(w);
			sb.append(w).append(i % 45 == 44 ? "\n" : " ");
		}
		byte[] data = sb.toString().getBytes("US-ASCII");
		// The bytes are pure ASCII, so reading them as UTF-8 leaves them unchanged.
		FileBookReader r = open("long.txt", data, "UTF-8", null, false);
		assertEquals(0, pos(r.getCurrentLine()));
		assertEquals(expected.subList(0, 3), words(r.getCurrentLine()).subList(0, 3));
		load(r, data.length, false);
		assertEquals(join(expected), join(words(first(r))));

		BookNode saved = first(r);
		// Picks the first node at or past byte 15000, away from both ends of the file.
		while (pos(saved) < 15000)
			saved = saved.next();
		BookPosition p = r.createEntry(saved);
		String word = words(saved).get(0);
		FileBookReader again = open("long.txt", data, "UTF-8", p, false);
		List<String> w = words(again.getCurrentLine());
		int at = w.indexOf(word), ix = expected.indexOf(word);
		// The reopened chain may begin up to 10 words before the saved word, but from that word on
		// the next 300 words must match.
		assertTrue(at >= 0 && at < 10);
		assertEquals(join(expected.subList(ix, ix + 300)), join(w.subList(at, at + 300)));
		// Loading back to byte 0 must then yield an exact prefix of the expected words, with
		// nothing dropped or repeated.
		load(again, data.length, true);
		assertEquals(0, pos(first(again)));
		List<String> all = words(first(again));
		assertEquals(join(expected.subList(0, all.size())), join(all));
	}

	@Test
	public void cp1251BookReadsAsCyrillic() throws Exception {
		String text = "Программирование и библиотека. Читатель «Ёжика» читает книгу.\nВторой абзац.";
		byte[] data = text.getBytes(Charset.forName("windows-1251"));
		FileBookReader r = open("ru.txt", data, "windows-1251", null, false);
		// The windows-1251 and UTF-8 copies must both split into the same words as the source
		// text.
		assertEquals(Arrays.asList(text.split("\\s+")), words(r.getCurrentLine()));
		r = open("utf.txt", text.getBytes("UTF-8"), "UTF-8", null, false);
		assertEquals(Arrays.asList(text.split("\\s+")), words(r.getCurrentLine()));

		// Widens each cp1251 byte to one char through ISO-8859-1; recode must then rebuild the
		// Cyrillic text in place.
		char[] bytes = new String(data, "ISO-8859-1").toCharArray();
		Encodings.Recoder.recode(bytes, "Cp1251");
		assertEquals(text, new String(bytes));
		// Recoding text that is already decoded, with UTF-8 named, is expected to leave it as it
		// is.
		char[] latin = "café".toCharArray();
		Encodings.Recoder.recode(latin, "UTF-8");
		assertEquals("café", new String(latin));
	}

	@Test
	public void longWordsBreakAtPatternPoints() throws Exception {
		List<String> longWords = Arrays.asList("hyphenation", "information", "programming", "understanding");
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 40; i++)
			sb.append(longWords.get(i % 4)).append(i % 3 == 0 ? " a " : " ");
		FileBookReader r = open("hy.txt", sb.toString().getBytes("US-ASCII"), "UTF-8", null, true);
		int breaks = 0;
		// Checks every line except the last. A line whose last word ends in a dash must join with
		// the next line's first word to form one of the long words, and its head must equal a
		// prefix made of whole HyphenManager parts.
		for (BookNode n = first(r); n.next() != null; n = n.next()) {
			// words walks to the end of the chain, so only the first getChunkCount words belong to
			// this line.
			List<String> line = words(n).subList(0, ((BookSection) n).getChunkCount());
			String last = line.get(line.size() - 1);
			if (!last.endsWith("-"))
				continue;
			String head = last.substring(0, last.length() - 1), word = head + words(n.next()).get(0);
			assertTrue(word, longWords.contains(word));
			Vector parts = HyphenManager.getInstance().hyphenate(word);
			String prefix = "";
			for (int i = 0; i < parts.size() && prefix.length() < head.length(); i++)
				prefix += parts.elementAt(i);
			assertEquals(head, prefix);
			breaks++;
		}
		assertTrue(breaks > 0);
		// With hyphenation off, no dash may appear anywhere in the text.
		r = open("hy.txt", sb.toString().getBytes("US-ASCII"), "UTF-8", null, false);
		assertFalse(words(first(r)).toString().contains("-"));
	}
}
