package app.book.model;

import f.b.StoredObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A place in a book: type 0 is the reading position, 1 a bookmark, 2 an annotation. position is
 * the char offset as a decimal string; flag 1 marks the book as read.
 */
public final class BookPosition extends StoredObject {
	public int bookId;
	public int type;
	public String position;
	public double percent;
	public String label;
	public String excerpt;
	public int flag;

	public final byte[] toBytes() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(bookId);
		out.writeInt(type);
		out.writeUTF(position != null ? position : "");
		out.writeDouble(percent);
		out.writeUTF(label != null ? label : "");
		out.writeUTF(excerpt != null ? excerpt : "");
		out.writeInt(flag);
		return bytes.toByteArray();
	}

	public final void fromBytes(byte[] data) throws IOException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		bookId = in.readInt();
		type = in.readInt();
		position = in.readUTF();
		percent = in.readDouble();
		label = in.readUTF();
		excerpt = in.readUTF();
		flag = in.readInt();
	}
}
