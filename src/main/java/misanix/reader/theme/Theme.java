package misanix.reader.theme;

/**
 * The colours the book screen is drawn in: the page background and the status bar's text,
 * background and progress bar.
 */
public final class Theme {
	/** The status bar's colours. */
	public static final class StatusBar {
		public int text = 0x333333;
		public int background = 0xE8E8E8;
		public int bar = 0x7FA9DC;
	}

	private static final Theme current = new Theme();
	public int background = 0xFFFFFF;
	public final StatusBar statusBar = new StatusBar();

	public static Theme current() {
		return current;
	}
}
