package com.veldetix.sdk.request;

import android.annotation.SuppressLint;
import android.app.Activity;

import com.veldetix.sdk.packet.AFHttpPacketHandler;
import com.veldetix.sdk.packet.AFMessageBoxPacket;
import com.veldetix.sdk.view.AFActivityManager;

@SuppressLint("HandlerLeak")
class AFMessageBoxRequest$AFMessageBoxPacketHandler extends AFHttpPacketHandler<AFMessageBoxPacket> {
	final AFMessageBoxRequest request;
	AFMessageBoxRequest$AFMessageBoxPacketHandler(AFMessageBoxRequest request) {
		this.request = request;
    }
	
	@Override
	public void onFinish(AFMessageBoxPacket packet) {
		if( packet.isError() ) {
			request.error();
			postResponse( null );
		}
		else {
			final String jsonStr = packet.getResponseString();
			postResponse( jsonStr );
		}
		
		request.finish();
	}
	
	/**
	 * The listener always gets exactly one call, with null on error; on the UI thread when an
	 * activity exists, else on the current thread.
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
