/*
 * Holds the access token that Gson reads from a queued-impression reply's auth object.
 */
package com.veldetix.sdk.packet;

class QueuedImpressionAuth {
	final AFQueuedImpressionPacket.QueuedImpressionJson json;
	String access_token;
	private QueuedImpressionAuth(AFQueuedImpressionPacket.QueuedImpressionJson json) {
		this.json = json;
	}
}
