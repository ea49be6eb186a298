package kr.rendavex.shopping.views;

import android.content.DialogInterface;
import android.webkit.JsResult;

class FullscreenChromeClient$3 implements DialogInterface.OnClickListener {
	
	final JsResult result;
	final FullscreenChromeClient client;

	FullscreenChromeClient$3(FullscreenChromeClient client, JsResult result) {
		super();
		this.client = client;
		this.result = result;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		result.confirm();
		dialog.dismiss();
	}
}
