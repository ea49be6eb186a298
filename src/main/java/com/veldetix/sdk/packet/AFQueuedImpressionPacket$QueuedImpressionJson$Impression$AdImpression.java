package com.veldetix.sdk.packet;

/**
 * JSON shape for ad_impression; id becomes the impression id as a decimal string.
 */
public class AFQueuedImpressionPacket$QueuedImpressionJson$Impression$AdImpression {
	final AFQueuedImpressionPacket$QueuedImpressionJson$Impression impression;
	int id;
	public AFQueuedImpressionPacket$QueuedImpressionJson$Impression$AdImpression(AFQueuedImpressionPacket$QueuedImpressionJson$Impression impression) {
		this.impression = impression;
	}
}
