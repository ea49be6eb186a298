/*
 * Keeps the purchases waiting to be sent and the last server purchase index, both persisted in
 * shared preferences. The list is stored as Gson JSON and rewritten in full on every add or
 * remove. The index is stored as an int under a per-user key. In memory, -2 means the index has
 * not been read yet, while -1 is the stored default meaning no index is known.
 */
package com.veldetix.sdk.iap;

import android.content.Context;

import com.veldetix.sdk.util.AFLogger;
import com.veldetix.sdk.util.AFSharedPreference;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class AFPurchaseQueue {
	
	private static final String PURCHASE_INDEX_KEY = "fresca_purhcase_index";
	private static final String PURCHASE_LIST_KEY = "fresca_purhcase_list";
	/**
	 * Kept distinct from PURCHASE_DEFAULT_INDEX so getPurchaseIndex can tell "not loaded" from
	 * "none known".
	 */
	private static final int PURCHASE_INDEX_NULL = -2;
	
	public static final int PURCHASE_DEFAULT_INDEX = -1;
	/**
	 * The worker treats a negative retry value as no retry and 0 as a request to use
	 * RETRY_DEFAULT_TIMER.
	 */
	public static final long RETRY_TIMER_NONE = -1L;
	public static final long RETRY_TIMER_NULL = 0L;
	public static final long RETRY_DEFAULT_TIMER = 10 * 1000L; // 10 seconds
	
	private static AFPurchaseQueue instance = null;
	private Context context;
	private ArrayList<AFPurchase> purchaseList = null;
	private int purchaseIndex = PURCHASE_INDEX_NULL;
	
	public static AFPurchaseQueue getInstance(Context applicationContext) {
		if (instance == null) {
			instance = new AFPurchaseQueue(applicationContext);
		} else {
			// Later callers replace the stored context, so reads and writes use the most recently
			// supplied one.
			instance.context = applicationContext;
		}
		
		return instance;
	}
	
	private AFPurchaseQueue(Context context) {
		this.context = context;
		
		// A null context skips loading. add, remove and size load the list later if it is still
		// null.
		if (context != null) {
			restorePurchaseIndex();
			restoreList();
		}
	}
	
	public int getPurchaseIndex() {
		if (purchaseIndex == PURCHASE_INDEX_NULL) {
			restorePurchaseIndex();
		}
		return purchaseIndex;
	}
	
	public void setPurchaseIndex(int purchaseIndex) {
		synchronized (AFPurchaseQueue.class) {
			AFLogger.i(this, "[AFPurchaseQueue setPurchaseIndex] :: " + purchaseIndex);
			this.purchaseIndex = purchaseIndex;
			com.veldetix.sdk.util.AFSharedPreference.putIntWithUser(this.context, PURCHASE_INDEX_KEY, this.purchaseIndex);
		}
	}
	
	public boolean add(AFPurchase purchase) {
		synchronized (AFPurchaseQueue.class) {
			AFLogger.i(this, "[AFPurchaseQueue Added] :: " + purchase);
			if (purchaseList == null) restoreList();
			purchaseList.add(purchase);
			syncList();
			return true;
		}
	}
	
	public boolean remove(AFPurchase purchase) {
		synchronized (AFPurchaseQueue.class) {
			AFLogger.i(this, "[AFPurchaseQueue removed] :: " + purchase);
			if (purchaseList == null) restoreList();
			// Removes the first entry equal to the given purchase.
			purchaseList.remove(purchase);
			syncList();
			return true;
		}
	}
	
	public AFPurchase getFirst() {
		// Reads the in-memory list without loading it; the worker calls size() first, which loads
		// it.
		return purchaseList.size() > 0 ? purchaseList.get(0) : null;
	}
	
	public int size() {
		if (purchaseList == null) restoreList();
		return purchaseList.size();
	}
	
	private synchronized void restorePurchaseIndex() {
		// Falls back to -1 when nothing is stored.
		this.purchaseIndex = AFSharedPreference.getIntWithUser(this.context, PURCHASE_INDEX_KEY, PURCHASE_DEFAULT_INDEX);
	}
	
	@SuppressWarnings("unchecked")
	private synchronized void restoreList() {
		synchronized (AFPurchaseQueue.class) {
			try {
				String json = AFSharedPreference.getString(this.context, PURCHASE_LIST_KEY);
				// Gson returns null for null input; the finally block then leaves an empty list,
				// as it does after any parse error.
				purchaseList = new Gson().fromJson(json, new TypeToken<List<AFPurchase>>(){}.getType());

				AFLogger.d("AFPurchaseQueue.restoreList() :: json = " + json);
			} catch (Exception e) {
				AFLogger.d("AFPurchaseQueue.restoreList() Error = " + e.getMessage());
			} finally {
				if (purchaseList == null) {
					purchaseList = new ArrayList<AFPurchase>();
				}
			}
		}
	}
	
	private synchronized void syncList() {
		synchronized (AFPurchaseQueue.class) {
			try {
				// Write errors are only logged, so the in-memory list can run ahead of what is
				// stored.
				String json = new Gson().toJson(purchaseList);
				AFSharedPreference.putString(this.context, PURCHASE_LIST_KEY, json);

				AFLogger.d("AFPurchaseQueue.syncList() :: json = " + json);
			} catch (Exception e) {
				AFLogger.d("AFPurchaseQueue.syncList() Error = " + e.getMessage());
			}
		}
	}
}
