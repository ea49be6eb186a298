/*
 * Starts a sign-in call asynchronously: start queues a sign-in packet with this request's timeout
 * through addPacket. When the packet finishes, the inner handler flags the request as errored on
 * packet failure and then always calls finish. Completion therefore happens in the packet
 * callback, not when start returns.
 */
package com.veldetix.sdk.request;

import android.annotation.SuppressLint;

import com.veldetix.sdk.packet.AFHttpPacketHandler;
import com.veldetix.sdk.packet.AFHttpPacketProcessor;
import com.veldetix.sdk.packet.AFUserSignInPacket;

public class AFUserSignInRequest extends AFRequest {

	@SuppressLint("HandlerLeak")
	class AFUserSignInPacketHandler extends AFHttpPacketHandler<AFUserSignInPacket> {

		AFUserSignInPacketHandler() {
		}

		@Override
		public void onFinish(final AFUserSignInPacket packet) {
			if (packet.isError()) {
				AFUserSignInRequest.this.error();
			}
			AFUserSignInRequest.this.finish();
			return;
		}
	}

	private AFUserSignInPacket userSignInPacket = null;

	public AFUserSignInRequest() {

	}

	@Override
	public AFRequestType getRequestType() {
		return AFRequestType.USER_SIGN_IN;
	}

	@Override
	public void start() {
		super.start();
		userSignInPacket = new AFUserSignInPacket();
		userSignInPacket.setHttpPacketHandler(new AFUserSignInPacketHandler());
		userSignInPacket.setTimeout(getTimeout());
		AFHttpPacketProcessor.getInstance().addPacket(userSignInPacket);
	}
}
