/*
 * Base class for rows in an ItemGroup. It stores the row's y position, width, height, enabled and
 * selected flags and a CloseCallback action. paint draws the white background, the highlight when
 * selected, an optional expander arrow and a bottom separator line. Subclasses draw their content
 * on top after calling super.paint.
 */
package misanix.widgets;

import misanix.util.Images;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class Item {
	private ItemGroup group;
	private boolean enabled = true;
	private boolean expandable;
	private boolean selectedFlag;
	private CloseCallback action;
	private int y, width, height;
	
	protected final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	public final ItemGroup getGroup() {
		return group;
	}
	public final void setGroup(ItemGroup group) {
		this.group = group;
	}
	
	public final void setAction(CloseCallback action) {
		this.action = action;
	}
	public boolean isExpandable() {
		return expandable;
	}
	
	public void setExpandable(boolean expandable) {
		this.expandable = expandable;
	}
	
	public final boolean isSelected() {
		return selectedFlag;
	}
	public final void setSelected(boolean selected) {
		// Disabled items ignore this call entirely. Otherwise the item becomes the group's focused
		// item even when deselected, so group must already be set, as ItemGroup.addItem does.
		if (enabled) {
			group.setFocused(this);
			this.selectedFlag=selected;
		}
	}
	
	public final int getY() {
		return y;
	}
	public final void setY(int y) {
		this.y = y;
	}
	
	public final void setHeight(int height) {
		this.height = height;
	}
	
	protected final int getHeight() {
		return height;
	}
	
	public final int getSpan() {
		// The span adds 2 px to the height for the separator line and gap; ItemGroup stacks rows
		// by span.
		return height + 2;
	}
	
	public final int getWidth() {
		return width;
	}
	
	public void setWidth(int width) {
		this.width = width;
	}
	
	public void paint(Graphics gfx) {
		gfx.setColor(0xFFFFFF);
		gfx.fillRect(0,y, width, height);
		if(selectedFlag) {
			Image img = Images.getHighlight(width,height);
			gfx.drawImage(img, 0, y, 0);
		}
		
		//paint expander
		if(isExpandable()) {
			Image img; 
			if (selectedFlag) 
				img = Images.get("arrow_h");
			else img = Images.get("arrow");
			// The arrow is centred over height + 2 and kept 5 px from the right edge.
			gfx.drawImage(img,width-img.getWidth()-5, y+(height+2-img.getHeight())/2,0);
		}
		
		//paint line
		gfx.setColor(0xAAAAAA);
		gfx.drawRect(0,y+height, width, 1);
	}
	
	public void pointerPressed(int x, int y) {
		// A disabled item never fires its action.
		if (action != null && enabled) action.invoke();
	}
}
