package app.book.model;

import app.reader.BookManager;
import app.reader.DataStore;
import app.reader.EntryStore;
import f.b.StoredObject;
import f.b.b.a;
import f.b.b.d;
import f.b.b.e;
import lang.Messages;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * A book of the library: its file, format (0 TXT, 1 FB2), authors and cover.
 */
public final class BookEntry extends StoredObject {
	public String title;
	public String url;
	public int format;
	public long lastOpened;
	private String encoding = "UTF-8";
	private Vector authors = new Vector();
	private a cover;

	public final void addAuthor(d author) {
		authors.addElement(author);
		if (!author.getBooks().contains(this))
			author.getBooks().addElement(this);
	}

	public final int getEntryCount() {
		return authors.size();
	}

	public final d getEntry(int index) {
		return (d) authors.elementAt(index);
	}

	/**
	 * The author names joined by commas, or null for a book without authors.
	 */
	public final String getAuthor() {
		if (authors.size() == 0)
			return null;
		StringBuffer names = new StringBuffer();
		for (int i = 0; i < authors.size(); i++) {
			if (i > 0)
				names.append(", ");
			names.append(getEntry(i).name);
		}
		return names.toString();
	}

	/**
	 * "Read" for a book marked read, the progress of its saved position, or "not started".
	 */
	public final String getStatus() {
		BookPosition position = EntryStore.instance.findEntryFor(this);
		if (position == null)
			return Messages.get("notStarted");
		if (position.flag == 1)
			return Messages.get("read");
		return Messages.get("progress") + " " + (int) position.percent + "%";
	}

	public final a getCover() {
		return cover;
	}

	public final void setCover(a cover) {
		this.cover = cover;
	}

	public final a getLinkedRecord() {
		return cover;
	}

	/**
	 * Books have no extra record yet.
	 */
	public final e getExtraRecord() {
		return null;
	}

	public final String getEncoding() {
		return encoding;
	}

	public final void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	/**
	 * True while the book's file still exists.
	 */
	public final boolean isAvailable() {
		try {
			FileConnection fc = (FileConnection) Connector.open(url, Connector.READ);
			try {
				return fc.exists();
			} finally {
				fc.close();
			}
		} catch (Exception ex) {
			return false;
		}
	}

	public final byte[] toBytes() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeUTF(title != null ? title : "");
		out.writeUTF(url != null ? url : "");
		out.writeInt(format);
		out.writeLong(lastOpened);
		out.writeUTF(encoding);
		out.writeInt(cover != null ? cover.getId() : -1);
		out.writeInt(authors.size());
		for (int i = 0; i < authors.size(); i++)
			out.writeInt(getEntry(i).getId());
		return bytes.toByteArray();
	}

	/**
	 * Authors are looked up among those BookManager has loaded, and the book joins their lists.
	 */
	public final void fromBytes(byte[] data) throws IOException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		title = in.readUTF();
		url = in.readUTF();
		format = in.readInt();
		lastOpened = in.readLong();
		encoding = in.readUTF();
		int coverId = in.readInt();
		cover = coverId > 0 ? (a) DataStore.loadObject(coverId, a.class) : null;
		authors.removeAllElements();
		int count = in.readInt();
		for (int i = 0; i < count; i++) {
			d author = BookManager.instance.findEntryById(in.readInt());
			if (author != null)
				addAuthor(author);
		}
	}
}
