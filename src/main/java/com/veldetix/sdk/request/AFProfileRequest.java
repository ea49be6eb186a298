/*
 * Sends a profile packet and ends the request when it completes. start() builds the packet,
 * attaches the handler and queues it on the shared processor.
 */
package com.veldetix.sdk.request;

import android.annotation.SuppressLint;

import com.veldetix.sdk.packet.AFHttpPacketHandler;
import com.veldetix.sdk.packet.AFHttpPacketProcessor;
import com.veldetix.sdk.packet.AFProfilePacket;

public class AFProfileRequest extends AFRequest {
	private AFProfilePacket profilePacket = null;
	
	@Override
	public AFRequestType getRequestType() {
		return AFRequestType.PROFILE;
	}
	
	@Override
	public void start() {
		super.start();
		
		this.profilePacket = new AFProfilePacket();
		this.profilePacket.setHttpPacketHandler(new AFProfilePacketHandler(this));
		this.profilePacket.setTimeout(getTimeout());
		AFHttpPacketProcessor.getInstance().addPacket(profilePacket);
	}

	@SuppressLint("HandlerLeak")
	static class AFProfilePacketHandler extends AFHttpPacketHandler<AFProfilePacket> {
		final AFProfileRequest request;
		AFProfilePacketHandler(AFProfileRequest request) {
			this.request = request;
	    }
	
		@Override
		public void onFinish(AFProfilePacket packet) {
			// A failed packet marks the request as an error before the finish that runs on both
			// paths.
			if( packet.isError() ) {
				request.error();
			}
			request.finish();
		}
	}
}
