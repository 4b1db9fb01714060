/*
 * Acts as the MIDlet entry point. It builds one canvas, shows a first view on it and loads I18n,
 * the book library and images, then switches the canvas to a BookHolder with a root menu. That
 * menu depends on whether the canvas reports pointer events. The static instance and display
 * fields are set here so other code can reach them; TextInput reads Misanix.instance to switch
 * displayables. A failure while applying the light timeout is logged and does not stop startup.
 */
package misanix;

import misanix.widgets.menus.HomeMenu;
import misanix.widgets.menus.LibraryMenu;
import app.book.BookCanvas;
import app.book.BookHolder;
import misanix.book.BookSource;
import misanix.util.Images;
import f.util.Log;
import app.reader.BookManager;
import app.reader.LightManager;
import app.reader.SettingsManager;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import lang.I18n;

public class Misanix extends MIDlet {
	public static Misanix instance;
	public static BookCanvas display;
	private boolean started = false;
	protected void destroyApp(boolean unconditional) {
	}
	protected void pauseApp() {
	}
	protected void startApp() {
		// startApp may be called again after pauseApp, so this guard stops a resumed MIDlet from
		// rebuilding the canvas and reloading everything.
		if (started)
			return;
		Log.init();
		Log.info("Application loading...");
		Log.flush();
		instance = this;
		
		Log.info("Creating Base Display...");
		display = new BookCanvas(false);
		Log.info("Base Display Created...");
		Display.getDisplay(this).setCurrent(display);
		
		Log.info("Create Splash Screen");
		BookSource ui = new BookSource();
		
		Log.info("Show Splash Screen");
		display.show(ui);
		
		Log.info("Initialize I18N");
		I18n.init();
		
		Log.info("Load Library");
		BookManager.instance.loadAll();
		
		Log.info("Initialize UI, Load Images");
		Images.load();

		Log.info("Create Menu View");
        BookHolder bookHolder = new BookHolder();
		// Blocks the startup thread for about a second, so the first view stays visible before the
		// menu view replaces it.
		try { Thread.sleep(1000); } catch (InterruptedException ex) {}
		
		Log.info("Show Menu View");
		display.show(bookHolder);
		
		// A touch-capable canvas gets the library menu as its root; otherwise the home menu is
		// used.
		if (display.hasPointerEvents()) {
			Log.info("Show Library Menu");
			LibraryMenu menu = new LibraryMenu();
			bookHolder.setRoot(menu.build(bookHolder, null));
		}
		else {
			Log.info("Show home Menu");
			HomeMenu menu = new HomeMenu();
			bookHolder.setRoot(menu.build(bookHolder));
		}
		
        Log.info("Setup Light Settings");
		try {
	        LightManager.instance.setTimeoutMinutes(SettingsManager.instance.getSettings().lightTimeout);
		}
		catch (Exception ex) {
			Log.error("Misanix.setupLight", ex);
		}
		
		// Set only after every step above has finished, so an exception earlier leaves it false
		// and the next startApp call runs the whole setup again.
		started=true;
		Log.info("Application Started");
		Log.flush();
	}
}
