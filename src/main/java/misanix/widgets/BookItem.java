/*
 * Draws one library row for a BookEntry. A cover thumbnail, or a stock cover image, is centred in
 * a fixed column on the left. Title, author and status lines sit to its right. The texts are
 * fitted to the row width whenever the book or the width changes, and paint only draws the cached
 * strings. A small badge is overlaid on the cover when the book reports itself unavailable.
 */
package misanix.widgets;

import app.book.model.BookEntry;
import misanix.util.Images;
import misanix.util.StepCalculator;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BookItem extends Item {
	private BookEntry book;
	private String titleText = "", authorText = "", statusText = "";
	private Font titleFont, detailFont;
	private boolean available = true;
	
	/**
	 * Must be called before the item is added to an ItemGroup, because addItem calls setWidth,
	 * which runs layoutText and reads book.
	 */
	public final void setBook(BookEntry book) {
		this.book = book;
		this.available = book.isAvailable();
		layoutText();
	}

	public final boolean isExpandable() {
		return false;
	}

	public final void setWidth(int width) {
		super.setWidth(width);
		layoutText();
	}

	public BookItem() {
		titleFont = StepCalculator.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,26);
		detailFont = StepCalculator.getFont(Font.FACE_SYSTEM, Font.STYLE_ITALIC, 18);
		// The row is at least 86 px tall, the same height used below to centre the cover
		// vertically; taller fonts grow it to title height plus two detail lines plus 4 px.
		setHeight(Math.max(titleFont.getHeight() + 2 * detailFont.getHeight() 
				+ 4, 86));
	}

	public final void paint(Graphics gfx) {
		super.paint(gfx);
		int left = 5;
		//paint cover thumbnail
		Image img;
		if (book.getCover() != null && book.getCover().getThumbnail() != null) {
			img = book.getCover().getThumbnail();
		}
		else {
			img = Images.get("cover");
		}
		// Centres the image in a 54 px column that starts 5 px in; a 40 px wide thumbnail gives
		// left = 5 + 7 = 12.
		left += (54 - img.getWidth()) / 2;
		// Centres within 86 px: a 60 px tall image gives top = 13.
		int top = (86 - img.getHeight()) / 2;
		gfx.setColor(0x888888);
		gfx.drawRect(left-2, getY()+top-2, img.getWidth()+3, img.getHeight()+3);
		gfx.drawImage(img, left, getY()+top, 0);
		// The badge is drawn 12 px in from the cover's bottom-right corner.
		if (!available) gfx.drawImage(Images.get("unavailable"),
				left+img.getWidth()-12, getY()+top+img.getHeight()-12, 0);

		// Text starts at 63 px, just right of the 5 + 54 px cover column.
		int labelLeft = 63;
		//paint title
		if(isSelected()) 
			gfx.setColor(0xFFFFFF);
		else gfx.setColor(0x353535);
		gfx.setFont(titleFont);
		gfx.drawString(titleText, labelLeft, getY()+1, 0);
		
		//paint author and status
		if(isSelected()) 
			gfx.setColor(0xD2D2D2);
		else gfx.setColor(0x636363);
		gfx.setFont(detailFont);
		top = titleFont.getHeight()+2;
		gfx.drawString(authorText, labelLeft, getY()+top, 0);
		top += detailFont.getHeight() + 2;
		gfx.drawString(statusText, labelLeft, getY()+top, 0);
	}
	
	private void layoutText() {
		if (book.title!=null) {
			// The width minus 70 leaves room for the 63 px offset plus a 7 px right margin. A null
			// field keeps its previous text rather than clearing it.
			titleText = StepCalculator.fitText(book.title,titleFont,getWidth()-70);
		}
		if (book.getAuthor()!=null) {
			authorText = StepCalculator.fitText(book.getAuthor(),detailFont,getWidth()-70);
		}
		if (book.getStatus()!=null) {
			statusText = StepCalculator.fitText(book.getStatus(),detailFont,getWidth()-70);
		}
	}
	
	public final String toString() {
		return book.title;
	}
}
