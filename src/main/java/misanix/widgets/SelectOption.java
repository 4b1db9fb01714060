package misanix.widgets;

/**
 * One choice of a SelectList: the label shown and the value kept.
 */
public final class SelectOption {
	final SelectList list;
	public final String label;
	public final Object value;

	public SelectOption(SelectList list, String label, Object value) {
		this.list = list;
		this.label = label;
		this.value = value;
	}
}
