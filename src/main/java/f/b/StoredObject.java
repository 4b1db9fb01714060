package f.b;

import java.io.IOException;

/**
 * A record that DataStore keeps in RMS: its id is the record id, and its fields travel as bytes.
 * Subclasses need a public no-argument constructor, as DataStore creates them by class.
 */
public abstract class StoredObject {
	private int id = -1;

	public final int getId() {
		return id;
	}

	public final void setId(int id) {
		this.id = id;
	}

	/**
	 * True while the object has no record yet.
	 */
	public final boolean isNew() {
		return id < 1;
	}

	public abstract byte[] toBytes() throws IOException;

	public abstract void fromBytes(byte[] data) throws IOException;
}
