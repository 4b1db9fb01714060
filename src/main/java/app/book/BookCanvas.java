package app.book;

import misanix.Misanix;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * The one canvas of the program; it keeps the soft keys for the views' commands. It shows one ViewLifecycle at a time, gives it a
 * buffer to draw on and passes it pointer events, key presses as game actions and size changes.
 */
public final class BookCanvas extends GameCanvas {
	private ViewLifecycle current;
	private Image buffer;
	private Graphics graphics;
	/**
	 * The press started in the soft-key bar below the canvas: it and its drag and release reach no view.
	 */
	private boolean softKeyPress;

	public BookCanvas(boolean suppressKeyEvents) {
		super(suppressKeyEvents);
	}

	/**
	 * The old view saves its state, then the new one gets the canvas and starts.
	 */
	public void show(ViewLifecycle view) {
		if (current != null && current != view)
			current.saveState();
		current = view;
		view.setCanvas(this);
		view.onShow();
	}

	/**
	 * The buffer is made again only when the canvas size differs from it, so callers keep one
	 * Graphics between calls.
	 */
	public Graphics graphicsOf(ViewLifecycle view) {
		if (view != current)
			return null;
		if (buffer == null || buffer.getWidth() != getWidth() || buffer.getHeight() != getHeight()) {
			buffer = Image.createImage(getWidth(), getHeight());
			graphics = buffer.getGraphics();
		}
		return graphics;
	}

	public void paintRegion(ViewLifecycle view, int x, int y, int w, int h) {
		if (view == current)
			flushGraphics(x, y, w, h);
	}

	public void flush(ViewLifecycle view) {
		if (view == current)
			flushGraphics();
	}

	/**
	 * An image of the book has loaded: the shown book screen makes room for it and draws it, on the
	 * event thread after what it is doing now, such as the jump that loaded the image.
	 */
	public void imageLoaded() {
		if (!(current instanceof BookView))
			return;
		final BookView view = (BookView) current;
		Display.getDisplay(Misanix.instance).callSerially(new Runnable() {
			public void run() {
				if (view == current)
					view.relayout();
			}
		});
	}

	public void paint(Graphics g) {
		if (buffer != null)
			g.drawImage(buffer, 0, 0, 0);
	}

	protected void pointerPressed(int x, int y) {
		softKeyPress = y >= getHeight();
		if (current != null && !softKeyPress)
			current.onPointerPressed(x, y);
	}

	protected void pointerDragged(int x, int y) {
		if (current != null && !softKeyPress)
			current.onPointerDragged(x, y);
	}

	protected void pointerReleased(int x, int y) {
		if (current != null && !softKeyPress)
			current.onPointerReleased(x, y);
	}

	protected void keyPressed(int keyCode) {
		if (current != null)
			current.onKeyPressed(getGameAction(keyCode));
	}

	protected void sizeChanged(int w, int h) {
		if (current != null)
			current.onSizeChanged();
	}
}
