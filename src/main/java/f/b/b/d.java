package f.b.b;

import f.b.StoredObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * An author: one record a name, shared by all the books that name it.
 */
public final class d extends StoredObject {
	public String name;
	private Vector books = new Vector();

	public d() {
	}

	public d(String name) {
		this.name = name;
	}

	/**
	 * The books of this author now in memory.
	 */
	public final Vector getBooks() {
		return books;
	}

	public final boolean equals(Object other) {
		return other instanceof d && name != null && name.equals(((d) other).name);
	}

	public final int hashCode() {
		return name != null ? name.hashCode() : 0;
	}

	public final byte[] toBytes() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new DataOutputStream(bytes).writeUTF(name != null ? name : "");
		return bytes.toByteArray();
	}

	public final void fromBytes(byte[] data) throws IOException {
		name = new DataInputStream(new ByteArrayInputStream(data)).readUTF();
	}
}
