package misanix.widgets.menus;

import app.book.BookGroup;
import app.book.BookHolder;
import app.book.BookView;
import app.book.model.BookEntry;
import app.reader.BookManager;
import app.reader.BookReaderListener;
import app.reader.DataStore;
import app.reader.EntryStore;
import app.reader.FB2BookReader;
import app.reader.FileBookReader;
import app.reader.FileBrowser;
import app.reader.LightManager;
import app.reader.SettingsManager;
import app.reader.TaskManager;
import f.b.FileEntry;
import f.b.Job;
import f.b.Task;
import f.b.entries.MenuItem;
import f.b.g;
import f.util.Log;
import lang.Messages;
import misanix.Misanix;
import misanix.widgets.BookItem;
import misanix.widgets.CheckBox;
import misanix.widgets.CloseCallback;
import misanix.widgets.Item;
import misanix.widgets.ItemGroup;
import misanix.widgets.LabelItem;
import misanix.widgets.SelectList;
import misanix.widgets.TaskItem;
import misanix.widgets.TextInput;
import misanix.widgets.TextItem;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.TextField;

/**
 * The library screen: MainMenu's book lists, adding books through the file browser, the tasks and
 * the settings. HomeMenu shows the same entries.
 */
public final class LibraryMenu {
	/**
	 * The library's root group; onClose, when given, is its listener (run when it is left).
	 */
	public final ItemGroup build(BookHolder holder, CloseCallback onClose) {
		ItemGroup group = group(holder, "library");
		group.setListener(onClose);
		addEntries(holder, group);
		return group;
	}

	static ItemGroup group(BookHolder holder, String titleKey) {
		ItemGroup group = new ItemGroup(holder);
		group.setTitle(Messages.get(titleKey));
		return group;
	}

	static TextItem item(ItemGroup group, String title, boolean expandable, CloseCallback action) {
		TextItem item = new TextItem();
		item.setTitle(title);
		item.setExpandable(expandable);
		item.setAction(action);
		group.addItem(item);
		return item;
	}

	/**
	 * The book lists (one per MainMenu item), "Add book", "Tasks" and "Settings".
	 */
	static void addEntries(final BookHolder holder, final ItemGroup group) {
		Vector menu = BookManager.instance.getAnnotations();
		for (int i = 0; i < menu.size(); i++) {
			final MenuItem entry = (MenuItem) menu.elementAt(i);
			item(group, entry.getTitle(), true, new CloseCallback() {
				public void invoke() {
					holder.push(books(holder, group, entry));
				}
			});
		}
		item(group, Messages.get("addBook"), true, new CloseCallback() {
			public void invoke() {
				holder.push(files(holder, null));
			}
		});
		item(group, Messages.get("tasks"), true, new CloseCallback() {
			public void invoke() {
				holder.push(tasks(holder));
			}
		});
		item(group, Messages.get("settings"), true, new CloseCallback() {
			public void invoke() {
				holder.push(settings(holder));
			}
		});
	}

	/**
	 * The menu item's grouper splits the library: a header per non-empty group, then its books.
	 * Closing a book opened here shows the list again, built anew.
	 */
	static ItemGroup books(final BookHolder holder, final ItemGroup parent, final MenuItem entry) {
		ItemGroup group = new ItemGroup(holder);
		group.setTitle(entry.getTitle());
		CloseCallback refresh = new CloseCallback() {
			public void invoke() {
				holder.popTo(parent);
				holder.push(books(holder, parent, entry));
			}
		};
		Vector groups = entry.getGrouper().group(BookManager.instance.getBooks());
		for (int i = 0; i < groups.size(); i++) {
			BookGroup books = (BookGroup) groups.elementAt(i);
			if (books.getBooks().size() == 0)
				continue;
			LabelItem label = new LabelItem();
			label.setLabel(books.getTitle());
			group.addItem(label);
			for (int j = 0; j < books.getBooks().size(); j++)
				group.addItem(bookItem(holder, (BookEntry) books.getBooks().elementAt(j), refresh));
		}
		if (group.size() == 0)
			item(group, Messages.get("noBooks"), false, null);
		return group;
	}

	static BookItem bookItem(final BookHolder holder, final BookEntry book, final CloseCallback onClose) {
		BookItem item = new BookItem();
		item.setBook(book);
		item.setAction(new CloseCallback() {
			public void invoke() {
				open(holder, book, onClose);
			}
		});
		return item;
	}

