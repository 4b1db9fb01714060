/*
 * Draws a splash screen on a BookCanvas. onShow fills the canvas with the theme background,
 * centres the /bl.png logo and flushes, and onSizeChanged redraws the same way. Pointer input, key
 * input and saveState do nothing.
 */
package misanix.book;

import app.book.BookCanvas;
import app.book.ViewLifecycle;
import misanix.reader.theme.Theme;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The splash screen shown while the program loads: the /bl.png logo centred on the background.
 */
public final class BookSource implements ViewLifecycle {
	private BookCanvas canvas;

	public void setCanvas(BookCanvas canvas) {
		this.canvas = canvas;
	}

	public void onShow() {
		// setCanvas must be called before onShow, since all drawing goes through the canvas.
		Graphics g = canvas.graphicsOf(this);
		g.setColor(Theme.current().background);
		g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
		try {
			Image logo = Image.createImage("/bl.png");
			g.drawImage(logo, canvas.getWidth() / 2, canvas.getHeight() / 2,
				Graphics.HCENTER | Graphics.VCENTER);
		} catch (Exception e) {
			// A missing or broken logo is only logged; the background is still flushed.
			f.util.Log.error("BookSource.show", e);
		}
		canvas.flush(this);
	}

	public void onSizeChanged() {
		onShow();
	}

	public void onPointerPressed(int x, int y) {
	}

	public void onPointerDragged(int x, int y) {
	}

	public void onPointerReleased(int x, int y) {
	}

	public void onKeyPressed(int gameAction) {
	}

	public void saveState() {
	}
}
