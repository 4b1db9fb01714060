/*
 * An expandable row whose subtitle lists the labels of the selected options. Pressing it builds a
 * fresh ItemGroup of CheckBoxes, one per option, each wired to a SelectListener, and pushes that
 * group onto the BookHolder. The static helpers let ClickTask and SelectListener read and update
 * the list's private state. finishSelection returns to the group that holds this list.
 */
package misanix.widgets;

import app.book.BookHolder;

import java.util.Vector;

public final class SelectList extends TextItem {
	private Vector options = new Vector();
	private Vector selected = new Vector();
	private boolean multiple;
	private BookHolder source;
	private CloseCallback listener;

	public final void setListener(CloseCallback listener) {
		this.listener = listener;
	}

	public SelectList(BookHolder bookHolder) {
		source = bookHolder;
		setExpandable(true);
	}
	
	public final void select(Object option) {
		// Adds no duplicate check and does not require the value to be one of the options; only
		// values matching an option appear in the summary.
		selected.addElement(option);
		updateSummary();
	}
	
	public final Object firstSelected() {
		return (selected.size()>0)?selected.elementAt(0):null;
	}
	
	public final void addOption(String label, Object option) {
		options.addElement(new SelectOption(this, label, option));
	}

	public final boolean isMultiple() {
		return multiple;
	}

	public final void setMultiple(boolean multiple) {
		this.multiple = multiple;
	}
	
	private void updateSummary() {
		String str = "";
		for (int i=0; i<options.size(); i++) {
			// The summary follows option order, not selection order: with options A, B, C and
			// selection C, A the subtitle is "A, C".
			if (selected.contains(((SelectOption)options.elementAt(i)).value)) {
				str += ("".equals(str)?"":", ") + 
						((SelectOption)options.elementAt(i)).label;
			}
		}
		setSubtitle(str);
	}
	
	public final void pointerPressed(int x, int y) {
		// Runs this row's own action first, if one is set, before opening the option list.
		super.pointerPressed(x, y);
		ItemGroup group = new ItemGroup(source);
		group.setDescription(getTitle());
		group.setImage(getIcon());
		group.setListener(new SelectClose(this));
		for(int i=0; i<options.size(); i++) {
			SelectOption option = (SelectOption)options.elementAt(i);
			CheckBox item = new CheckBox();
			item.setTitle(option.label);
			if (selected.contains(option.value)) item.setChecked(true);
			else item.setChecked(false);
			item.setAction(new SelectListener(this, item, option, group));
			group.addItem(item);
		}
		// A new group is built on each press, so the check marks always reflect the current
		// selection.
		source.push(group);
	}

	// notifies the listener and returns to the group holding this list
	static void finishSelection(SelectList list) {
		if (list.listener != null) {
			list.listener.invoke();
		}
		// Requires this list to have been added to a group; popTo returns the holder to it.
		list.source.popTo(list.getGroup());
	}

	static Vector selectedOf(SelectList list) {
		return list.selected;
	}

	static void refreshSummary(SelectList list) {
		list.updateSummary();
	}

	static BookHolder sourceOf(SelectList list) {
		return list.source;
	}
}
