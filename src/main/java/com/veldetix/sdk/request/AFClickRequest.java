/*
 * Sends a click report for one ad. start pulls the access token and impression id from the ad's
 * impression data, attaches the completion handler and timeout, and enqueues the packet.
 */
package com.veldetix.sdk.request;

import com.veldetix.ads.AdInfo;
import com.veldetix.sdk.packet.AFClickPacket;
import com.veldetix.sdk.packet.AFHttpPacketProcessor;

public class AFClickRequest extends AFRequest {

	private AFClickPacket clickPacket = null;
	
	private AdInfo adInfo = null;
	
	public AFClickRequest(AdInfo adInfo) {
		this.adInfo = adInfo;
	}
	
	@Override
	public AFRequestType getRequestType() {
		return AFRequestType.CLICK;
	}

	@Override
	public void start() {
		super.start();
		
		String accessToken = adInfo.impression.accessToken;
		String adImpressionId = adInfo.impression.adImpressionId;
		
		// Passes the ad's test token along with the impression identifiers.
		clickPacket = new AFClickPacket(accessToken, adImpressionId, adInfo.test.testToken);
		clickPacket.setHttpPacketHandler(new AFClickPacketHandler(this));
		clickPacket.setTimeout(getTimeout());
		AFHttpPacketProcessor.getInstance().addPacket(clickPacket);
	}

}
