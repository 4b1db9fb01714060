/*
 * Holds public, changeable defaults: one ReaderSettings for each kind of book text, built from a
 * Font style constant and two numbers, plus a light level and a screen timeout.
 */
package f.b;

import app.book.ReaderSettings;

import javax.microedition.lcdui.Font;

/**
 * The default look of each kind of book text and the backlight defaults.
 */
public final class AppConfig {
	/**
	 * FB2BookReader.layout gives every Line and ImageLine this style as its line settings; the
	 * words' own styles come from StyleCache.
	 */
	public ReaderSettings plainStyle = new ReaderSettings(Font.STYLE_PLAIN, 22, 0x000000);
	public ReaderSettings titleStyle = new ReaderSettings(Font.STYLE_BOLD, 26, 0x000000);
	public ReaderSettings subtitleStyle = new ReaderSettings(Font.STYLE_BOLD, 22, 0x000000);
	public ReaderSettings nameAuthorStyle = new ReaderSettings(Font.STYLE_ITALIC, 22, 0x333333);
	public ReaderSettings poemStyle = new ReaderSettings(Font.STYLE_ITALIC, 22, 0x000000);
	public ReaderSettings citeStyle = new ReaderSettings(Font.STYLE_ITALIC, 22, 0x333333);
	public ReaderSettings annotationStyle = new ReaderSettings(Font.STYLE_ITALIC, 18, 0x333333);
	public ReaderSettings epigraphStyle = new ReaderSettings(Font.STYLE_ITALIC, 18, 0x333333);
	public int lightLevel = 80;
	public int screenTimeoutMinutes = 5;
}
