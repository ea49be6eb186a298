/*
 * Builds the device-info reply for a page request and returns it to the page through the owning
 * client's ViewWeb callback. The uuid, psid and version are captured when the request is handled,
 * while the test device id is read from the SDK only when run executes.
 */
package kr.rendavex.shopping.views;

import com.veldetix.sdk.VeldeTix;

import kr.rendavex.shopping.MainActivity;

class DeviceInfoCallbackRunnable implements Runnable {
	final ViewWebClient outer;
	final String funcName; 
	final String uuid;
	final String psid;
	final String version;

	DeviceInfoCallbackRunnable(ViewWebClient outer, String funcName, String uuid, String psid, String version) {
		this.outer = outer;
		this.funcName = funcName;
		this.uuid = uuid;
		this.psid = psid;
		this.version = version;
	}

	@Override
	public void run() {
		String callbackArg = "";
		String adtoken = VeldeTix.getInstance(MainActivity.instance).getTestDeviceId();
		// The values are concatenated into the JSON text as given, each inside quotes, so a null
		// value appears as the text null.
		callbackArg = "{\"uuid\":\"" + uuid + "\", \"psid\":\"" + psid + "\", \"version\":\"" + version + "\", \"nudgeuid\":\"" + adtoken + "\"}";
		outer.viewWeb.sendCallback(funcName, callbackArg);
	}
}
