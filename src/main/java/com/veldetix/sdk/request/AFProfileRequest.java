package com.veldetix.sdk.request;

import com.veldetix.sdk.packet.AFHttpPacketProcessor;
import com.veldetix.sdk.packet.AFProfilePacket;

/**
 * Sends the profile packet; the request carries no data of its own.
 */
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
		this.profilePacket.setHttpPacketHandler(new AFProfileRequest$AFProfilePacketHandler(this));
		this.profilePacket.setTimeout(getTimeout());
		AFHttpPacketProcessor.getInstance().addPacket(profilePacket);
	}
}
