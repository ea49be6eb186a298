/*
 * Holds decoded ad bitmaps in memory under the file name AFResourceUtil.getFileName derives from
 * each URL, so setCache and getCache meet on the same entry for URLs that map to the same name.
 */
package com.veldetix.sdk.packet;

import android.graphics.Bitmap;

import com.veldetix.sdk.util.AFLogger;
import com.veldetix.sdk.util.AFResourceUtil;

import java.util.Hashtable;

public class AFImageCacheTable {
	
	/*
	 * memory cache for ad image
	 */
	private final static int LIMIT_SIZE = 2;
	private static AFImageCacheTable instance = null;

	private Hashtable<String, Bitmap> cacheTable = null;

	private AFImageCacheTable() {
		cacheTable = new Hashtable<String, Bitmap>();
	}

	public static AFImageCacheTable getInstance() {
		if (instance == null) {
			instance = new AFImageCacheTable();
		}
		return instance;
	}

	public void setCache(String imageUrl, Bitmap image) {
		if ( image != null ) {
			imageUrl = AFResourceUtil.getFileName(imageUrl);
			cacheTable.put(imageUrl, image);
			AFLogger.i(this, "[Set] " + imageUrl);

			while (cacheTable.size() > LIMIT_SIZE) {
				// Hashtable keeps no insertion order, so the evicted key is whichever the
				// enumeration yields first, which can be the one just added.
				String needToRemoveItem = cacheTable.keys().nextElement();
				AFLogger.i(this, "[Remove] " + needToRemoveItem + " (Overflow)");
				cacheTable.remove(needToRemoveItem);
			}
		}
	}

	public Bitmap getCache(String url) {
		url = AFResourceUtil.getFileName(url);
		Bitmap cachedBitmap = cacheTable.get(url);
		if ( cachedBitmap == null ) {
			return null;
		} else {
			// A recycled bitmap can no longer be drawn, so it is dropped and reported as a miss.
			if ( cachedBitmap.isRecycled() ) {
				cacheTable.remove(url);
				AFLogger.i(this, "[Remove] " + url + " (Recycled)");
				return null;
			} else {
				AFLogger.i(this, "[Get] " + url);
			}
			return cachedBitmap;
		}
	}

	public void clear() {		
		AFLogger.i(this, "[Clear]");
		cacheTable.clear();
	}
	
}
