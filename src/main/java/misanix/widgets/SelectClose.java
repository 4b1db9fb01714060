package misanix.widgets;

/**
 * Listener of a SelectList's option group: leaving the options with Back hands the selection on,
 * as a chosen option does.
 */
final class SelectClose implements CloseCallback {
	private final SelectList list;

	SelectClose(SelectList list) {
		this.list = list;
	}

	public final void invoke() {
		SelectList.finishSelection(list);
	}
}
