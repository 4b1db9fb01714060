package misanix.util;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * Helpers for drawing: fonts by pixel size, text cut to a width, animation steps, image scaling
 * and string splitting.
 */
public final class StepCalculator {
	/**
	 * The device font closest to the pixel size: under 20 small, under 26 medium, else large.
	 */
	public static Font getFont(int face, int style, int pixelSize) {
		int size = pixelSize < 20 ? Font.SIZE_SMALL : (pixelSize < 26 ? Font.SIZE_MEDIUM : Font.SIZE_LARGE);
		return Font.getFont(face, style, size);
	}

	/**
	 * The text as is when it fits the width, otherwise its longest start that fits with "...".
	 */
	public static String fitText(String text, Font font, int width) {
		if (font.stringWidth(text) <= width)
			return text;
		int length = text.length();
		while (length > 0 && font.stringWidth(text.substring(0, length) + "...") > width)
			length--;
		return text.substring(0, length) + "...";
	}

	/**
	 * Steps that add up to the signed distance, growing with the index, so taken from the last
	 * index down they slow to a stop. Example: 10 gives 1, 2, 3, 4.
	 */
	public static int[] stepsFor(int distance) {
		int sign = distance < 0 ? -1 : 1;
		int left = Math.abs(distance);
		Vector steps = new Vector();
		for (int step = 1; left > 0; step++) {
			int size = Math.min(step, left);
			steps.addElement(new Integer(size));
			left -= size;
		}
		int[] result = new int[steps.size()];
		for (int i = 0; i < result.length; i++)
			result[i] = sign * ((Integer) steps.elementAt(i)).intValue();
		// The last, short step goes in first, where the motion is slowest.
		if (result.length > 1 && Math.abs(result[result.length - 1]) < result.length) {
			int last = result[result.length - 1];
			System.arraycopy(result, 0, result, 1, result.length - 1);
			result[0] = last;
		}
		return result;
	}

	/**
	 * Nearest-neighbour scaling: each new pixel takes the source pixel it falls on.
	 */
	public static Image resize(Image image, int width, int height) {
		int sw = image.getWidth();
		int sh = image.getHeight();
		int[] src = new int[sw * sh];
		image.getRGB(src, 0, sw, 0, 0, sw, sh);
		int[] dst = new int[width * height];
		for (int y = 0; y < height; y++)
			for (int x = 0; x < width; x++)
				dst[y * width + x] = src[(y * sh / height) * sw + x * sw / width];
		return Image.createRGBImage(dst, width, height, true);
	}

	/**
	 * Area-averaging scaling: each new pixel is the mean of the source pixels it covers, channel by
	 * channel.
	 */
	public static Image resample(Image image, int width, int height) {
		int sw = image.getWidth();
		int sh = image.getHeight();
		int[] src = new int[sw * sh];
		image.getRGB(src, 0, sw, 0, 0, sw, sh);
		int[] dst = new int[width * height];
		for (int y = 0; y < height; y++) {
			int y0 = y * sh / height;
			int y1 = Math.max(y0 + 1, (y + 1) * sh / height);
			for (int x = 0; x < width; x++) {
				int x0 = x * sw / width;
				int x1 = Math.max(x0 + 1, (x + 1) * sw / width);
				long a = 0, r = 0, g = 0, b = 0;
				for (int sy = y0; sy < y1; sy++)
					for (int sx = x0; sx < x1; sx++) {
						int p = src[sy * sw + sx];
						a += (p >>> 24) & 0xFF;
						r += (p >> 16) & 0xFF;
						g += (p >> 8) & 0xFF;
						b += p & 0xFF;
					}
				int n = (y1 - y0) * (x1 - x0);
				dst[y * width + x] = (int) ((a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n));
			}
		}
		return Image.createRGBImage(dst, width, height, true);
	}

	/**
	 * The parts between the separators, empty ones included: "a-b" by "-" gives "a" and "b".
	 */
	public static String[] split(String text, String separator) {
		Vector parts = new Vector();
		int start = 0;
		int index;
		while ((index = text.indexOf(separator, start)) >= 0) {
			parts.addElement(text.substring(start, index));
			start = index + separator.length();
		}
		parts.addElement(text.substring(start));
		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}
}
