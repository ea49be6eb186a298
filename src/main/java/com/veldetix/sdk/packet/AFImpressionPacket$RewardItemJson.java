package com.veldetix.sdk.packet;

/**
 * One reward item as the server sends it in in_app_items.
 */
public class AFImpressionPacket$RewardItemJson {
	public String name;
	public int quantity;
	public String unique_value;
	public String security_token;
}
