/*
 * Wraps one ViewWeb together with the last requested URL, so the page can be reloaded later. It
 * can schedule a delayed, cancellable switch to about:blank on the main thread. reloadIfBlank
 * restores the remembered URL when the view is still blank.
 */
package kr.rendavex.shopping;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import kr.rendavex.shopping.views.ViewWeb;

public class WebViewHolder {

    ViewWeb webView;
    private String url;
    private boolean handleBack = true;
    /**
     * Bound to the main looper, so blankRunnable runs on the UI thread that the WebView is used
     * from.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private Runnable blankRunnable = new Runnable() {

        @Override
        public void run() {

            webView.loadUrl("about:blank");
            Log.i("webview", "webview load about:blank");
        }
    };

    /**
     * url is always null here, so nothing loads on construction; handleBack takes the default of
     * true because setHandleBack cannot run before this.
     */
    public WebViewHolder(Context context) {
        webView = new ViewWeb(context);
        if (this.url != null) {
            webView.loadUrl(this.url);
        }
        webView.handleBack = handleBack;
    }

    public void loadUrl( String url) {
        this.url = url;
        if (webView != null) {
            webView.loadUrl(this.url);
        }
    }

    public void reload() {
        // Reloads by loading the remembered url again. Before any loadUrl call that url is null.
        loadUrl(this.url);
    }

    public boolean canGoBack() {
        return webView.canGoBack();
    }

    public void goBack() {
        webView.goBack();
    }

    public void setHandleBack(boolean value) {
        this.handleBack = value;
    }

    public void release() {
        webView.reloadIfExpired();
    }

    public ViewWeb getWebView() {
        return webView;
    }

    public void postBlankDelayed(int interval) {

        // Removing the runnable first keeps at most one blank load pending. Each call restarts the
        // delay, which is given in milliseconds.
        handler.removeCallbacks(blankRunnable);
        handler.postDelayed(blankRunnable, interval);
    }

    public void cancelBlank() {
        handler.removeCallbacks(blankRunnable);
    }

    public void reloadIfBlank() {

        Log.d("webview", "webview : " + webView);
        Log.d("webview", "webview : " + webView.getUrl());
        // Only a page that is exactly about:blank, ignoring case, triggers loading the remembered
        // url.
        if (webView != null && webView.getUrl() != null) {
            if (webView.getUrl().equalsIgnoreCase("about:blank")) {
                webView.loadUrl(url);

                Log.i("webview", "reload if about:blank");
            }
        }
    }
}
