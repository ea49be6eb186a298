package kr.rendavex.shopping.views;

import android.content.DialogInterface;
import android.webkit.JsResult;

class FullscreenChromeClient$2 implements DialogInterface.OnClickListener {

	final JsResult result;
	final FullscreenChromeClient client;

	FullscreenChromeClient$2(FullscreenChromeClient client, JsResult result) {
		super();
		this.client = client;
		this.result = result;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		result.cancel();
		dialog.dismiss();
	}
}
