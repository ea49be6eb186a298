package com.veldetix.sdk.packet;

import java.util.List;

/**
 * The two type fields are indexes into the reward enums; indexes outside them are rejected by the
 * parser.
 */
public class AFQueuedImpressionPacket$QueuedImpressionJson$Impression$RewardData {
	final AFQueuedImpressionPacket$QueuedImpressionJson$Impression impression;
	int reward_logic_type;
	int reward_type;
	long expire_seconds;
	String token;
	String reward_identifier;
	List<AFImpressionPacket$RewardItemJson> in_app_items;
	public AFQueuedImpressionPacket$QueuedImpressionJson$Impression$RewardData(AFQueuedImpressionPacket$QueuedImpressionJson$Impression impression) {
		this.impression = impression;
	}
}
