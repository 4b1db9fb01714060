package app.book;

import f.util.Log;

/**
 * Plays a view's scroll steps from the current index down, 10 ms apart, then lets the view start
 * another animation and aligns the text to the screen. Steps set meanwhile are picked up.
 */
final class ScrollTask implements Runnable {
	private final BookView view;

	ScrollTask(BookView view) {
		this.view = view;
	}

	public void run() {
		try {
			int[] steps;
			int i;
			while ((steps = BookView.getScrollSteps(view)) != null
					&& (i = BookView.getStepIndex(view)) >= 0 && i < steps.length) {
				BookView.setStepIndex(view, i - 1);
				BookView.scrollViewBy(view, steps[i]);
				Thread.sleep(10L);
			}
		} catch (InterruptedException e) {
			Log.error("ScrollTask.run", e);
		}
		BookView.clearScrolling(view, false);
		BookView.clearScrollPending(view, false);
		BookView.alignPages(view);
	}
}
