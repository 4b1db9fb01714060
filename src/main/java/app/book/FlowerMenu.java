package app.book;

import app.reader.BookReaderListener;
import app.reader.FB2BookReader;
import f.util.Log;
import lang.Messages;
import misanix.reader.theme.Theme;
import misanix.util.Images;
import misanix.util.StepCalculator;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The menu a tap opens over the page: close book, mark read, status line, auto scroll, and one
 * entry for each link on screen. It is drawn straight on the screen; hiding it repaints the page.
 */
final class FlowerMenu {
	private static final String[] KEYS = { "closeBook", "markRead", "statusLine", "autoScroll" };
	private static final Font FONT = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
		Font.SIZE_MEDIUM);
	boolean active;
	private final BookView view;
	private final Graphics g;
	private int width, height;
	private Vector links = new Vector();
	private int selected, left, top, boxWidth, rowHeight;

	FlowerMenu(BookView view, int width, int height, Graphics g) {
		this.view = view;
		this.width = width;
		this.height = height;
		this.g = g;
		rowHeight = FONT.getHeight() + 8;
	}

	void setWidth(int width) {
		this.width = width;
	}

	void setHeight(int height) {
		this.height = height;
	}

	/**
	 * The box is centred on the point and pushed inside the screen. Rows beyond the screen's
	 * height are left out.
	 */
	void show(Vector links, Object unused, int x, int y) {
		this.links = links;
		selected = 0;
		boxWidth = 0;
		for (int i = 0; i < count(); i++)
			boxWidth = Math.max(boxWidth, FONT.stringWidth(label(i)) + 20);
		boxWidth = Math.min(boxWidth, width - 10);
		int boxHeight = rows() * rowHeight;
		left = Math.max(0, Math.min(x - boxWidth / 2, width - boxWidth));
		top = Math.max(0, Math.min(y - boxHeight / 2, height - boxHeight));
		active = true;
		draw();
	}

	void tap(int x, int y) {
		int row = (y - top) / rowHeight;
		if (x < left || x >= left + boxWidth || y < top || row >= rows()) {
			hide();
			return;
		}
		selected = row;
		select();
	}

	void next() {
		selected = (selected + 1) % rows();
		draw();
	}

	void hide() {
		active = false;
		view.paintBook();
		view.repaintRegion(0, 0, width, height);
	}

	/**
	 * The menu is hidden first, so the entry's action draws on a clean page.
	 */
	void select() {
		int row = selected;
		hide();
		if (row == 0)
			view.closeBook();
		else if (row == 1)
			view.markRead();
		else if (row == 2)
			view.toggleStatusLine();
		else if (row == 3)
			view.enableScrollMode();
		else {
			BookReaderListener reader = BookView.getReader(view);
			if (reader instanceof FB2BookReader) {
				double progress = ((FB2BookReader) reader).getLinkProgress(link(row));
				if (progress >= 0)
					view.seekToFraction(progress);
				else
					Log.warn("Link target not found: " + link(row));
			}
		}
	}

	private int count() {
		return KEYS.length + links.size();
	}

	private int rows() {
		return Math.min(count(), height / rowHeight);
	}

	private String link(int row) {
		return (String) links.elementAt(row - KEYS.length);
	}

	private String label(int row) {
		if (row < KEYS.length)
			return Messages.get(KEYS[row]);
		String link = link(row);
		return Messages.get("link") + " " + (link.startsWith("#") ? link.substring(1) : link);
	}

	private void draw() {
		int rows = rows();
		Theme theme = Theme.current();
		g.setColor(theme.background);
		g.fillRect(left, top, boxWidth, rows * rowHeight);
		g.setFont(FONT);
		for (int i = 0; i < rows; i++) {
			int y = top + i * rowHeight;
			if (i == selected)
				g.drawImage(Images.getHighlight(boxWidth, rowHeight), left, y, 0);
			g.setColor(theme.statusBar.text);
			g.drawString(StepCalculator.fitText(label(i), FONT, boxWidth - 20), left + 10, y + 4, 0);
		}
		g.drawRect(left, top, boxWidth - 1, rows * rowHeight - 1);
		view.repaintRegion(left, top, boxWidth, rows * rowHeight);
	}
}
