/*
 * Ends a display request when its packet completes, calling error before finish if the reply
 * failed.
 */
package com.veldetix.sdk.request;

import android.annotation.SuppressLint;

import com.veldetix.sdk.packet.AFDisplayPacket;
import com.veldetix.sdk.packet.AFHttpPacketHandler;

@SuppressLint("HandlerLeak")
class AFDisplayPacketHandler extends AFHttpPacketHandler<AFDisplayPacket> {

	final AFDisplayRequest displayRequest;
	
	AFDisplayPacketHandler(AFDisplayRequest displayRequest) {
		this.displayRequest = displayRequest;
	}
	
	@Override
	public void onFinish(AFDisplayPacket packet) {
		
		if (packet.isError()) {
			displayRequest.error();
		}
		
		// Runs on both success and failure, so the request always reaches its end state.
		displayRequest.finish();
	}

}
