package com.veldetix.sdk.packet;

/**
 * ad_impression must be present, or reading its id throws and the impression is skipped.
 */
public class AFQueuedImpressionPacket$QueuedImpressionJson$Impression {
	final AFQueuedImpressionPacket$QueuedImpressionJson json;
	AFQueuedImpressionPacket$QueuedImpressionJson$Impression$AdImpression ad_impression;
	AFQueuedImpressionPacket$QueuedImpressionJson$Impression$RewardData reward_data;
	public AFQueuedImpressionPacket$QueuedImpressionJson$Impression(AFQueuedImpressionPacket$QueuedImpressionJson json) {
		this.json = json;
	}
}
