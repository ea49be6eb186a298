package com.veldetix.sdk.request;

import com.veldetix.ads.AdInfo;
import com.veldetix.sdk.AFJSONResponseListener;
import com.veldetix.sdk.etc.AFMessageBoxType;
import com.veldetix.sdk.packet.AFHttpPacketProcessor;
import com.veldetix.sdk.packet.AFMessageBoxPacket;

import java.util.ArrayList;

/**
 * Fetches the message box for one user and hands the raw JSON response to a listener.
 */
public class AFMessageBoxRequest extends AFRequest {
	private AFMessageBoxPacket messageBoxPacket = null;
	AFJSONResponseListener jsonResponseListener;
	private String userId;
	private AFMessageBoxType messageBoxType;
	
	public AFMessageBoxRequest(String userId, AFMessageBoxType messageBoxType, AFJSONResponseListener jsonResponseListener) {
		this.userId = userId;
		this.messageBoxType = messageBoxType;
		this.jsonResponseListener = jsonResponseListener;
	}
	
	/**
	 * Returns null before start, unlike the impression request, which returns an empty list.
	 */
	public ArrayList<AdInfo> getImpressions() {
		return messageBoxPacket != null ? messageBoxPacket.getImpressions() : null;
	}
	
	@Override
	public AFRequestType getRequestType() {
		return AFRequestType.MESSAGE_BOX;
	}
	
	@Override
	public void start() {
		super.start();
		
		this.messageBoxPacket = new AFMessageBoxPacket(userId, messageBoxType);
		this.messageBoxPacket.setHttpPacketHandler(new AFMessageBoxRequest$AFMessageBoxPacketHandler(this));
		this.messageBoxPacket.setTimeout(getTimeout());
		AFHttpPacketProcessor.getInstance().addPacket(messageBoxPacket);
	}
}
