package f.b.image;

import javax.microedition.lcdui.Image;

/**
 * A request for an image of the book by its href ("#id"), filled in by the image extractor.
 */
public final class ImageTask {
	private String href;
	private Image image;
	private int status;

	public ImageTask(String href) {
		this.href = href;
	}

	public final String getHref() {
		return href;
	}

	public final Image getImage() {
		return image;
	}

	public final void setImage(Image image) {
		this.image = image;
	}

	/**
	 * 0 while waiting, 1 error, 2 loaded, 3 not found.
	 */
	public final int getStatus() {
		return status;
	}

	public final void setStatus(int status) {
		this.status = status;
	}
}
