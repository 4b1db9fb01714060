/*
 * Drives the library, add-book and settings screens through a BookHolder rebuilt for each test on
 * an emptied BookManager, finding items by localized text and pressing them at their own y
 * position. Adding a book, choosing a view mode and switching screens finish later, so those tests
 * poll with bounded sleeps. The emulator, BookManager and stored records are shared by all tests
 * in the JVM.
 */
package misanix.widgets.menus;

import static org.junit.Assert.*;

import app.book.BookHolder;
import app.book.BookView;
import app.book.model.BookEntry;
import app.reader.BookManager;
import app.reader.DataStore;
import f.b.g;
import java.io.File;
import java.io.FileOutputStream;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import lang.Messages;
import misanix.EmulatorSetup;
import misanix.widgets.BookItem;
import misanix.widgets.Item;
import misanix.widgets.ItemGroup;
import misanix.widgets.LabelItem;
import misanix.widgets.TextInput;
import org.junit.Before;
import org.junit.Test;

/** The library, add-book and settings screens, driven through BookHolder as taps would. */
public class LibraryMenuTest {
	BookHolder holder;

	@Before
	public void setUp() {
		EmulatorSetup.start();
		// Empties the library so books added by other tests do not show up here.
		BookManager.instance.reset();
		holder = new BookHolder();
		holder.setRoot(new LibraryMenu().build(holder, null));
	}

	/** Taps the current group's item whose text starts with the key's text. */
	Item tap(String key) {
		ItemGroup group = holder.current();
		for (int i = 0; i < group.size(); i++) {
			Item item = group.getItem(i);
			// A prefix match, since an item's text may have its value appended, such as the view
			// mode after its label.
			if (String.valueOf(item).startsWith(Messages.get(key))) {
				// x 1 and one pixel below the item's top land inside the item.
				group.pointerPressed(1, item.getY() + 1);
				return item;
			}
		}
		fail("no item " + key + " in " + group.getTitle());
		// Never reached, as fail throws; the return only satisfies the compiler.
		return null;
	}

	void waitFor(ItemGroup group) throws InterruptedException {
		// Waits up to 50 times 50 ms for the group to become current.
		for (int i = 0; i < 50 && holder.current() != group; i++)
			Thread.sleep(50);
		assertSame(group, holder.current());
	}

	static BookEntry add(String title) {
		BookEntry book = new BookEntry();
		book.title = title;
		book.url = "file:///c/" + title.toLowerCase() + ".txt";
		BookManager.instance.addBook(book);
		return book;
	}

	@Test
	public void libraryGroupsShowAddedBook() {
		BookEntry book = add("Alpha");
		tap("bookTypes");
		ItemGroup types = holder.current();
		// Item 0 is a label and the book follows it at index 1.
		assertTrue(types.getItem(0) instanceof LabelItem);
		assertTrue(types.getItem(1) instanceof BookItem);
		assertEquals("Alpha", types.getItem(1).toString());
		holder.back();
		tap("mostRecentBooks");
		assertEquals("Alpha", holder.current().getItem(1).toString());
	}

	@Test
	public void addBookTaskAddsTxtBook() throws Exception {
		File dir = new File(EmulatorSetup.root(), "books");
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, "b.txt"));
		out.write(new byte[] { (byte) 0xCF, (byte) 0xF0, (byte) 0xE8, 'x' }); // cp1251, not UTF-8
		out.close();
		tap("addBook");
		// Each tap on a folder item opens it, so the chooser walks c/ then books/ to reach the
		// file.
		tap("c/");
		tap("books/");
		tap("b.txt");
		String url = "file:///c/books/b.txt";
		// Adding runs in the background; polls up to about five seconds for the entry.
		for (int i = 0; i < 100 && BookManager.instance.findBookByPath(url) == null; i++)
			Thread.sleep(50);
		BookEntry book = BookManager.instance.findBookByPath(url);
		assertEquals("b.txt", book.title);
		assertEquals(0, book.format);
		// The recorded encoding must be windows-1251 for these bytes.
		assertEquals("windows-1251", book.getEncoding());
		ItemGroup tasks = holder.current();
		assertTrue(tasks.getItem(tasks.size() - 1).toString().startsWith("b.txt"));
	}

	@Test
	public void settingsChangesAreSavedAndSelectIsSingleChoice() throws Exception {
		tap("settings");
		ItemGroup settings = holder.current();
		// Reads the stored value first, so the toggle check holds whichever value was saved
		// before.
		boolean hyphenation = stored().hyphenation;
		tap("hyphenation");
		assertEquals(!hyphenation, stored().hyphenation);
		Item mode = tap("viewMode");
		tap("scrolling");
		waitFor(settings);
		assertEquals(BookView.SCROLL_MODE, stored().mode);
		assertEquals(Messages.get("viewMode") + " " + Messages.get("scrolling"), mode.toString());
		tap("viewMode");
		tap("pages");
		waitFor(settings);
		assertEquals(BookView.PAGE_MODE, stored().mode);
		assertEquals(Messages.get("viewMode") + " " + Messages.get("pages"), mode.toString());
		if (misanix.Misanix.instance == null)
			misanix.Misanix.instance = new misanix.Misanix(); // as startApp sets it
		TextInput light = (TextInput) tap("lightTimeout");
		shown(misanix.Misanix.display);
		// With non-numeric text the editor opened on the next tap must start empty.
		light.setText("abc"); // not a number: the editor opens empty
		tap("lightTimeout");
		assertEquals("", ((TextBox) shown(null)).getString());
		shown(misanix.Misanix.display);
	}

	/** Shows the canvas, or with null waits for the editor, as the emulator switches screens later. */
	static Displayable shown(Displayable d) throws InterruptedException {
		Display display = Display.getDisplay(misanix.Misanix.instance);
		if (d != null)
			display.setCurrent(d);
		// Polls up to 40 times 50 ms until the wanted screen, or with null any TextBox, is
		// current.
		for (int i = 0; i < 40 && (d == null ? !(display.getCurrent() instanceof TextBox) : display.getCurrent() != d); i++)
			Thread.sleep(50);
		return display.getCurrent();
	}

	static g stored() {
		// Reads record 1 back from DataStore, so checks see what was saved rather than in-memory
		// state.
		return (g) DataStore.loadObject(1, g.class);
	}

	@Test
	public void homeMenuOffersCurrentBook() {
		BookEntry book = add("Gamma");
		BookManager.setCurrentBook(book);
		ItemGroup home = new HomeMenu().build(holder);
		assertEquals("Gamma", home.getItem(1).toString());
		// The home group has 6 fixed items plus one for each annotation.
		assertEquals(6 + BookManager.instance.getAnnotations().size(), home.size());
	}

	@Test
	public void resetLibraryEmptiesIt() {
		BookEntry book = add("Beta");
		tap("settings");
		tap("resetLibrary");
		assertEquals(0, BookManager.instance.getBooks().size());
		// Reloading from storage shows the reset was saved, not only cleared in memory.
		BookManager.instance.loadAll();
		assertEquals(0, BookManager.instance.getBooks().size());
	}
}
