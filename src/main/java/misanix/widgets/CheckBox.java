/*
 * A TextItem row with a checked or unchecked image at its right edge. Pressing the row flips the
 * state before the row's action runs.
 */
package misanix.widgets;

import misanix.util.Images;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CheckBox extends TextItem {
	private boolean checked = false;
	private Image checkedImage, uncheckedImage;

	public final boolean isChecked() {
		return checked;
	}

	public final void setChecked(boolean checked) {
		this.checked = checked;
	}

	public CheckBox() {
		checkedImage = Images.get("checked");
		uncheckedImage = Images.get("unchecked");
	}
	
	/**
	 * Narrows the text area by the checkbox image width so wrapped text does not run under the
	 * box.
	 */
	protected final void layout() {
		super.layout();
		if (checkedImage != null) {
			setTextWidth(getTextWidth()-checkedImage.getWidth());
		}
	}
	
	public final void paint(Graphics gfx) {
		super.paint(gfx);
		//paint checkbox
		int margin = getWidth()-(checkedImage.getWidth()+10);
		// Shifts the box a further 20 px left to leave room for the expander arrow.
		if(isExpandable()) {
			margin -=20;
		}
		Image cb = (checked)?checkedImage:uncheckedImage;
		int top = (getHeight() - cb.getHeight()) / 2;
		gfx.drawImage(cb, margin, getY()+top, 0);
	}
	
	public final void pointerPressed(int x, int y) {
		// Toggled before super runs the action, so a SelectListener reading isChecked sees the new
		// state.
		checked = !checked;
		super.pointerPressed(x, y);
	}
}
