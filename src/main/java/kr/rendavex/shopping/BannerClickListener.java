/*
 * Turns a banner tap into a WebScreenState for the banner's link URL, carrying the banner's JSON
 * as its parameters, and posts it on the shared bus for whichever registered subscriber opens web
 * screens. A pageType value that cannot be read as a string is printed and ignored.
 */
package kr.rendavex.shopping;

import android.view.View;

import kr.rendavex.shopping.event.WebScreenState;

import org.json.JSONException;
import org.json.JSONObject;

class BannerClickListener implements View.OnClickListener {
	final BannerPagerAdapter adapter;
	final String linkUrl;
	final JSONObject jsonObject;

	BannerClickListener(BannerPagerAdapter adapter, String linkUrl, JSONObject jsonObject) {
		this.adapter = adapter;
		this.linkUrl = linkUrl;
		this.jsonObject = jsonObject;
	}

	@Override
	public void onClick(View v) {
		WebScreenState state = new WebScreenState(linkUrl, "", "", true);
		state.setParams(jsonObject);
		// The banner's optional pageType becomes the pageType of the opened screen.
		if (jsonObject.has("pageType")) {
			try {
				state.pageType = jsonObject.getString("pageType");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		EventBus.getBus().post(state);
	}
}
