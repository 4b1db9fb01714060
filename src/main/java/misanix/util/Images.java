package misanix.util;

import f.util.Log;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The program's icons, loaded once from the PNG resources by name, and the row highlight and
 * header backgrounds drawn to size.
 */
public final class Images {
	private static final String[] NAMES = { "cover", "unavailable", "checked", "unchecked",
		"keyboard", "arrow", "arrow_h" };
	private static Hashtable images = new Hashtable();

	public static void load() {
		for (int i = 0; i < NAMES.length; i++)
			get(NAMES[i]);
	}

	public static Image get(String name) {
		Image img = (Image) images.get(name);
		if (img == null)
			try {
				img = Image.createImage("/" + name + ".png");
				images.put(name, img);
			} catch (Exception e) {
				Log.error("Images.get " + name, e);
			}
		return img;
	}

	public static Image getHighlight(int w, int h) {
		return gradient("h" + w + "x" + h, w, h, 0xD6E6F8, 0x7FA9DC);
	}

	public static Image getHeader(int w, int h) {
		return gradient("t" + w + "x" + h, w, h, 0xF4F4F4, 0xD0D0D0);
	}

	// A vertical gradient from top to bottom colour, kept by its key
	private static Image gradient(String key, int w, int h, int top, int bottom) {
		Image img = (Image) images.get(key);
		if (img != null)
			return img;
		img = Image.createImage(Math.max(w, 1), Math.max(h, 1));
		Graphics g = img.getGraphics();
		for (int y = 0; y < h; y++) {
			int c = 0;
			for (int s = 0; s <= 16; s += 8) {
				int a = (top >> s) & 0xFF, b = (bottom >> s) & 0xFF;
				c |= (a + (b - a) * y / h) << s;
			}
			g.setColor(c);
			g.drawLine(0, y, w, y);
		}
		images.put(key, img);
		return img;
	}
}
