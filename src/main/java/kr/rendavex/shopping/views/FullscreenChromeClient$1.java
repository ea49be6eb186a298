package kr.rendavex.shopping.views;

import android.content.DialogInterface;
import android.webkit.JsResult;

class FullscreenChromeClient$1 implements DialogInterface.OnClickListener {

	final JsResult result;
	final FullscreenChromeClient client;

	FullscreenChromeClient$1(FullscreenChromeClient client, JsResult result) {
		super();
		this.client = client;
		this.result = result;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (result != null)
			result.confirm();
		dialog.dismiss();
	}
}
