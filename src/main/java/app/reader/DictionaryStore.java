/*
 * Loads the DictionaryItem list from DataStore once, on the first getInstance call, and indexes it
 * by path; a null load becomes an empty list. The getters return the live list and table.
 */
package app.reader;

import f.b.DictionaryItem;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The stored dictionaries, read once from DataStore, listed and indexed by path.
 */
public final class DictionaryStore {
	private static DictionaryStore instance;
	private Vector dictionaries;
	private Hashtable dictionaryTable = new Hashtable();

	public static DictionaryStore getInstance() {
		if (instance == null)
			instance = new DictionaryStore();
		return instance;
	}

	private DictionaryStore() {
		dictionaries = new DataStore().loadList(DictionaryItem.class);
		if (dictionaries == null)
			dictionaries = new Vector();
		for (int i = 0; i < dictionaries.size(); i++) {
			DictionaryItem item = (DictionaryItem) dictionaries.elementAt(i);
			// When two items share a path, the table keeps the later one while the list keeps
			// both.
			dictionaryTable.put(item.getPath(), item);
		}
	}

	public final Vector getDictionaries() {
		return dictionaries;
	}

	public final Hashtable getDictionaryTable() {
		return dictionaryTable;
	}
}
