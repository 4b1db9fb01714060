package app.book;

import misanix.reader.theme.Theme;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The bar at the bottom of the book screen: the reading progress as a bar and a percent. A finger
 * sliding on it shows the place under it, and lifting it there moves the book to that place.
 */
final class StatusLine {
	private static final Font FONT = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
		Font.SIZE_SMALL);
	boolean visible;
	int height;
	private final BookView view;
	private final Graphics g;
	private final int width;
	private final int screenHeight;
	/** The percent under the finger for the next draw, or -1. */
	private double sliding = -1;

	StatusLine(BookView view, Graphics g, int width, int height, boolean visible) {
		this.view = view;
		this.g = g;
		this.width = width;
		this.screenHeight = height;
		this.visible = visible;
		this.height = FONT.getHeight() + 6;
	}

	/**
	 * Draws without flushing: the caller shows the screen. Example: width 240 and "100%" 30 px
	 * wide → the bar spans 4..202, and 42% fills 83 px of it.
	 */
	void draw() {
		double percent = sliding >= 0 ? sliding : view.getCurrentPosition();
		sliding = -1;
		String text = (int) percent + "%";
		Theme.StatusBar colours = Theme.current().statusBar;
		int top = screenHeight - height;
		int barWidth = barWidth();
		g.setColor(colours.background);
		g.fillRect(0, top, width, height);
		g.setColor(colours.bar);
		g.fillRect(4, top + 4, (int) (barWidth * Math.min(percent, 100) / 100), height - 8);
		g.setColor(colours.text);
		g.drawRect(4, top + 4, barWidth, height - 8);
		g.setFont(FONT);
		g.drawString(text, width - 4, top + 3, Graphics.TOP | Graphics.RIGHT);
	}

	void show() {
		visible = true;
	}

	void hide() {
		visible = false;
	}

	void slide(int x) {
		sliding = percentAt(x);
		draw();
		view.repaintRegion(0, screenHeight - height, width, height);
	}

	void release(int x) {
		view.seekToFraction(percentAt(x));
	}

	private int barWidth() {
		return width - 12 - FONT.stringWidth("100%");
	}

	private double percentAt(int x) {
		return Math.max(0, Math.min(100, (x - 4) * 100.0 / barWidth()));
	}
}
