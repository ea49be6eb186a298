/*
 * Starts a session call asynchronously: start queues a session packet carrying this request's
 * timeout through addPacket. The inner handler's onFinish later flags the request as errored if
 * the packet failed, then finishes it, so completion happens in the callback rather than in start.
 */
package com.veldetix.sdk.request;

import android.annotation.SuppressLint;

import com.veldetix.sdk.packet.AFHttpPacketHandler;
import com.veldetix.sdk.packet.AFHttpPacketProcessor;
import com.veldetix.sdk.packet.AFSessionPacket;

public class AFSessionRequest extends AFRequest {

	@SuppressLint("HandlerLeak")
	class AFSessionPacketHandler extends AFHttpPacketHandler<AFSessionPacket> {

		AFSessionPacketHandler() {
		}

		@Override
		public void onFinish(final AFSessionPacket packet) {
			if (packet.isError()) {
				AFSessionRequest.this.error();
			}
			AFSessionRequest.this.finish();
		}
	}

	private AFSessionPacket sessionPacket = null;

	public AFSessionRequest() {

	}

	@Override
	public AFRequestType getRequestType() {
		return AFRequestType.SESSION;
	}

	@Override
	public void start() {
		super.start();
		sessionPacket = new AFSessionPacket();
		sessionPacket.setHttpPacketHandler(new AFSessionPacketHandler());
		sessionPacket.setTimeout(getTimeout());
		AFHttpPacketProcessor.getInstance().addPacket(sessionPacket);
	}
}
