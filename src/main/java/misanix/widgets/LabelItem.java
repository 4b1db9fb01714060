/*
 * A header row that shows a single centred, fitted label over a header image. It is disabled, so
 * it cannot be selected and never fires an action.
 */
package misanix.widgets;

import misanix.util.Images;
import misanix.util.StepCalculator;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class LabelItem extends Item {
	private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, 
			Font.SIZE_MEDIUM); 
	private String label, wrapped;
	private int labelWidth;

	public final void setWidth(int width) {
		super.setWidth(width);
		wrapLabel();
	}

	public final void setLabel(String label) {
		this.label=label;
		wrapLabel();
	}

	public LabelItem() {
		// Leaves 5 px above and below the font, matching the y + 5 used when drawing.
		setHeight(font.getHeight()+10);
		setEnabled(false);
	}
	
	public final void paint(Graphics gfx) {
		super.paint(gfx);
		gfx.setFont(font);
		gfx.drawImage(Images.getHeader(getWidth(), getHeight()),0,getY(),0);
		gfx.setColor(0x333333);
		if (label!=null && !"".equals(label)) gfx.drawString(wrapped, 
				(getWidth()-labelWidth)/2,getY()+5,0);
	}

	private void wrapLabel() {
		if (label!=null) {
			// Fitted to the width minus 10 px; a null label leaves the previous wrapped text and
			// width.
			wrapped = StepCalculator.fitText(label,font,getWidth()-10);
			labelWidth = font.stringWidth(wrapped);
		}
	}
}
