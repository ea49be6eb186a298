/*
 * Ends a click request once its packet completes, marking an error first when the reply failed.
 */
package com.veldetix.sdk.request;

import android.annotation.SuppressLint;

import com.veldetix.sdk.packet.AFClickPacket;
import com.veldetix.sdk.packet.AFHttpPacketHandler;

@SuppressLint("HandlerLeak")
class AFClickPacketHandler extends AFHttpPacketHandler<AFClickPacket> {

	final AFClickRequest clickRequest;
	
	AFClickPacketHandler(AFClickRequest clickRequest) {
		this.clickRequest = clickRequest;
	}
	
	@Override
	public void onFinish(AFClickPacket packet) {

		if (packet.isError()) {
			clickRequest.error();
		}
		
		// Runs whether or not there was an error, so every completed packet finishes its request.
		clickRequest.finish();
	}

}
