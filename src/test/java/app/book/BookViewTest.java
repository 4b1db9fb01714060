package app.book;

import static org.junit.Assert.*;

import app.book.model.BookEntry;
import app.reader.BookManager;
import app.reader.EntryStore;
import app.reader.FileBookReader;
import app.reader.SettingsManager;
import java.io.File;
import java.io.FileOutputStream;
import javax.microedition.lcdui.Canvas;
import misanix.EmulatorSetup;
import misanix.Misanix;
import org.junit.Test;

/** A TXT book read in a BookView on the canvas, driven by keys and pointer events. */
public class BookViewTest {
	BookCanvas c;
	BookView view;

	int bottom() {
		return ((Integer) BookView.getBottomLine(view).getPosition()).intValue();
	}

	int[] pixels() {
		javax.microedition.lcdui.Image img = BookView.getBufferImage(view);
		int[] rgb = new int[img.getWidth() * img.getHeight()];
		img.getRGB(rgb, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
		return rgb;
	}

	void key(int action) {
		c.keyPressed(c.getKeyCode(action));
	}

	/** The canvas's commands or listener, kept by MicroEmulator's Displayable out of the MIDlet's sight. */
	Object soft(String getter) throws Exception {
		java.lang.reflect.Method m = javax.microedition.lcdui.Displayable.class.getDeclaredMethod(getter);
		m.setAccessible(true);
		return m.invoke(c);
	}

	void tap(int x, int y) {
		c.pointerPressed(x, y);
		c.pointerReleased(x, y);
	}

	@Test
	public void readsTurnsScrollsSeeksAndCloses() throws Exception {
		EmulatorSetup.start();
		c = Misanix.display;
		BookManager.instance.reset();
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < 1500; i++)
			text.append("Line ").append(i).append(" of the test book, with some words to wrap.\n");
		FileOutputStream out = new FileOutputStream(new File(EmulatorSetup.root(), "view.txt"));
		out.write(text.toString().getBytes("ISO-8859-1"));
		out.close();
		BookEntry book = new BookEntry();
		book.title = "View";
		book.url = "file:///c/view.txt";
		BookManager.instance.addBook(book);
		BookHolder holder = new BookHolder();
		FileBookReader reader = new FileBookReader();
		reader.openBook(book, c.getWidth(), null);
		view = new BookView(reader, holder, null);
		c.show(view);
		assertNotNull(c.graphicsOf(view));
		int first = bottom();
		key(Canvas.RIGHT);
		int next = bottom();
		assertTrue(next > first);
		key(Canvas.LEFT);
		assertEquals(first, bottom());
		key(Canvas.LEFT); // on the first page
		assertEquals(first, bottom());

		view.setViewMode(BookView.SCROLL_MODE);
		int[] before = pixels();
		key(Canvas.DOWN);
		Thread.sleep(500);
		assertTrue(bottom() > first);
		assertFalse(java.util.Arrays.equals(before, pixels())); // the scrolled text was drawn

		c.setFullScreenMode(true); // taller; the emulator calls sizeChanged only on a current canvas
		c.sizeChanged(c.getWidth(), c.getHeight());
		assertEquals(c.getHeight(), BookView.getBufferImage(view).getHeight());
		assertEquals(c.getHeight(), c.graphicsOf(view).getClipHeight());
		assertTrue(bottom() > first);
		c.setFullScreenMode(false);
		c.sizeChanged(c.getWidth(), c.getHeight());

		if (!SettingsManager.instance.getSettings().statusVisible)
			view.toggleStatusLine();
		int w = c.getWidth(), h = c.getHeight();
		c.pointerPressed(w / 3, h - 2);
		c.pointerDragged(w / 2, h - 2);
		c.pointerReleased(w / 2, h - 2);
		int len = text.length();
		assertTrue(bottom() > len * 4 / 10 && bottom() < len * 7 / 10);
		int seeked = bottom();

		tap(w / 2, h / 3); // the menu: close, mark read, status line, auto scroll
		for (int i = 0; i < 3; i++)
			key(Canvas.UP);
		key(Canvas.FIRE);
		assertTrue(view.autoScrolling);
		Thread.sleep(1500);
		c.keyPressed(Canvas.KEY_NUM0); // any key stops it
		assertFalse(view.autoScrolling);
		assertTrue(bottom() > seeked);
		seeked = bottom();

		tap(w / 2, h / 3);
		key(Canvas.FIRE); // the menu is open, so FIRE picks its first entry: close book
		assertNull(c.graphicsOf(view));
		assertNotNull(c.graphicsOf(holder));
		int saved = Integer.parseInt(EntryStore.instance.findEntryFor(book).position);
		assertTrue(saved > len * 3 / 10 && saved <= seeked);

		// Reopened at its place as the library does, the book's Back soft key closes it too.
		final boolean[] closed = new boolean[1];
		reader = new FileBookReader();
		reader.openBook(book, c.getWidth(), EntryStore.instance.findEntryFor(book));
		view = new BookView(reader, holder, new misanix.widgets.CloseCallback() {
			public void invoke() {
				closed[0] = true;
			}
		});
		c.show(view);
		key(Canvas.RIGHT);
		java.util.Vector commands = (java.util.Vector) soft("getCommands");
		assertEquals(1, commands.size());
		((javax.microedition.lcdui.CommandListener) soft("getCommandListener"))
			.commandAction((javax.microedition.lcdui.Command) commands.elementAt(0), c);
		assertTrue(closed[0]);
		assertNotNull(c.graphicsOf(holder));
		assertTrue(Integer.parseInt(EntryStore.instance.findEntryFor(book).position) > saved);
		assertEquals(0, ((java.util.Vector) soft("getCommands")).size()); // the list shows only its own Back
	}

	/** A text shorter than half the screen settles after its alignment and stays put. */
	@Test
	public void shortBookSettles() throws Exception {
		EmulatorSetup.start();
		c = Misanix.display;
		FileOutputStream out = new FileOutputStream(new File(EmulatorSetup.root(), "short.txt"));
		out.write("A short note.\nIt has two lines.\n".getBytes("ISO-8859-1"));
		out.close();
		BookEntry book = new BookEntry();
		book.url = "file:///c/short.txt";
		FileBookReader reader = new FileBookReader();
		reader.openBook(book, c.getWidth(), null);
		view = new BookView(reader, new BookHolder(), null);
		c.show(view);
		Thread.sleep(1500);
		int top = BookView.getBottomLine(view).top();
		for (int i = 0; i < 10; i++) {
			Thread.sleep(37);
			assertEquals(top, BookView.getBottomLine(view).top());
		}
		assertTrue(BookView.getStepIndex(view) < 0);
	}
}
