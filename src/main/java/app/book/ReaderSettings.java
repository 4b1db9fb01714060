package app.book;

import misanix.util.StepCalculator;

import javax.microedition.lcdui.Font;

/**
 * How a run of text looks: its font style and size in pixels, colour, and the underline,
 * superscript, subscript and strikethrough marks.
 */
public final class ReaderSettings {
	public int color;
	public boolean underline;
	public boolean superscript;
	public boolean subscript;
	public boolean strikethrough;
	private int style = Font.STYLE_PLAIN;
	private int fontSize;
	private Font font;

	public ReaderSettings(int style, int fontSize, int color) {
		this.style = style;
		this.fontSize = fontSize;
		this.color = color;
	}

	public ReaderSettings(ReaderSettings other) {
		this(other.style, other.fontSize, other.color);
		underline = other.underline;
		superscript = other.superscript;
		subscript = other.subscript;
		strikethrough = other.strikethrough;
	}

	private void setStyle(int flag, boolean on) {
		style = on ? (style | flag) : (style & ~flag);
		font = null;
	}

	public final void setBold(boolean bold) {
		setStyle(Font.STYLE_BOLD, bold);
	}

	public final void setItalic(boolean italic) {
		setStyle(Font.STYLE_ITALIC, italic);
	}

	public final void setUnderline(boolean underline) {
		this.underline = underline;
	}

	public final int getFontSize() {
		return fontSize;
	}

	public final void setFontSize(int fontSize) {
		this.fontSize = fontSize;
		font = null;
	}

	/**
	 * The font the text is measured and drawn with.
	 */
	public final Font getFont() {
		if (font == null)
			font = StepCalculator.getFont(Font.FACE_SYSTEM, style, fontSize);
		return font;
	}
}
