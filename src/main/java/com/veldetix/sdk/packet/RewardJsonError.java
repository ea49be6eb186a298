/*
 * Holds the error type and message that Gson reads from a reward reply.
 */
package com.veldetix.sdk.packet;

class RewardJsonError {
	final RewardJson json;
	int type;
	String message;
	private RewardJsonError(RewardJson json) {
		this.json = json;
	}
}
