package kr.rendavex.shopping.event;

import kr.rendavex.shopping.views.ViewWeb;

/**
 * Carries a web view reference to whoever receives the event.
 */
public class WebViewHolder {
    public ViewWeb webView;

    public WebViewHolder(ViewWeb webView) {
        this.webView = webView;
    }
}
