/*
 * Fetches message-box data for a user and box type and passes the raw JSON response to a listener.
 * start() builds and queues the packet; the handler hands the response string, or null on error,
 * to postResponse and then finishes the request.
 */
package com.veldetix.sdk.request;

import android.annotation.SuppressLint;
import android.app.Activity;

import com.veldetix.ads.AdInfo;
import com.veldetix.sdk.AFJSONResponseListener;
import com.veldetix.sdk.etc.AFMessageBoxType;
import com.veldetix.sdk.packet.AFHttpPacketHandler;
import com.veldetix.sdk.packet.AFHttpPacketProcessor;
import com.veldetix.sdk.packet.AFMessageBoxPacket;
import com.veldetix.sdk.view.AFActivityManager;

import java.util.ArrayList;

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
	 * Returns null, not an empty list, before start has created the packet.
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
		this.messageBoxPacket.setHttpPacketHandler(new AFMessageBoxPacketHandler(this));
		this.messageBoxPacket.setTimeout(getTimeout());
		AFHttpPacketProcessor.getInstance().addPacket(messageBoxPacket);
	}

	@SuppressLint("HandlerLeak")
	static class AFMessageBoxPacketHandler extends AFHttpPacketHandler<AFMessageBoxPacket> {
		final AFMessageBoxRequest request;
		AFMessageBoxPacketHandler(AFMessageBoxRequest request) {
			this.request = request;
	    }
	
		@Override
		public void onFinish(AFMessageBoxPacket packet) {
			if( packet.isError() ) {
				request.error();
				// The listener is still called on failure, with null, so callers learn the request
				// ended.
				postResponse( null );
			}
			else {
				final String jsonStr = packet.getResponseString();
				postResponse( jsonStr );
			}
		
			// On the UI-thread path the listener may run after this finish call.
			request.finish();
		}
	
		/**
		 * Delivers on the UI thread when an activity is available, otherwise directly on the
		 * current thread; a null listener means nothing is delivered.
		 */
		private void postResponse( final String jsonStr ) {
			Activity activity = AFActivityManager.getInstance().getActivity();
			if ( activity != null ) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if ( request.jsonResponseListener != null ) {
							request.jsonResponseListener.onJSONResponse(jsonStr);
						}
					}
				});
			}
			else {
				if ( request.jsonResponseListener != null ) {
					request.jsonResponseListener.onJSONResponse(jsonStr);
				}
			}
		}
	}
}