	/**
	 * Opens the book at its saved position; onClose runs when the book is closed.
	 */
	static void open(BookHolder holder, BookEntry book, CloseCallback onClose) {
		BookReaderListener reader = book.format == 1 ? (BookReaderListener) new FB2BookReader()
				: new FileBookReader();
		reader.openBook(book, Misanix.display.getWidth(), EntryStore.instance.findEntryFor(book));
		BookManager.instance.addBook(book);
		BookManager.setCurrentBook(book);
		Misanix.display.show(new BookView(reader, holder, onClose));
	}

	/**
	 * The storage roots (dir null) or a folder's subfolders and .fb2/.txt files; choosing a file
	 * queues its task and shows the tasks.
	 */
	static ItemGroup files(final BookHolder holder, FileEntry dir) {
		ItemGroup group = group(holder, "addBook");
		FileBrowser browser = new FileBrowser();
		Vector list = new Vector();
		try {
			if (dir == null)
				list = browser.listRoots();
			else {
				group.setDescription(dir.url);
				list = browser.listDirectory(dir.url);
			}
		} catch (Exception ex) {
			Log.error("LibraryMenu.files", ex);
		}
		for (int i = 0; i < list.size(); i++) {
			final FileEntry file = (FileEntry) list.elementAt(i);
			String name = file.name.toLowerCase();
			if (!file.directory && !name.endsWith(".fb2") && !name.endsWith(".txt"))
				continue;
			item(group, file.name, file.directory, new CloseCallback() {
				public void invoke() {
					if (file.directory)
						holder.push(files(holder, file));
					else {
						addBook(holder, file);
						holder.push(tasks(holder));
					}
				}
			});
		}
		return group;
	}

	static ItemGroup tasks(BookHolder holder) {
		ItemGroup group = group(holder, "tasks");
		Vector tasks = TaskManager.getInstance().getTasks();
		for (int i = 0; i < tasks.size(); i++) {
			TaskItem item = new TaskItem();
			item.setTask((Task) tasks.elementAt(i));
			group.addItem(item);
		}
		return group;
	}

	/**
	 * Queues a task that reads the file into a book and adds it to the library.
	 */
	static Task addBook(BookHolder holder, FileEntry file) {
		AddBook job = new AddBook(holder, file, false), onError = new AddBook(holder, file, true);
		Task task = new Task(file.name, job, onError);
		job.task = onError.task = task;
		TaskManager.getInstance().addTask(task);
		return task;
	}

	/**
	 * The book of a file: the one already in the library, an FB2's description (its cover saved
	 * here), or a TXT named after the file.
	 */
	static BookEntry readBook(String name, String url) throws Exception {
		BookEntry book = BookManager.instance.findBookByPath(url);
		if (book != null)
			return book;
		if (name.toLowerCase().endsWith(".fb2")) {
			book = FB2BookReader.readBookInfo(url);
			if (book.getCover() != null)
				DataStore.saveObject(book.getCover());
			return book;
		}
		book = new BookEntry();
		book.title = name;
		book.url = url;
		book.format = 0;
		book.setEncoding(isUtf8(url) ? "UTF-8" : "windows-1251");
		return book;
	}

	/**
	 * Whether the file's first 4 KB are valid UTF-8 (a sequence cut at the end passes).
	 */
	private static boolean isUtf8(String url) throws Exception {
		FileConnection fc = (FileConnection) Connector.open(url, Connector.READ);
		InputStream in = fc.openInputStream();
		byte[] b = new byte[4096];
		int n = 0, r;
		while (n < b.length && (r = in.read(b, n, b.length - n)) > 0)
			n += r;
		in.close();
		fc.close();
		for (int i = 0; i < n;) {
			int c = b[i++] & 0xFF, k = c < 0x80 ? 0 : c >= 0xF8 ? -1 : c >= 0xF0 ? 3 : c >= 0xE0 ? 2 : c >= 0xC0 ? 1 : -1;
			if (k < 0)
				return false;
			while (k-- > 0 && i < n)
				if ((b[i++] & 0xC0) != 0x80)
					return false;
		}
		return true;
	}

	/**
	 * The add-book task's job, or (failure) its error handler; each leaves a message on the task.
	 */
	private static final class AddBook implements Job {
		private final BookHolder holder;
		private final FileEntry file;
		private final boolean failure;
		Task task;

		AddBook(BookHolder holder, FileEntry file, boolean failure) {
			this.holder = holder;
			this.file = file;
			this.failure = failure;
		}

