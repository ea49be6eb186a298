/*
 * Reports that an ad from an impression request was displayed. start reads the token, impression
 * id, test token and user id from the impression's ad info, along with two timestamps. It then
 * builds the display packet, attaches the handler and timeout, and enqueues it.
 */
package com.veldetix.sdk.request;

import com.veldetix.sdk.packet.AFDisplayPacket;
import com.veldetix.sdk.packet.AFHttpPacketProcessor;

public class AFDisplayRequest extends AFRequest {

	private AFDisplayPacket displayPacket = null;
	
	private AFImpressionRequest impressionRequest = null;
	
	public AFDisplayRequest(AFImpressionRequest impressionRequest) {
		this.impressionRequest = impressionRequest;
	}
	
	@Override
	public AFRequestType getRequestType() {
		return AFRequestType.DISPLAY;
	}

	@Override
	public void start() {
		super.start();

		String accessToken = impressionRequest.getAdInfo().impression.accessToken;
		String adImpressionId = impressionRequest.getAdInfo().impression.adImpressionId;
		// The impression request time is the start and the image download time is the end, so both
		// must be set on the impression request before start is called.
		long startTime = impressionRequest.getImpressionRequestTime();
		long endTime = impressionRequest.getImageDownloadTime();
		String testToken = impressionRequest.getAdInfo().test.testToken;
		String userId = impressionRequest.getAdInfo().getUserId();
				
		displayPacket = new AFDisplayPacket(accessToken, adImpressionId, startTime, endTime, testToken, userId);
		displayPacket.setHttpPacketHandler(new AFDisplayPacketHandler(this));
		displayPacket.setTimeout(getTimeout());
		AFHttpPacketProcessor.getInstance().addPacket(displayPacket);
	}

}
