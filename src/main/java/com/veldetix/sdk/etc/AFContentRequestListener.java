package com.veldetix.sdk.etc;

import com.veldetix.ads.AdInfo;
import com.veldetix.sdk.request.AFRequest;

/**
 * Told when the content of an ad of a request has finished loading (or failed).
 */
public interface AFContentRequestListener {
	/**
	 * Called after a failure as well as after a success; request tells which load ended.
	 */
	void onLoadContent(AFRequest request, AdInfo adInfo);
}
