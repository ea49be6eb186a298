package kr.rendavex.shopping;

public class WebNavigator {

    private static WebNavigator instance = new WebNavigator();

    public static WebNavigator getInstance() {
        return instance;
    }

    private WebNavigator() {
    }

    private WishApplication app;

    /**
     * Skips tracking for null and any URL containing about:blank; exceptions from tracking are
     * only printed.
     */
    public void loadUrl( String url) {
        try {
            boolean isValid = url != null && !url.contains("about:blank");
            if (isValid) {
                app.trackScreen(url);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fails with a NullPointerException if setApp has not been called; the same holds for the
     * other tracking calls.
     */
    public void notifyApp( String category,  String name) {
        app.trackEvent(category, name);
    }

    public void notifyAppWithExtra( String action, String category, String extra) {
        app.trackEventWithLabel(action, category, extra);
    }

    public void setApp( WishApplication app) {
        this.app = app;
    }

    public void callApp(String trans, String domain) {
        app.trackTransaction(trans, domain);
    }
}
