package com.veldetix.sdk.request;

import android.annotation.SuppressLint;

import com.veldetix.sdk.packet.AFDisplayPacket;
import com.veldetix.sdk.packet.AFHttpPacketHandler;

@SuppressLint("HandlerLeak")
class AFMessageBoxDisplayRequest$AFMessageBoxDisplayPacketHandler extends AFHttpPacketHandler<AFDisplayPacket> {
	final AFMessageBoxDisplayRequest request;
	AFMessageBoxDisplayRequest$AFMessageBoxDisplayPacketHandler(AFMessageBoxDisplayRequest request) {
		this.request = request;
    }
	
	/**
	 * Finishes the request whether or not the packet failed; failure only marks it as an error
	 * first.
	 */
	@Override
	public void onFinish(AFDisplayPacket packet) {
		if( packet.isError() ) {
			request.error();
		}
		request.finish();
	}
}
