/*
 * Exercises the library's storage through BookManager, EntryStore, SettingsManager, DataStore, the
 * date and format groupers, and TaskManager. Each test starts the emulator and resets BookManager
 * first. Books come from book, which passes every author through dedupeEntry, so books naming the
 * same author share one author object. Several tests call loadAll after a change, so their
 * assertions check what storage holds and not only the objects in memory.
 */
package app.reader;

import static org.junit.Assert.*;

import app.book.BookGroup;
import app.book.model.BookEntry;
import app.book.model.BookPosition;
import f.b.Job;
import f.b.Task;
import f.b.b.d;
import f.b.g;
import java.util.Vector;
import misanix.EmulatorSetup;
import org.junit.Before;
import org.junit.Test;

/** The storage layer's public calls and the rules the library rests on. */
public class LibraryStorageTest {
	@Before
	public void setUp() {
		EmulatorSetup.start();
		BookManager.instance.reset();
	}

	/**
	 * Authors go through BookManager's dedupeEntry before they are attached, so an author name
	 * used twice gives the same entry.
	 */
	static BookEntry book(String title, String url, int format, String... authors) {
		BookEntry b = new BookEntry();
		b.title = title;
		b.url = url;
		b.format = format;
		for (String a : authors)
			b.addAuthor(BookManager.instance.dedupeEntry(new d(a)));
		return b;
	}

	/**
	 * Builds a place for book b. Type 0, 1 and 2 are read back below through findEntryFor,
	 * getBookmarksFor and getAnnotationsFor.
	 */
	static BookPosition position(BookEntry b, int type, int pos) {
		BookPosition p = new BookPosition();
		p.bookId = b.getId();
		p.type = type;
		p.position = String.valueOf(pos);
		return p;
	}

	@Test
	public void booksSurviveReloadAndRemoveDropsOrphanAuthors() {
		BookEntry one = book("One", "file:///c/one.txt", 0, "Ann");
		BookManager.instance.addBook(one);
		BookEntry two = book("Two", "file:///c/two.fb2", 1, "Ann", "Bob");
		BookManager.instance.addBook(two);
		assertSame(one.getEntry(0), two.getEntry(0));

		// loadAll rebuilds the library from storage, and the book must come back with a lastOpened
		// time set when it was added.
		BookManager.instance.loadAll();
		BookEntry loaded = BookManager.instance.findBookByPath("file:///c/two.fb2");
		assertEquals("Two", loaded.title);
		assertEquals(1, loaded.format);
		assertEquals("Ann, Bob", loaded.getAuthor());
		assertTrue(loaded.lastOpened > 0);

		// After the second book is removed, one entry is expected to remain, and the first book
		// keeps its single author.
		BookManager.instance.removeBook(loaded);
		BookManager.instance.loadAll();
		assertNull(BookManager.instance.findBookByPath("file:///c/two.fb2"));
		assertEquals(1, BookManager.instance.getEntries().size());
		assertEquals("Ann", BookManager.instance.findBookByPath("file:///c/one.txt").getAuthor());
	}

	@Test
	public void currentBookAndResetLibrary() {
		BookEntry one = book("One", "file:///c/one.txt", 0);
		BookManager.instance.addBook(one);
		EntryStore.instance.addEntry(position(one, 0, 10));
		BookManager.setCurrentBook(one);
		// Resetting the settings clears the current book, and setting it again makes it current.
		SettingsManager.instance.resetSettings();
		assertNull(BookManager.instance.getCurrentBook());
		BookManager.setCurrentBook(one);
		assertSame(one, BookManager.instance.getCurrentBook());

		// After a full reset and reload the library is empty and ids start over, so the new book
		// gets the old one's id, but the old saved position must not carry over to it.
		BookManager.instance.reset();
		BookManager.instance.loadAll();
		assertEquals(0, BookManager.instance.getBooks().size());
		assertNull(BookManager.instance.getCurrentBook());
		BookEntry again = book("Again", "file:///c/again.txt", 0);
		BookManager.instance.addBook(again);
		assertEquals(one.getId(), again.getId());
		assertNull(EntryStore.instance.findEntryFor(again));
	}

