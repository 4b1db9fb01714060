package f.b.b;

import f.b.StoredObject;

/**
 * A book's extra record. It holds no fields of its own yet; a book without one returns null.
 */
public final class e extends StoredObject {
	public final byte[] toBytes() {
		return new byte[0];
	}

	public final void fromBytes(byte[] data) {
	}
}
