/*
 * Callback interface that receives a WebView once it has been attached.
 */
package kr.rendavex.shopping;

import android.webkit.WebView;

/**
 * 파일이름: WebViewCallback
 */
public interface WebViewCallback {

    public abstract void onWebViewAttached(WebView webView);
}
