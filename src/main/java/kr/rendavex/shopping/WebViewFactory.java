/*
 * Eager singleton that creates a new ViewWeb for the given context on each call. It keeps no
 * reference to the views it creates.
 */
package kr.rendavex.shopping;

import android.content.Context;

import kr.rendavex.shopping.views.ViewWeb;

public class WebViewFactory {

    private static WebViewFactory instance = new WebViewFactory();

    public static WebViewFactory getInstance() {
        return instance;
    }

    private WebViewFactory() {
    }


    public ViewWeb createWebView( Context context) {
        return new ViewWeb(context);
    }
}
