package f.b;

import app.book.model.BookEntry;
import app.reader.BookManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * A stored dictionary: its name, its file and the books that use it. The books are kept by id and
 * looked up in the library on first use.
 */
public final class DictionaryItem extends StoredObject {
	private String name;
	private String path;
	private Vector books;
	private int[] bookIds = new int[0];

	public final String getName() {
		return name;
	}

	public final Vector getBooks() {
		if (books == null) {
			books = new Vector();
			Vector library = BookManager.instance.getBooks();
			for (int i = 0; i < library.size(); i++)
				for (int j = 0; j < bookIds.length; j++)
					if (((BookEntry) library.elementAt(i)).getId() == bookIds[j])
						books.addElement(library.elementAt(i));
		}
		return books;
	}

	/**
	 * A copy with its own book list, so changes to it do not reach this item.
	 */
	public final DictionaryItem copy() {
		DictionaryItem item = new DictionaryItem();
		item.setId(getId());
		item.name = name;
		item.path = path;
		item.books = new Vector();
		Vector own = getBooks();
		for (int i = 0; i < own.size(); i++)
			item.books.addElement(own.elementAt(i));
		return item;
	}

	public final String getPath() {
		return path;
	}

	public final byte[] toBytes() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeUTF(name != null ? name : "");
		out.writeUTF(path != null ? path : "");
		Vector own = getBooks();
		out.writeInt(own.size());
		for (int i = 0; i < own.size(); i++)
			out.writeInt(((BookEntry) own.elementAt(i)).getId());
		return bytes.toByteArray();
	}

	public final void fromBytes(byte[] data) throws IOException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		name = in.readUTF();
		path = in.readUTF();
		bookIds = new int[in.readInt()];
		for (int i = 0; i < bookIds.length; i++)
			bookIds[i] = in.readInt();
		books = null;
	}
}
