package app.book;

import app.book.layout.BookNode;
import f.util.Log;

/**
 * Moves the text up while the view's autoScrolling is set, by the view's spacings: {pixels a
 * step, milliseconds between steps}. It stops by itself when the end of the book is in view.
 */
final class AutoScrollTask implements Runnable {
	private final BookView view;

	AutoScrollTask(BookView view) {
		this.view = view;
	}

	public void run() {
		try {
			while (view.autoScrolling) {
				int[] speed = BookView.getSpacings(view);
				BookView.scrollViewBy(view, -speed[0]);
				BookNode last = BookView.getBottomLine(view);
				if (last.next() == null
						&& last.top() + last.height() <= BookView.getViewHeight(view))
					view.autoScrolling = false;
				Thread.sleep(speed[1]);
			}
		} catch (InterruptedException e) {
			Log.error("AutoScrollTask.run", e);
		}
	}
}
