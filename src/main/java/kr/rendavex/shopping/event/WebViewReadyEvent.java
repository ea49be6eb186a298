package kr.rendavex.shopping.event;

import kr.rendavex.shopping.views.ViewWeb;

/**
 * Sent by a web view once it is set up, carrying it to whoever receives the event.
 */
public class WebViewReadyEvent {
    public ViewWeb webView;

    /**
     * The view is held by reference, so receivers act on the live view.
     */
    public WebViewReadyEvent(ViewWeb webView) {
        this.webView = webView;
    }
}
