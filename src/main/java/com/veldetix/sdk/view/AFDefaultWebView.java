/*
 * Hosts the WebView carried by an impression request inside a linear layout. doShowAd detaches any
 * earlier WebView, attaches the request's WebView to fill the layout, raises it to the front and
 * makes the layout visible. doCloseAd only detaches it. Loading a URL that contains both
 * "veldetix" and "action/back" closes the wrapper given to setDefaultViewWrapper, so that wrapper
 * must be set before such a URL can load.
 */
package com.veldetix.sdk.view;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.veldetix.sdk.request.AFImpressionRequest;

/**
 * View which displays the WebView of an impression request.
 */
class AFDefaultWebView extends LinearLayout {
    private WebView webView = null;
    AFDefaultViewWrapper parentView = null;

    public AFDefaultWebView(Context context) {
        super(context);
    }

    void doShowAd(AFImpressionRequest impressionRequest) {
        // Detaching first keeps a single WebView child when a new impression replaces an old one.
        removeWebView();

        webView = impressionRequest.getWebViewTransport().getWebView();

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean shouldOverride = false;
                // Both substrings must be present. Returning true stops the WebView from loading
                // that URL, and every other URL loads normally.
                if (url.contains("veldetix") && url.contains("action/back")) {
                    parentView.close();
                    shouldOverride = true;
                }
                return shouldOverride;
            }
        });

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        );
        addView(webView, layoutParams);

        super.bringToFront();
        this.bringToFront();
        webView.bringToFront();

        setVisibility(View.VISIBLE);
    }

    public void setDefaultViewWrapper(AFDefaultViewWrapper parentView) {
        this.parentView = parentView;
    }

    void doCloseAd() {
        removeWebView();
    }


    /**
     * The webView field keeps pointing at the detached view, so a later call just removes a view
     * that is no longer a child.
     */
    private void removeWebView() {
        if (webView != null) {
            removeView(webView);
        }
    }
}
