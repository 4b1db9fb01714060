package app.book;

import f.util.Log;

/**
 * Runs after the view moved: once any scroll animation is over, tells the reader which line is at
 * the bottom of the screen, so it loads the next or previous window of text, and saves the
 * reading position.
 */
final class AsyncUpdate implements Runnable {
	private final BookView view;

	AsyncUpdate(BookView view) {
		this.view = view;
	}

	public void run() {
		try {
			while (BookView.isScrolling(view))
				Thread.sleep(50L);
			// Without a buffer the view is not shown (any more), so there is nothing to follow.
			if (BookView.getBufferImage(view) == null)
				return;
			BookView.getReader(view).onLineShown(BookView.getBottomLine(view));
			BookView.setLocationFlag(view, 0);
		} catch (Exception e) {
			Log.error("AsyncUpdate.run", e);
		}
	}
}
