package com.veldetix.sdk.iap;

import com.veldetix.sdk.AFException;

/**
 * Receives a purchase that could not be logged, with the reason.
 */
public interface AFPurchaseExceptionListener {
	/**
	 * purchase is the one that could not be logged, and exception holds the reason.
	 */
	void onException(AFPurchase purchase, AFException exception);
}