	@Test
	public void entryStoreKeepsOnePositionAndSortsBookmarksByNumber() {
		BookEntry b = book("B", "file:///c/b.txt", 0);
		BookManager.instance.addBook(b);
		EntryStore.instance.addEntry(position(b, 0, 10));
		// A second type-0 place replaces the first, so each book keeps one position.
		EntryStore.instance.addEntry(position(b, 0, 500));
		assertEquals("500", EntryStore.instance.findEntryFor(b).position);
		EntryStore.instance.addEntry(position(b, 1, 900));
		EntryStore.instance.addEntry(position(b, 1, 80));
		EntryStore.instance.addEntry(position(b, 2, 5));
		// Of the two type-1 places, 80 must come first although 900 was added first; the single
		// type-2 place is the only annotation.
		Vector marks = EntryStore.instance.getBookmarksFor(b);
		assertEquals(2, marks.size());
		assertEquals("80", ((BookPosition) marks.elementAt(0)).position);
		assertEquals(1, EntryStore.instance.getAnnotationsFor(b).size());
	}

	@Test
	public void dataStoreRoundTripAndUnknownId() {
		g settings = SettingsManager.instance.getSettings();
		// Three settings are changed and saved; loadObject with id 1 and the settings' class must
		// return them.
		settings.language = "ru";
		settings.lightTimeout = 7;
		settings.hyphenation = false;
		SettingsManager.instance.saveSettings();
		g loaded = (g) DataStore.loadObject(1, g.class);
		assertEquals("ru", loaded.language);
		assertEquals(7, loaded.lightTimeout);
		assertFalse(loaded.hyphenation);
		// An id with no record, and a class that does not match the record, both give null.
		assertNull(DataStore.loadObject(999, g.class));
		assertNull(DataStore.loadObject(1, String.class));
	}

	@Test
	public void groupersBucketBooks() {
		long day = 24L * 60 * 60 * 1000, now = System.currentTimeMillis();
		Vector v = new Vector();
		java.util.Calendar sameDayEarlier = java.util.Calendar.getInstance();
		sameDayEarlier.add(java.util.Calendar.MONTH, -2);
		// Ages are now, 3 days, 31 days, 20 days, and the span back to the same date two months
		// ago. The date grouper must produce four groups in the order of sizes 1, 1, 1 and 2.
		long[] ages = { 0, 3 * day, 31 * day, 20 * day, now - sameDayEarlier.getTime().getTime() };
		for (int i = 0; i < ages.length; i++) {
			// Format 1 for the first book, 0 for the second and 7 for the other three, so the
			// format groups hold 1, 1 and 3 books.
			BookEntry b = book("T" + i, "u" + i, i == 0 ? 1 : (i == 1 ? 0 : 7));
			b.lastOpened = now - ages[i];
			v.addElement(b);
		}
		Vector dates = new DateGrouper(null).group(v);
		int[] expected = { 1, 1, 1, 2 };
		for (int i = 0; i < 4; i++)
			assertEquals(expected[i], ((BookGroup) dates.elementAt(i)).getBooks().size());
		Vector formats = new FormatGrouper(null).group(v);
		assertEquals(1, ((BookGroup) formats.elementAt(0)).getBooks().size());
		assertEquals(1, ((BookGroup) formats.elementAt(1)).getBooks().size());
		assertEquals(3, ((BookGroup) formats.elementAt(2)).getBooks().size());
	}

	@Test
	public void failedTaskRunsItsHandler() throws Exception {
		final boolean[] handled = { false };
		// The second Job is the handler that is expected to run when the first one throws.
		Task failing = new Task("bad", new Job() {
			public void execute() throws Exception {
				throw new Exception("boom");
			}
		}, new Job() {
			public void execute() {
				handled[0] = true;
			}
		});
		Task fine = new Task("good", new Job() {
			public void execute() {
			}
		}, null);
		TaskManager.getInstance().addTask(failing);
		TaskManager.getInstance().addTask(fine);
		// Polls for up to 2.5 seconds until the task added second reaches state 3. Then the
		// failing task must be in state 2 with boom in its error text, and its handler must have
		// run.
		for (int i = 0; i < 50 && fine.getState() != 3; i++)
			Thread.sleep(50);
		assertEquals(2, failing.getState());
		assertTrue(failing.getError().indexOf("boom") >= 0);
		assertTrue(handled[0]);
		assertEquals(3, fine.getState());
	}
}
