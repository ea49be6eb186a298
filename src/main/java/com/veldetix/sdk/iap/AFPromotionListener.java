package com.veldetix.sdk.iap;

/**
 * Receives the purchase that a tapped promotion offers.
 */
public interface AFPromotionListener {
	/**
	 * Called once for each tapped promotion, with the one purchase it offers.
	 */
	void onPromotion(AFPurchase purchase);
}
