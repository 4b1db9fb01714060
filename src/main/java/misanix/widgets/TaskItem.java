/*
 * Shows a Task as a row: the title is the task name, and the subtitle is the task's message if it
 * is non-empty. Otherwise the subtitle is a label picked from the state code.
 */
package misanix.widgets;

import f.b.Task;

import javax.microedition.lcdui.Graphics;

public final class TaskItem extends TextItem {
	private Task task;
	
	public final void setTask(Task task) {
		this.task=task;
	}
	
	
	public final String getTitle() {
		return (task!=null)?task.getName():null;
	}
	
	public final String getSubtitle() {
		if (task==null) return null;
		if (task.getMessage()!=null && !"".equals(task.getMessage())) {
			return task.getMessage();
		}
		else if (task.getState() == 0) {
			// State 0 shows "(waiting)", 1 "(executing)", 3 "(completed)", and any other value
			// "(failed)".
			return "(waiting)";
		}
		else if (1 == task.getState()) {
			return "(executing)";
		}
		else if (3 == task.getState()) {
			return "(completed)";
		}
		else return "(failed)";
	}
	
	public final void paint(Graphics gfx) {
		// The task's name and message can change without setTitle or setSubtitle, so the text is
		// refitted before every paint.
		wrapText();
		super.paint(gfx);
	}
}
