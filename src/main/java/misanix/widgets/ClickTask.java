/*
 * Runs on its own thread after a single-choice selection. It brackets a 250 ms pause with
 * beginUpdate and endUpdate on the list's BookHolder, then closes the option list through
 * SelectList.finishSelection. Any failure in that last step is logged.
 */
package misanix.widgets;

import f.util.Log;

final class ClickTask implements Runnable {
	private SelectListener owner;
	ClickTask(SelectListener owner) {
		this.owner=owner;
	}
	public final void run() {
		SelectList.sourceOf(owner.list).beginUpdate();
		try { Thread.sleep(250); } catch (InterruptedException ex1) {}
		SelectList.sourceOf(owner.list).endUpdate();
		try {
			SelectList.finishSelection(owner.list);
		}
		catch (Exception ex) {
			Log.error("Select.click",ex);
		}
	}
}
