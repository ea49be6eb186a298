/*
 * Request that submits an impression request's packet as an active packet, with caching switched
 * off. The impression packet is captured at construction, and start builds, configures and
 * enqueues the packet.
 */
package com.veldetix.sdk.request;

import com.veldetix.sdk.packet.AFActivePacket;
import com.veldetix.sdk.packet.AFHttpPacketProcessor;
import com.veldetix.sdk.packet.AFImpressionPacket;

public class AFActiveRequest extends AFRequest {

	private AFActivePacket activePacket = null;
	
	/**
	 * Package-visible so AFActivePacketHandler can read the impression state it re-queues or
	 * updates.
	 */
	AFImpressionRequest impressionRequest = null;

	AFImpressionPacket impressionPacket = null;

	public void setImpressionRequest(AFImpressionRequest impressionRequest) {
		this.impressionRequest = impressionRequest;
	}
	
	public AFActiveRequest(AFImpressionRequest impressionRequest) {
		this.impressionRequest = impressionRequest;
		this.impressionPacket = impressionRequest.getImpressionPacket();
	}
	
	public AFImpressionRequest getImpressionRequest() {
		return this.impressionRequest;
	}
	
	
	@Override
	public AFRequestType getRequestType() {
		return AFRequestType.ACTIVE;
	}

	@Override
	public void start() {
		super.start();

		String accessToken = impressionRequest.getAdInfo().impression.accessToken;
		
		//提出したリクエストはキャッシュONは許さない
		impressionRequest.setCache(false);
		// Caching is disabled on both the request and its packet before the active packet is
		// built, so the packet wraps the uncached state.
		impressionPacket.setCache(false);
		
		activePacket = new AFActivePacket(accessToken, impressionRequest.getImpressionPacket());
		activePacket.setHttpPacketHandler(new AFActivePacketHandler(this));
		// Uses this request's timeout, so the packet's limit follows whatever the request was
		// given.
		activePacket.setTimeout(getTimeout());
		AFHttpPacketProcessor.getInstance().addPacket(activePacket);
	}

}
