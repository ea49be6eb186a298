/*
 * Holds test tokens by item id, looked up and consumed by AFPurchaseManager.logPurchase. Type 1
 * entries are persisted under a per-user preference key as a JSON map from item id to a JSON
 * string. Type 2 entries live in memory with values in the same format. Each value encodes
 * "testToken" and an optional "expireDate" written as "yyyy-MM-dd HH:mm:ss". get returns null on
 * any failure, while add and remove print the exception and continue.
 */
package com.veldetix.sdk.iap;

import android.content.Context;

import com.veldetix.sdk.util.AFSharedPreference;
import com.veldetix.sdk.view.AFActivityManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class AFTestPurchaseQueue {

	private static final String TEST_PURCHASE_LIST_KEY = "fresca_test_purhcases";

	private static AFTestPurchaseQueue instance = null;
	/**
	 * Values are JSON strings rather than maps, so get parses both types the same way.
	 */
	private HashMap<String, String> testGroupTrackidngMap = new HashMap<String, String>();
	
	public static AFTestPurchaseQueue getInstance() {
		if (instance == null) {
			instance = new AFTestPurchaseQueue();
		}
		return instance;
	}
	
	public void clearTestGroupMap() {
		testGroupTrackidngMap.clear();
	}
	
	@SuppressWarnings("unchecked")
	public Map<String,String> get(String itemId, int testType) {
		synchronized (AFTestPurchaseQueue.class) {
			try {
				String response = null;
				// A test type other than 1 or 2 finds nothing and returns null.
				switch (testType) {
				case 1: // stored in preferences
					Context app = AFActivityManager.getInstance().getApplicationContext();
					String savedMap = AFSharedPreference.getStringWithUser(app, TEST_PURCHASE_LIST_KEY);
					if (savedMap != null) {
						Map<String,String> objMap = (Map<String, String>) new Gson().fromJson(savedMap,
								new TypeToken<Map<String, String>>() {}
								.getType());
						
						// The stored map's values are themselves JSON, so a second parse below
						// turns the value into the token map.
						response = objMap.get(itemId);
					}
					break;
				case 2: // in memory
					response = testGroupTrackidngMap.get(itemId);
					break;
				}
				
				if (response != null) {
					return (Map<String, String>) new Gson().fromJson(response, new TypeToken<Map<String,String>>(){}.getType());
				}
			} catch (Exception e) {
				// A parse failure is reported as no entry.
				return null;
			}
			
			return null;
		}
	}
	
	public void add(String itemId, int testType, String testToken, Date expireDate) {
		synchronized (AFTestPurchaseQueue.class) {
			try {
				HashMap<String,String> map = new HashMap<String, String>();
				map.put("testToken", testToken);
				// A null expiry leaves the key out, and logPurchase then treats the entry as never
				// expiring.
				if (expireDate != null) {
					map.put("expireDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(expireDate));
				}
				
				Gson gson = new Gson();
				String tokenizedString = gson.toJson(map);
				
				switch (testType) {
				case 1: // stored in preferences
					Context app = AFActivityManager.getInstance().getApplicationContext();
					String savedString = AFSharedPreference.getStringWithUser(app,TEST_PURCHASE_LIST_KEY);
					Map<String, String> objMap;
					// The existing map is read first so entries for other items survive. A second
					// add for the same item id overwrites the first.
					if (savedString != null) {
						objMap = new Gson().fromJson(savedString,
								new TypeToken<Map<String, String>>() {}
								.getType());
					} else {
						objMap = new HashMap<String,String>();
					}
					objMap.put(itemId, tokenizedString);
					
					AFSharedPreference.putStringWithUser(app, TEST_PURCHASE_LIST_KEY, gson.toJson(objMap));
					break;
				case 2: // in memory
					// A previous entry for the same item id is replaced.
					String prev = testGroupTrackidngMap.put(itemId, tokenizedString);
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public void remove(String itemId, int testType) {
		synchronized (AFTestPurchaseQueue.class) {
			try {
			
			switch (testType) {
			case 1: // stored in preferences
				Context app = AFActivityManager.getInstance().getApplicationContext();
				String savedMap = AFSharedPreference.getStringWithUser(app,TEST_PURCHASE_LIST_KEY);
				Map<String, String> objMap;
				if (savedMap != null) {
					objMap = new Gson().fromJson(savedMap,
							new TypeToken<Map<String, String>>() {
							}.getType());
				} else {
					objMap = new HashMap<String,String>();
				}
				
				// The map is rewritten even when the item is absent. With nothing stored, this
				// writes an empty JSON object.
				try {
					objMap.remove(itemId);
				} catch (Exception e) {
				}
				
				AFSharedPreference.putStringWithUser(app, TEST_PURCHASE_LIST_KEY, new Gson().toJson(objMap));
				break;
			case 2: // in memory
				testGroupTrackidngMap.remove(itemId);
				break;
			}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
