/*
 * Process-wide singleton map for handing values between screens, where each get consumes the
 * value; the upload code reads paramname and upurl through it.
 */
package kr.rendavex.shopping;

import java.util.HashMap;

public class DataStore {
	private static DataStore instance = new DataStore();

	public static DataStore getInstance() {
		return instance;
	}

	private DataStore() {

	}
	private HashMap<String, Object> store = new HashMap<String, Object>();

	public void put(String key, Object value) {
		store.put(key, value);
	}

	// returns the value once and removes it from the store
	public Object get(String key) {
		Object value = null;
		// A missing key and a stored null both return null.
		if (!store.containsKey(key)) {
			return value;
		}
		value = store.get(key);
		remove(key);
		return value;
	}

	public void remove(String key) {
		store.remove(key);
	}
}
