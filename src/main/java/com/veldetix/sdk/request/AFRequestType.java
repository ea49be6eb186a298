package com.veldetix.sdk.request;

/**
 * The kind of each request; AFRequest.getRequestType() returns one.
 */
public enum AFRequestType {
	/**
	 * Each request class returns one of these constants from getRequestType.
	 */
	SESSION, IMPRESSION, ACTIVE, DISPLAY, CLICK, QUEUE_IMPRESSION, PUSH_REG, PUSH_RUN, REWARD,
	PURCHASE, PURCHASE_INDEX, PROFILE, USER_SIGN_IN, MESSAGE_BOX
}
