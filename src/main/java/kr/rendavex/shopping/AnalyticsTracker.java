/*
 * Singleton that forwards screen, event and transaction tracking to the WishApplication given
 * through setApp. setApp has to run first, because every method calls app directly. Only
 * trackScreen filters its input and catches exceptions; the other calls fail at once if app is
 * still null.
 */
package kr.rendavex.shopping;

public class AnalyticsTracker {

    private static AnalyticsTracker instance = new AnalyticsTracker();

    public static AnalyticsTracker getInstance() {
        return instance;
    }

    private AnalyticsTracker() {
    }

    private WishApplication app;

    public void trackScreen( String url) {
        try {
            // Null URLs and any URL containing about:blank are never reported as screens.
            boolean isValid = url != null && !url.contains("about:blank");
            if (isValid) {
                app.trackScreen(url);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void trackEvent( String action,  String label) {
        app.trackEvent(action, label);
    }

    public void trackEventWithLabel( String action, String label, String extra) {
        app.trackEventWithLabel(action, label, extra);
    }

    public void setApp( WishApplication app) {
        this.app = app;
    }

    public void trackTransaction(String transId, String revenue) {
        app.trackTransaction(transId, revenue);
    }
}
