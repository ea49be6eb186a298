package kr.rendavex.shopping.views;

import android.webkit.JavascriptInterface;

/**
 * Bridge a page reaches as "_VideoEnabledWebView": when its video ends, fullscreen is left on the
 * main thread.
 */
public class VideoEnabledJsInterface {
    private final ViewWeb webView;

    public VideoEnabledJsInterface(ViewWeb webView) {
        this.webView = webView;
    }

    @JavascriptInterface
    public void notifyVideoEnd() {
        // JavaScript bridge calls arrive off the UI thread, so the view change is posted to the
        // main thread.
        webView.post(new Runnable() {
            @Override
            public void run() {
                // With no chrome client set, the video end does nothing.
                if (webView.chromeClient != null) {
                    webView.chromeClient.onHideCustomView();
                }
            }
        });
    }
}
