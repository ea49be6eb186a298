/*
 * Shows the notices screen. It saves the last-visit date, asks the VeldeTix SDK for its commerce
 * message box, and posts that JSON together with the push id to a notice web page. A null response
 * is retried once, and after that the plain notice list page is loaded instead.
 */
package kr.rendavex.shopping;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.veldetix.sdk.VeldeTix;
import com.veldetix.sdk.AFJSONResponseListener;
import com.veldetix.sdk.etc.AFMessageBoxType;

import org.apache.http.util.EncodingUtils;

public class NoticeActivity extends WebViewActionActivity {

	int retryCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		headerController.setTitle("소식");	
		
		ViewUtil.saveLastDate(this);

		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				loadMessageBox();
			}
		});
	}

	final void loadMessageBox() {

		VeldeTix.getInstance(this).setMessageBoxType(AFMessageBoxType.COMMERCE);
		
		VeldeTix.getInstance(this).loadMesageBox(new AFJSONResponseListener() {
			
			@Override
			public void onJSONResponse(String response) {
				// Responses that arrive while there is no webView are ignored.
				if (webView != null) {
					if (response != null) {
						
						String jsonString = "njson=" + Uri.encode(response) + "&pid="+ MainActivity.registrationId;
						
						byte[] postData = EncodingUtils.getBytes(jsonString, "BASE64");
						
						webView.postUrl("http://m.shop.example/apps/appCom/wish/web2014/common/popNotiListNg.asp", postData);
						
						Log.i("nudge", "nudge message box");
						Log.i("nudge", response);
					} else {
						// retry once before falling back to the plain notice list
						if (1 > retryCount) {
							// On the first null response retryCount is 0, so a second request
							// starts and the increment below raises the count to 1; a second null
							// response then loads the fallback URL.
							loadMessageBox();
						} else {
							String url = "http://m.shop.example/apps/appCom/wish/web2014/common/popNotiListN.asp?pid=" + MainActivity.registrationId;
							loadUrl(url);
						}
						
						retryCount++;
					}
				}
			}
		});
	}
}
