/*
 * Acts as the action of one CheckBox in an option list. In multiple mode it adds or removes that
 * option's value to match the box. In single mode it makes the option the only selection and
 * checks only its box. When that changes the selection, it starts a ClickTask to leave the list.
 */
package misanix.widgets;

final class SelectListener implements CloseCallback {
	final SelectList list;
	private final CheckBox checkBox;
	private final SelectOption option;
	private final ItemGroup group;
	
	SelectListener(SelectList list, CheckBox checkBox, SelectOption option, 
			ItemGroup group) {
		this.list=list;
		this.checkBox=checkBox;
		this.option=option;
		this.group=group;
	}
	
	public final void invoke() {
		// CheckBox.pointerPressed has already toggled the box, so its state is the user's new
		// choice.
		if (list.isMultiple()) {
			if (checkBox.isChecked()) SelectList.selectedOf(list).addElement(option.value);
			else SelectList.selectedOf(list).removeElement(option.value);
			SelectList.refreshSummary(list);
		}
		else {
			boolean previous = SelectList.selectedOf(list).contains(option.value);
			SelectList.selectedOf(list).removeAllElements();
			for (int i=0; i<group.size(); i++) {
				// The cast relies on every item in the group being a CheckBox, which
				// SelectList.pointerPressed guarantees.
				CheckBox item = (CheckBox)group.getItem(i);
				item.setChecked(false);
			}
			SelectList.selectedOf(list).addElement(option.value);
			// Re-checks the chosen box, so tapping an already checked option cannot clear it in
			// single mode.
			checkBox.setChecked(true);
			// Tapping the option that was already selected stays in the list without refreshing or
			// leaving.
			if (previous) return;
			SelectList.refreshSummary(list);
			// leave the option list after a short pause
			new Thread(new ClickTask(this)).start();
		}
	}
}
