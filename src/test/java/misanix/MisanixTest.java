/*
 * Checks that startApp shows Misanix.display holding a library group titled in the language saved
 * in settings, and that a second startApp keeps the same BookHolder instead of building a new one.
 */
package misanix;

import static org.junit.Assert.*;

import app.book.BookCanvas;
import app.book.BookHolder;
import app.reader.SettingsManager;
import java.lang.reflect.Field;
import javax.microedition.lcdui.Display;
import lang.Messages;
import org.junit.Test;

/** The program's start: splash, stored language, library and the library menu. */
public class MisanixTest {
	@Test
	public void startShowsTheLibraryInTheStoredLanguage() throws Exception {
		EmulatorSetup.start();
		SettingsManager.instance.getSettings().language = "ru";
		// Saved before startApp, which is expected to read the stored "ru".
		SettingsManager.instance.saveSettings();
		Misanix midlet = new Misanix();
		midlet.startApp();
		assertSame(Misanix.display, Display.getDisplay(midlet).getCurrent());
		// The canvas keeps its BookHolder in a private field, read here by reflection.
		Field current = BookCanvas.class.getDeclaredField("current");
		current.setAccessible(true);
		BookHolder holder = (BookHolder) current.get(Misanix.display);
		assertEquals("Библиотека", holder.current().getTitle());
		midlet.startApp(); // a second call builds nothing again
		assertSame(holder, current.get(Misanix.display));
		// Restores defaults, since the emulator and settings are shared with other tests in the
		// JVM.
		SettingsManager.instance.resetSettings();
		Messages.setLanguage("en");
	}
}