		public final void execute() throws Exception {
			if (failure)
				task.setMessage(Messages.get("failed") + ": " + task.getError());
			else {
				BookEntry book = readBook(file.name, file.url);
				BookManager.instance.addBook(book);
				task.setMessage(Messages.get("added") + ": " + book.title);
			}
			holder.repaint();
		}
	}

	/**
	 * Language, view mode, image scaling, hyphenation, status line, light timeout and the resets;
	 * each change is saved at once.
	 */
	static ItemGroup settings(BookHolder holder) {
		g s = SettingsManager.instance.getSettings();
		ItemGroup group = group(holder, "settings");
		list(holder, group, 0, "language", new String[] { "english", "russian" },
				new Object[] { "en", "ru" }, s.language);
		list(holder, group, 1, "viewMode", new String[] { "pages", "scrolling" }, new Object[] {
				new Integer(BookView.PAGE_MODE), new Integer(BookView.SCROLL_MODE) }, new Integer(s.mode));
		list(holder, group, 2, "imageScaling", new String[] { "resample", "resize" }, new Object[] {
				new Integer(1), new Integer(0) }, new Integer(s.imageScaling == 1 ? 1 : 0));
		check(holder, group, 3, "hyphenation", s.hyphenation);
		check(holder, group, 4, "statusLine", s.statusVisible);
		TextInput light = new TextInput();
		light.setTitle(Messages.get("lightTimeout"));
		light.setText(String.valueOf(s.lightTimeout));
		light.setSubtitle(s.lightTimeout + " " + Messages.get("minutes"));
		light.setConstraints(TextField.NUMERIC);
		light.setOnConfirm(new Setting(holder, 5, light));
		group.addItem(light);
		item(group, Messages.get("resetSettings"), false, null).setAction(new Setting(holder, 6, null));
		item(group, Messages.get("resetLibrary"), false, null).setAction(new Setting(holder, 7, null));
		return group;
	}

	private static void list(BookHolder holder, ItemGroup group, int id, String key, String[] labels,
			Object[] values, Object chosen) {
		SelectList list = new SelectList(holder);
		list.setTitle(Messages.get(key));
		for (int i = 0; i < labels.length; i++)
			list.addOption(Messages.get(labels[i]), values[i]);
		list.select(chosen);
		list.setListener(new Setting(holder, id, list));
		group.addItem(list);
	}

	private static void check(BookHolder holder, ItemGroup group, int id, String key, boolean checked) {
		CheckBox box = new CheckBox();
		box.setTitle(Messages.get(key));
		box.setChecked(checked);
		box.setAction(new Setting(holder, id, box));
		group.addItem(box);
	}

	/**
	 * Writes one setting from its widget (0 language ... 5 light timeout; 6 resets the settings, 7
	 * the library), saves and applies them; a new language or a reset rebuilds the screens.
	 */
	private static final class Setting implements CloseCallback {
		private final BookHolder holder;
		private final int id;
		private final Item item;

		Setting(BookHolder holder, int id, Item item) {
			this.holder = holder;
			this.id = id;
			this.item = item;
		}

		public final void invoke() {
			g s = SettingsManager.instance.getSettings();
			Object chosen = item instanceof SelectList ? ((SelectList) item).firstSelected() : null;
			boolean checked = item instanceof CheckBox && ((CheckBox) item).isChecked();
			if (id == 0)
				s.language = (String) chosen;
			else if (id == 1)
				s.mode = ((Integer) chosen).intValue();
			else if (id == 2)
				s.imageScaling = ((Integer) chosen).intValue();
			else if (id == 3)
				s.hyphenation = checked;
			else if (id == 4)
				s.statusVisible = checked;
			else if (id == 5) {
				s.lightTimeout = Integer.parseInt(((TextInput) item).getText());
				((TextItem) item).setSubtitle(s.lightTimeout + " " + Messages.get("minutes"));
			} else if (id == 6)
				SettingsManager.instance.resetSettings();
			else
				BookManager.instance.reset();
			SettingsManager.instance.saveSettings();
			s = SettingsManager.instance.getSettings();
			LightManager.instance.setTimeoutMinutes(s.lightTimeout);
			if (id == 0 || id > 5) {
				Messages.setLanguage(s.language);
				holder.setRoot(Misanix.display.hasPointerEvents() ? new LibraryMenu().build(holder, null)
						: new HomeMenu().build(holder));
				holder.push(settings(holder));
			} else
				holder.repaint();
		}
	}
}
