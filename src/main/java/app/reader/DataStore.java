/*
 * Persists StoredObject instances in RMS record stores, with one store per class named by the
 * class's full name and the record id used as the object id. Every method except cleanAllRecords
 * opens the store, creating it if absent, does its work and closes it in a finally block. Failures
 * are logged rather than thrown. The static methods are synchronized on the class, so their calls
 * do not interleave. loadList is an unsynchronized instance method that calls loadObject for each
 * record, reopening the same store while it still holds it open.
 */
package app.reader;

import f.b.StoredObject;
import f.util.Log;

import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class DataStore {
	/**
	 * Returns null instead of throwing when opening the store, instantiating the class, reading
	 * the record or decoding it fails, so callers treat null as absent or unreadable. The class
	 * needs a public no-argument constructor. The id is set before fromBytes runs.
	 */
	public static synchronized StoredObject loadObject(int id, Class clazz) {
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore(clazz.getName(), true);
			StoredObject result = (StoredObject) clazz.newInstance();
			result.setId(id);
			byte[] data = store.getRecord(id);
			result.fromBytes(data);
			return result;
		} catch (Exception ex) {
			Log.warn("Error when loading " + clazz.getName() + " by ID " + id + ", reason: " + ex.toString());
			return null;
		} finally {
			if (store != null)
				try {
					store.closeRecordStore();
				} catch (Exception ex) {
					Log.error("DataStore.loadObject", ex);
				}
		}
	}

	/**
	 * A new object takes the id returned by addRecord, so its id is meaningful only after this
	 * call. An existing object overwrites its own record in place.
	 */
	public static synchronized void saveObject(StoredObject obj) {
		Log.debug("Save object " + obj.getClass().getName() + ", id = " + obj.getId());

		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore(obj.getClass().getName(), true);
			byte[] data = obj.toBytes();
			Log.debug("Data to save: " + new String(data));
			if (obj.isNew()) {
				int id = store.addRecord(data, 0, data.length);
				Log.debug("Object is new, save it, it's id = " + id);
				obj.setId(id);
			} else {
				Log.debug("Object exists, update it, id = " + obj.getId());
				store.setRecord(obj.getId(), data, 0, data.length);
			}
		} catch (Exception ex) {
			Log.error("DataStore.saveOrUpdateObject", ex);
		} finally {
			if (store != null)
				try {
					store.closeRecordStore();
				} catch (Exception ex) {
					Log.error("DataStore.saveOrUpdateObject", ex);
				}
		}
	}

	/**
	 * Writes the whole Vector during one open of the store, and each element must be a
	 * StoredObject. An exception ends the loop, so elements before the failing one stay written
	 * and later ones are not saved.
	 */
	public static synchronized void saveObjects(Vector objects, Class clazz) {
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore(clazz.getName(), true);
			for (int i = 0; i < objects.size(); i++) {
				StoredObject obj = (StoredObject) objects.elementAt(i);
				byte[] data = obj.toBytes();
				if (obj.isNew()) {
					int id = store.addRecord(data, 0, data.length);
					obj.setId(id);
				} else {
					store.setRecord(obj.getId(), data, 0, data.length);
				}
			}
		} catch (Exception ex) {
			Log.error("DataStore.saveOrUpdateObjects", ex);
		} finally {
			if (store != null)
				try {
					store.closeRecordStore();
				} catch (Exception ex) {
					Log.error("DataStore.saveOrUpdateObjects", ex);
				}
		}
	}

	/**
	 * An object without a record is left alone, although the store is still created if it is
	 * missing.
	 */
	public static synchronized void deleteObject(StoredObject obj) {
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore(obj.getClass().getName(), true);
			if (!obj.isNew())
				store.deleteRecord(obj.getId());
		} catch (Exception ex) {
			Log.error("DataStore.deleteObject", ex);
		} finally {
			if (store != null)
				try {
					store.closeRecordStore();
				} catch (Exception ex) {
					Log.error("DataStore.deleteObject", ex);
				}
		}
	}

	/**
	 * Loads each enumerated record id through loadObject. Records that fail to load are skipped,
	 * so the result can be shorter than numRecords. Returns null only if opening or enumerating
	 * the store throws. With no comparator, the order of records is not defined.
	 */
	public final Vector loadList(Class clazz) {
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore(clazz.getName(), true);
			RecordEnumeration re = store.enumerateRecords(null, null, true);
			Vector result = new Vector(re.numRecords());
			while (re.hasNextElement()) {
				int id = re.nextRecordId();
				StoredObject obj = loadObject(id, clazz);
				if (obj != null)
					result.addElement(obj);
			}
			return result;
		} catch (Exception ex) {
			Log.error("DataStore.loadList", ex);
		} finally {
			if (store != null)
				try {
					store.closeRecordStore();
				} catch (Exception ex) {
					Log.error("DataStore.loadList", ex);
				}
		}
		return null;
	}

	/**
	 * Removes the entire store for the class, so the next open recreates it empty and addRecord
	 * numbering starts over.
	 */
	public static synchronized void cleanAllRecords(Class clazz) {
		try {
			RecordStore.deleteRecordStore(clazz.getName());
		} catch (Exception ex) {
			Log.error("DataStore.cleanAllRecords", ex);
		}
	}
}
