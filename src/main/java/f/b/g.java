/*
 * Holds the program's settings with their defaults and turns them into a record and back. toBytes
 * writes the seven fields in declaration order, and fromBytes reads them in that same order.
 */
package f.b;

import app.book.BookView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The program's settings, kept as record 1. imageScaling 1 resamples images, any other value
 * resizes them; lightTimeout is in minutes.
 */
public final class g extends StoredObject {
	public String language = "en";
	public int lightTimeout = 5;
	public int mode = BookView.PAGE_MODE;
	public boolean statusVisible = false;
	public int imageScaling = 1;
	public boolean hyphenation = true;
	public int currentBookId = -1;

	public final byte[] toBytes() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// writeUTF throws on a null language, so the field must stay set. The order of these
		// writes is the record format and must match fromBytes step for step.
		out.writeUTF(language);
		out.writeInt(lightTimeout);
		out.writeInt(mode);
		out.writeBoolean(statusVisible);
		out.writeInt(imageScaling);
		out.writeBoolean(hyphenation);
		out.writeInt(currentBookId);
		return bytes.toByteArray();
	}

	public final void fromBytes(byte[] data) throws IOException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		language = in.readUTF();
		lightTimeout = in.readInt();
		mode = in.readInt();
		statusVisible = in.readBoolean();
		imageScaling = in.readInt();
		hyphenation = in.readBoolean();
		currentBookId = in.readInt();
	}
}
