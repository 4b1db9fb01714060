/*
 * A TextItem that edits its text in a separate full-screen TextBox. Pressing the row opens the
 * TextBox, remembering the current canvas. OK or Cancel switches back to that canvas. OK also
 * stores the entered string and calls onConfirm, logging any exception it throws.
 */
package misanix.widgets;

import app.book.BookCanvas;
import misanix.Misanix;
import misanix.util.Images;
import f.util.Log;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

public final class TextInput extends TextItem implements CommandListener {
	private CloseCallback onConfirm;
	private BookCanvas previous;
	private TextBox textBox;
	private Command okCommand, cancelCommand;
	private String text = "";
	private int constraints = 0;
	/**
	 * Passed to every TextBox as its maximum size.
	 */
	private int maxSize = 255;
	private Image keyboardIcon;

	public final void setOnConfirm(CloseCallback onConfirm) {
		this.onConfirm = onConfirm;
	}

	public final String getText() {
		return text;
	}

	public final void setText(String text) {
		this.text = text;
	}

	public final void setConstraints(int constraints) {
		this.constraints = constraints;
	}

	/**
	 * Also narrows the text area by the keyboard icon width.
	 */
	protected final void layout() {
		super.layout();
		if (keyboardIcon != null) {
			setTextWidth(getTextWidth()-keyboardIcon.getWidth());
		}
	}

	public TextInput () {
		okCommand = new Command("OK", Command.OK, 1);
		cancelCommand = new Command("Cancel", Command.CANCEL,1);
		keyboardIcon = Images.get("keyboard");
		// Called after keyboardIcon is set so the icon width is subtracted; the width is still 0
		// here, so setWidth later recomputes it.
		layout();
	}
	
	public final void paint(Graphics gfx) {
		super.paint(gfx);
		int top;
		//paint keyboard icon
		int margin = getWidth() - (10 + keyboardIcon.getWidth());
		if (isExpandable()) margin -= 20;
		top = (getHeight() - keyboardIcon.getHeight()) / 2;
		// The icon is vertically centred and sits 20 px further left when an expander arrow is
		// shown.
		gfx.drawImage(keyboardIcon, margin, getY() + top, 0);
	}
	
	public final void pointerPressed(int x, int y) {
		super.pointerPressed(x, y);
		try {
			// The TextBox constructor throws IllegalArgumentException when the text is longer than
			// maxSize or breaks the constraints; the editor then opens empty.
			textBox = new TextBox(getTitle(),text,maxSize,constraints);
		} 
		catch (Exception ex) {
			Log.error("Input.click",ex);
			textBox = new TextBox(getTitle(),"",maxSize,constraints);
		}
		textBox.addCommand(okCommand);
		textBox.addCommand(cancelCommand);
        textBox.setCommandListener(this);
        // The cast assumes the current displayable is a BookCanvas; any other type throws
        // ClassCastException.
        previous = (BookCanvas)Display.getDisplay(Misanix.instance).getCurrent();
        Display.getDisplay(Misanix.instance).setCurrent(textBox);
	}

	public final void commandAction(Command cmd, Displayable disp) {
		// Both OK and Cancel return to the saved canvas before anything else.
		Display.getDisplay(Misanix.instance).setCurrent(previous);
		previous.flushGraphics();
		if (cmd==okCommand) {
            // Only OK replaces the text; Cancel keeps the previous value.
            text = textBox.getString();
			if (onConfirm!=null) {
				try {
					onConfirm.invoke();
				}
				catch (Exception ex) {
					Log.error("Input.commandAction",ex);
				}
			}
		}
	}
}
