/*
 * Reports a display for one message-box id. start() builds a display packet carrying that id as
 * the campaign id and the profile's current user id, then queues it on the shared processor; the
 * handler ends the request, flagging an error first if the packet failed.
 */
package com.veldetix.sdk.request;

import android.annotation.SuppressLint;

import com.veldetix.ads.AFUserProfile;
import com.veldetix.sdk.packet.AFDisplayPacket;
import com.veldetix.sdk.packet.AFHttpPacketHandler;
import com.veldetix.sdk.packet.AFHttpPacketProcessor;

public class AFMessageBoxDisplayRequest extends AFRequest {
	AFDisplayPacket displayPacket = null;
	String impressionId;
	
	public AFMessageBoxDisplayRequest(int impressionId) {
		// The id is stored as its decimal text, so 42 becomes "42" and is sent as the campaign id.
		this.impressionId = Integer.toString(impressionId);
	}
				
	@Override
	public AFRequestType getRequestType() {
		return AFRequestType.DISPLAY;
	}
	
	@Override
	public void start() {
		super.start();
		
		String campaignId = this.impressionId;
		String userId = AFUserProfile.getInstance().getUserId();
		displayPacket = new AFDisplayPacket("", campaignId, 0, 0, null, userId);
		displayPacket.setHttpPacketHandler(new AFMessageBoxDisplayPacketHandler(this));
		displayPacket.setTimeout(getTimeout());
		AFHttpPacketProcessor.getInstance().addPacket(displayPacket);
	}

	@SuppressLint("HandlerLeak")
	static class AFMessageBoxDisplayPacketHandler extends AFHttpPacketHandler<AFDisplayPacket> {
		final AFMessageBoxDisplayRequest request;
		AFMessageBoxDisplayPacketHandler(AFMessageBoxDisplayRequest request) {
			this.request = request;
	    }
	
		@Override
		public void onFinish(AFDisplayPacket packet) {
			// finish runs on both paths, so every completed packet ends the request.
			if( packet.isError() ) {
				request.error();
			}
			request.finish();
		}
	}
}
