package com.veldetix.sdk.request;

import android.annotation.SuppressLint;

import com.veldetix.sdk.packet.AFHttpPacketHandler;
import com.veldetix.sdk.packet.AFProfilePacket;

@SuppressLint("HandlerLeak")
class AFProfileRequest$AFProfilePacketHandler extends AFHttpPacketHandler<AFProfilePacket> {
	final AFProfileRequest request;
	AFProfileRequest$AFProfilePacketHandler(AFProfileRequest request) {
		this.request = request;
    }
	
	/**
	 * Finishes the request in every case; an error is marked first so callers can tell the
	 * outcome.
	 */
	@Override
	public void onFinish(AFProfilePacket packet) {
		if( packet.isError() ) {
			request.error();
		}
		request.finish();
	}
}
