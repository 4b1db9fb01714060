/*
 * Holds an ordered vector of Items stacked vertically, starting at focusY, which acts as a scroll
 * offset. totalHeight is the sum of their spans. Each addItem or setFocusY call repositions every
 * item. Hit tests for focus and presses compare a y coordinate against those positions. Title,
 * description, image and listener are stored here for whatever shows the group.
 */
package misanix.widgets;

import app.book.BookHolder;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class ItemGroup {
	private String title, description;
	private Item focused;
	private Image image;
	private Vector items = new Vector();
	private int width, focusY = 0, totalHeight = 2;
	private CloseCallback listener;
	
	public final String getTitle() {
		return title;
	}

	public final void setTitle(String title) {
		this.title = title;
	}
	
	/**
	 * Only propagates the width; item heights and positions are not recomputed here.
	 */
	public final void setWidth(int width) {
		this.width = width;
		for (int index = 0; index < items.size(); index++) {
			getItem(index).setWidth(width);
		}
	}
	
	public final String getDescription() {
		return description;
	}

	public final void setDescription(String description) {
		this.description = description;
	}

	public final Image getImage() {
		return image;
	}

	public final void setImage(Image image) {
		this.image = image;
	}
	
	public final Item getFocused() {
		return focused;
	}
	
	protected final void setFocused(Item focused) {
		this.focused = focused;
	}
	
	public final int getTotalHeight() {
		return totalHeight;
	}
	
	public final CloseCallback getListener() {
		return listener;
	}

	public final void setListener(CloseCallback listener) {
		this.listener = listener;
	}


	public final int getFocusY() {
		return focusY;
	}

	public final void setFocusY(int focusY) {
		this.focusY = focusY;
		relayout();
	}

	private void relayout() {
		// Example: focusY = -50 and two items of span 88 give y = -50 and 38, and totalHeight =
		// 176.
		int pos = focusY;
		totalHeight=0;
		for(int i=0; i<items.size(); i++) {
			Item item = (Item)items.elementAt(i);
			item.setY(pos);
			pos+=item.getSpan();
			totalHeight+=item.getSpan();
		}
	}

	public final Item getItem(int index) {
		return (Item)items.elementAt(index);
	}
	
	public final int size() {
		return items.size();
	}
	
	public ItemGroup(BookHolder bookHolder) {
		width = bookHolder.getWidth();
	}

	public final void addItem(Item item) {
		item.setWidth(width);
		item.setGroup(this);
		items.addElement(item);
		relayout();
	}
	
	public final void focusAt(int y) {
		for(int i=0; i<items.size(); i++) {
			Item item = (Item)items.elementAt(i);
			// Both bounds are exclusive, so a y exactly on an item's top edge matches no item.
			// Only the first match is taken.
			if (y>item.getY() && y<item.getY() + item.getSpan()) {
				item.setSelected(true);
				focused=item;
				break;
			}
		}
	}
	
	public final void blur() {
		// setSelected(false) sets the group's focused item back to the same item, so focused still
		// refers to it after blur.
		if (focused!=null) focused.setSelected(false);
	}

	public final void pointerPressed(int x, int y) {
		for(int i=0; i<items.size(); i++) {
			Item item = (Item)items.elementAt(i);
			if (y>item.getY() && y<item.getY() + item.getSpan()) {
				// Only the first item whose span contains y receives the press.
				item.pointerPressed(x,y);
				break;
			}
		}
	}
}
