/*
 * Keeps a book cover as raw ARGB pixels so it can be stored as bytes. The image constructor copies
 * the pixels out and keeps the image itself. toBytes writes the size and the pixels, and fromBytes
 * reads them back and drops the cached image. getThumbnail then rebuilds that image from the
 * pixels on its first call.
 */
package f.b.b;

import f.b.StoredObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * A book's cover, kept as the pixels of its scaled image.
 */
public final class a extends StoredObject {
	private int width;
	private int height;
	private int[] pixels;
	private Image thumbnail;

	public a() {
	}

	public a(Image image) {
		width = image.getWidth();
		height = image.getHeight();
		pixels = new int[width * height];
		image.getRGB(pixels, 0, width, 0, 0, width, height);
		thumbnail = image;
	}

	public final Image getThumbnail() {
		if (thumbnail == null && pixels != null)
			thumbnail = Image.createRGBImage(pixels, width, height, true);
		return thumbnail;
	}

	public final byte[] toBytes() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// The record layout is width, height, then width*height ints row by row; a 2x3 cover takes
		// 8 + 24 = 32 bytes.
		out.writeInt(width);
		out.writeInt(height);
		for (int i = 0; i < width * height; i++)
			out.writeInt(pixels[i]);
		return bytes.toByteArray();
	}

	public final void fromBytes(byte[] data) throws IOException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		width = in.readInt();
		height = in.readInt();
		pixels = new int[width * height];
		for (int i = 0; i < pixels.length; i++)
			pixels[i] = in.readInt();
		thumbnail = null;
	}
}
