/*
 * Shows one campaign message box through the VeldeTix SDK for the popupBrowser request, making the
 * same SDK call as CampaignMessageBoxRunnable.
 */
package kr.rendavex.shopping.views;

import com.veldetix.sdk.VeldeTix;

import kr.rendavex.shopping.MainActivity;

class PopupCampaignRunnable implements Runnable {
	final ViewWebClient outer;
	final String message;

	PopupCampaignRunnable(ViewWebClient outer, String message) {
		this.outer = outer;
		this.message = message;
	}

	@Override
	public void run() {
		VeldeTix.getInstance(MainActivity.instance).showMesageBoxCampaign(message);
	}
}
