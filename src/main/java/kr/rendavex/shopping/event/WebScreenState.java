package kr.rendavex.shopping.event;

import kr.rendavex.shopping.ViewUtil;
import kr.rendavex.shopping.views.ViewWeb;

/**
 * State of one web screen; the URL, screen flags and the attached web view live here.
 */
public class WebScreenState extends ScreenParams {
    public String baseUrl;
    public String query;
    public final String title;
    public boolean useCache;
    public boolean useShare = false;
    public boolean useCart = false;
    public boolean hwRender = true;
    public ViewWeb webView;
    public String activityType;
    public String pageType;

    public WebScreenState(String baseUrl, String query, String title, boolean useCache) {
        this.baseUrl = baseUrl;
        this.query = query;
        this.title = title;
        this.useCache = useCache;

        // Item detail pages start without hardware rendering; other pages with it.
        if (ViewUtil.isItemDetailUrl(this.baseUrl)) {
            setHwRender(false);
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

    public void setHwRender(boolean hwRender) {
        this.hwRender = hwRender;
    }
}
