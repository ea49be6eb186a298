package com.veldetix.sdk.packet;

import java.util.List;

/**
 * Top-level response JSON; error takes precedence over impressions.
 */
public class AFQueuedImpressionPacket$QueuedImpressionJson {
	QueuedImpressionAuth auth;
	QueuedImpressionError error;
	public List<AFQueuedImpressionPacket$QueuedImpressionJson$Impression> impressions;
}
