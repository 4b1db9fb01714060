package app.book;

/**
 * A screen that BookCanvas shows: it gets the canvas, is told when it is shown or resized, gets
 * pointer events and key presses as game actions, and saves its state when it leaves.
 */
public interface ViewLifecycle {
	void setCanvas(BookCanvas canvas);

	void onShow();

	void onSizeChanged();

	void onPointerPressed(int x, int y);

	void onPointerDragged(int x, int y);

	void onPointerReleased(int x, int y);

	void onKeyPressed(int gameAction);

	void saveState();
}
