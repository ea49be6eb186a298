package kr.rendavex.shopping.event;

import kr.rendavex.shopping.ViewUtil;
import kr.rendavex.shopping.views.ViewWeb;

/**
 * State of one web screen; the URL, load flags and the attached web view live here.
 */
public class WebScreenState extends ScreenParams {
    public String baseUrl;
    public String query;
    public final String tag;
    public boolean useCache;
    public boolean loaded = false;
    public boolean failed = false;
    public boolean visible = true;
    public ViewWeb webView;
    public String pageTitle;
    public String referer;

    public WebScreenState(String baseUrl, String query, String tag, boolean useCache) {
        this.baseUrl = baseUrl;
        this.query = query;
        this.tag = tag;
        this.useCache = useCache;

        // Item detail pages start hidden; other pages start visible.
        if (ViewUtil.isItemDetailUrl(this.baseUrl)) {
            setVisible(false);
        }
    }

    public void setWebView(ViewWeb webView) {
        this.webView = webView;
    }

    public String getUrl() {
        String theUrl = this.baseUrl;
        // A null or empty query gives the bare base URL, with no trailing "?".
        if (this.query != null && this.query.length() > 0) {
            theUrl = theUrl + "?" + this.query;
        }
        return theUrl;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
