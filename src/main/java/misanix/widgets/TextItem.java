/*
 * Base class for rows that show an optional icon or colour swatch, a bold title and an optional
 * italic subtitle. layout derives the text width from the row width, the icon and the expander.
 * wrapText fits the title and subtitle into that width and caches the results, which paint draws.
 * Subclasses change the text width by overriding layout, or supply live text by overriding
 * getTitle and getSubtitle.
 */
package misanix.widgets;

import misanix.util.StepCalculator;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TextItem extends Item {
	private String titleText, subtitleText;
	private Font titleFont, subtitleFont;
	/**
	 * -1 means no colour swatch; paint draws one only when color is 0 or more and there is no
	 * icon.
	 */
	private int color = -1;
	private int textWidth;
	private Image icon, badge;
	private String titleLines, subtitleLines;
	
	public final void setBadge(Image badge) {
		this.badge = badge;
	}

	public final void setColor(int color) {
		this.color = color;
	}

	public final int getTextWidth() {
		return textWidth;
	}

	/**
	 * Every change of width refits the cached title and subtitle.
	 */
	public final void setTextWidth(int textWidth) {
		this.textWidth = textWidth;
		wrapText();
	}

	public String getTitle() {
		return titleText;
	}
	
	public final void setTitle(String titleText) {
		this.titleText = titleText;
		wrapText();
	}
	
	public String getSubtitle() {
		return subtitleText;
	}
	
	public final void setSubtitle(String subtitleText) {
		this.subtitleText = subtitleText;
		wrapText();
	}
	
	public final Image getIcon() {
		return icon;
	}
	public final void setIcon(Image icon) {
		this.icon = icon;
		layout();
	}
	
	/**
	 * Relayout is needed because the expander arrow takes 20 px of text width.
	 */
	public final void setExpandable(boolean expandable) {
		super.setExpandable(expandable);
		layout();
	}

	public final void setWidth(int width) {
		super.setWidth(width);
		layout();
	}
	
	public TextItem() {
		titleFont = StepCalculator.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,26);
		subtitleFont = StepCalculator.getFont(Font.FACE_SYSTEM,Font.STYLE_ITALIC,18);
		// Height holds both fonts plus 15 px, which covers the 5 px top gap and the 5 px between
		// the lines.
		setHeight(titleFont.getHeight() + subtitleFont.getHeight() + 15);
	}

	protected void layout() {
		// Example: width 240 with a 36 px icon and an expander gives 240 - 20 - 46 - 20 = 154 px
		// of text.
		int margin = getWidth() - 20;
		if(icon != null) {
			margin -=(10 + icon.getWidth());
		}
		if(isExpandable()) {
			margin -=20;
		}
		setTextWidth(margin);
	}

	public void paint(Graphics gfx) {
		super.paint(gfx);
		//paint icon
		int margin = 10;
		if (icon != null || color>=0) {
			if (icon != null) {
				int top = (getHeight() - icon.getHeight()) / 2;
				gfx.drawImage(icon, margin, getY()+top, 0);
				//badge
				if(badge!=null) gfx.drawImage(badge,
						margin+icon.getWidth()-badge.getWidth(), 
						getY()+top+icon.getHeight()-badge.getHeight(), 0);
				// Text starts 10 px after the icon; the swatch branch below advances by its 36 px
				// box in the same way.
				margin+=10+icon.getWidth();
			}
			else {
				// The 36 px swatch is vertically centred, with a darker outline drawn around a
				// filled inner square.
				int top = (getHeight() - 36) / 2;
				gfx.setColor(0x555555);
				gfx.drawRoundRect(10, getY()+top, 36, 36, 7, 7);
				gfx.setColor(color);
				gfx.fillRoundRect(12, getY()+top+2, 33, 33, 7, 7);
				margin+=36+10;
			}
		}

		//paint texts
		int top;
		String subtitle = getSubtitle();
		// With a subtitle the title sits 5 px from the top; without one it is centred vertically.
		if (subtitle!=null && !"".equals(subtitle)) {
			top = 5;
		}
		else {
			top = (getHeight() - titleFont.getHeight()) / 2;
		}
		
		//paint title
		gfx.setFont(titleFont);
		if(isSelected()) 
			gfx.setColor(0xFFFFFF);
		else gfx.setColor(0x353535);
		if (titleLines!=null)
			gfx.drawString(titleLines, margin, getY()+top, 0);
		
		//paint subtitle
		subtitle = getSubtitle();
		if (subtitle != null && !"".equals(subtitle)) {
			// The subtitle sits 5 px below the title line.
			top = top + titleFont.getHeight() + 5;
			gfx.setFont(subtitleFont);
			if(isSelected())
				gfx.setColor(0xD2D2D2);
			else gfx.setColor(0x636363);
			gfx.drawString(subtitleLines, margin, getY()+top, 0);
		}
	}
	
	public final void wrapText() {
		// A null title clears its lines; a null subtitle, which is not painted, leaves its lines.
		titleLines = getTitle()!=null ? StepCalculator.fitText(getTitle(), titleFont, textWidth) : null;
		if (getSubtitle()!=null) subtitleLines = StepCalculator.fitText(getSubtitle(), subtitleFont, textWidth);
	}

	public String toString() {
		// Null parts appear as the text "null".
		return getTitle() + " " +getSubtitle();
	}
}
