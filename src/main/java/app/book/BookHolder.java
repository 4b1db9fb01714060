package app.book;

import f.util.Log;
import lang.Messages;
import misanix.Misanix;
import misanix.util.Images;
import misanix.util.StepCalculator;
import misanix.widgets.CloseCallback;
import misanix.widgets.Item;
import misanix.widgets.ItemGroup;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The list screen: a stack of ItemGroups of which the top one is drawn, a header (image, title,
 * description) over its items scrolled by focusY. A tap presses an item, a drag scrolls, UP/DOWN
 * move the focus, FIRE presses; Back (or LEFT) leaves the group and invokes its listener.
 */
public final class BookHolder implements ViewLifecycle, CommandListener {
	private BookCanvas canvas;
	private Vector stack = new Vector();
	private int updates, pressY, lastY;
	private boolean dragged;
	private Command back = new Command(Messages.get("back"), Command.BACK, 1);
	private Font titleFont = StepCalculator.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, 26);
	private Font descFont = StepCalculator.getFont(Font.FACE_SYSTEM, Font.STYLE_ITALIC, 18);

	/**
	 * The canvas width, or the display's before the holder is first shown.
	 */
	public final int getWidth() {
		return (canvas != null ? canvas : Misanix.display).getWidth();
	}

	public final ItemGroup current() {
		return stack.isEmpty() ? null : (ItemGroup) stack.lastElement();
	}

	public final void setRoot(ItemGroup group) {
		stack.removeAllElements();
		push(group);
	}

	public final void push(ItemGroup group) {
		group.setWidth(getWidth());
		stack.addElement(group);
		updateBack();
		repaint();
	}

	/**
	 * Pops the groups above the given one; a group not on the stack changes nothing.
	 */
	public final void popTo(ItemGroup group) {
		if (!stack.contains(group))
			return;
		while (current() != group)
			stack.removeElementAt(stack.size() - 1);
		updateBack();
		repaint();
	}

	/**
	 * Leaves the top group (never the root) and invokes its listener.
	 */
	public final void back() {
		if (stack.size() < 2)
			return;
		ItemGroup left = current();
		stack.removeElementAt(stack.size() - 1);
		updateBack();
		run(left.getListener());
		repaint();
	}

	public final synchronized void beginUpdate() {
		updates++;
	}

	public final void endUpdate() {
		synchronized (this) {
			if (updates > 0)
				updates--;
		}
		repaint();
	}

	/**
	 * Draws under the holder's lock and flushes after it, so no thread holds the holder while the
	 * flush waits for the event thread.
	 */
	public final void repaint() {
		if (draw())
			canvas.flush(this);
	}

	private synchronized boolean draw() {
		ItemGroup group = current();
		Graphics g = canvas != null ? canvas.graphicsOf(this) : null;
		if (updates > 0 || group == null || g == null)
			return false;
		int w = getWidth(), h = canvas.getHeight(), top = headerHeight(group), x = 5, y = 5;
		g.setClip(0, 0, w, h);
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, w, h);
		if (top > 0) {
			g.drawImage(Images.getHeader(w, top), 0, 0, 0);
			if (group.getImage() != null) {
				g.drawImage(group.getImage(), x, (top - group.getImage().getHeight()) / 2, 0);
				x += group.getImage().getWidth() + 5;
			}
			if (group.getTitle() != null) {
				g.setColor(0x333333);
				g.setFont(titleFont);
				g.drawString(StepCalculator.fitText(group.getTitle(), titleFont, w - x - 5), x, y, 0);
				y += titleFont.getHeight();
			}
			if (group.getDescription() != null) {
				g.setColor(0x636363);
				g.setFont(descFont);
				g.drawString(StepCalculator.fitText(group.getDescription(), descFont, w - x - 5), x, y, 0);
			}
		}
		g.setClip(0, top, w, h - top);
		g.translate(0, top);
		for (int i = 0; i < group.size(); i++) {
			Item item = group.getItem(i);
			if (item.getY() + item.getSpan() > 0 && item.getY() < h - top)
				item.paint(g);
		}
		g.translate(0, -top);
		g.setClip(0, 0, w, h);
		return true;
	}

	private int headerHeight(ItemGroup group) {
		int h = 0;
		if (group.getTitle() != null)
			h += titleFont.getHeight();
		if (group.getDescription() != null)
			h += descFont.getHeight();
		if (group.getImage() != null)
			h = Math.max(h, group.getImage().getHeight());
		return h > 0 ? h + 10 : 0;
	}

	private int areaHeight(ItemGroup group) {
		return (canvas != null ? canvas : Misanix.display).getHeight() - headerHeight(group);
	}

	/**
	 * Keeps the items between the header and the bottom: focusY from (area - total height) to 0.
	 */
	private void scrollTo(ItemGroup group, int focusY) {
		group.setFocusY(Math.min(0, Math.max(focusY, areaHeight(group) - group.getTotalHeight())));
	}

	private void run(CloseCallback action) {
		try {
			if (action != null)
				action.invoke();
		} catch (Exception ex) {
			Log.error("BookHolder.run", ex);
		}
	}

	private void updateBack() {
		if (canvas == null)
			return;
		if (stack.size() > 1)
			canvas.addCommand(back);
		else
			canvas.removeCommand(back);
	}

	public final void commandAction(Command cmd, Displayable disp) {
		if (cmd == back)
			back();
	}

	public final void setCanvas(BookCanvas canvas) {
		this.canvas = canvas;
	}

	public final void onShow() {
		canvas.setCommandListener(this);
		updateBack();
		onSizeChanged();
	}

	public final void onSizeChanged() {
		for (int i = 0; i < stack.size(); i++) {
			ItemGroup group = (ItemGroup) stack.elementAt(i);
			group.setWidth(getWidth());
			scrollTo(group, group.getFocusY());
		}
		repaint();
	}

	public final void onPointerPressed(int x, int y) {
		pressY = lastY = y;
		dragged = false;
		ItemGroup group = current();
		if (group == null)
			return;
		group.blur();
		group.focusAt(y - headerHeight(group));
		repaint();
	}

	/**
	 * A move of 8 px or more turns the press into a drag that scrolls the items.
	 */
	public final void onPointerDragged(int x, int y) {
		ItemGroup group = current();
		if (group == null || !dragged && Math.abs(y - pressY) < 8)
			return;
		if (!dragged)
			group.blur();
		dragged = true;
		scrollTo(group, group.getFocusY() + y - lastY);
		lastY = y;
		repaint();
	}

	public final void onPointerReleased(int x, int y) {
		ItemGroup group = current();
		if (group == null || dragged || y < headerHeight(group))
			return;
		try {
			group.pointerPressed(x, y - headerHeight(group));
		} catch (Exception ex) {
			Log.error("BookHolder.press", ex);
		}
		repaint();
	}

	public final void onKeyPressed(int gameAction) {
		ItemGroup group = current();
		if (group == null)
			return;
		Item focused = group.getFocused();
		if (gameAction == Canvas.LEFT)
			back();
		else if (gameAction == Canvas.FIRE && focused != null && focused.isSelected()) {
			try {
				focused.pointerPressed(0, focused.getY() + 1);
			} catch (Exception ex) {
				Log.error("BookHolder.fire", ex);
			}
			repaint();
		} else if (gameAction == Canvas.UP || gameAction == Canvas.DOWN)
			moveFocus(group, focused, gameAction == Canvas.UP ? -1 : 1);
	}

	/**
	 * Focuses the next enabled item in the direction and scrolls it into view; with none the
	 * focus stays.
	 */
	private void moveFocus(ItemGroup group, Item focused, int step) {
		int i = step > 0 ? -1 : group.size();
		for (int k = 0; k < group.size(); k++)
			if (group.getItem(k) == focused)
				i = k;
		for (i += step; i >= 0 && i < group.size(); i += step) {
			Item item = group.getItem(i);
			group.blur();
			item.setSelected(true);
			if (item.isSelected()) {
				if (item.getY() < 0)
					scrollTo(group, group.getFocusY() - item.getY());
				else if (item.getY() + item.getSpan() > areaHeight(group))
					scrollTo(group, group.getFocusY() + areaHeight(group) - item.getY() - item.getSpan());
				break;
			}
		}
		if (group.getFocused() != null && !group.getFocused().isSelected())
			group.getFocused().setSelected(true);
		repaint();
	}

	public final void saveState() {
		canvas.removeCommand(back);
	}
}
