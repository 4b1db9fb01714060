package app.book.layout;

import app.book.ReaderSettings;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * One word of a line, drawn with its settings; spaceAfter adds a space's width behind it.
 */
public final class TextChunk {
	public ReaderSettings settings;
	public boolean spaceAfter;
	/**
	 * The target of the link the word belongs to, such as "#note1", or null.
	 */
	public String link;
	private String text = "";

	public final String getText() {
		return text;
	}

	public final void setText(String text) {
		this.text = text;
	}

	/**
	 * The word's width, with the space behind it when it has one.
	 */
	public final int getWidth() {
		Font font = settings.getFont();
		return font.stringWidth(text) + (spaceAfter ? font.charWidth(' ') : 0);
	}

	public final int getHeight() {
		return settings.getFont().getHeight();
	}

	/**
	 * Draws the word with its top at y; superscript is raised and subscript lowered by a third of
	 * its height.
	 */
	public final void draw(Graphics g, int x, int y) {
		Font font = settings.getFont();
		int shift = font.getHeight() / 3;
		if (settings.superscript)
			y -= shift;
		if (settings.subscript)
			y += shift;
		g.setFont(font);
		g.setColor(settings.color);
		g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
		int width = font.stringWidth(text);
		if (settings.underline)
			g.drawLine(x, y + font.getBaselinePosition() + 1, x + width, y + font.getBaselinePosition() + 1);
		if (settings.strikethrough)
			g.drawLine(x, y + font.getHeight() / 2, x + width, y + font.getHeight() / 2);
	}
}
