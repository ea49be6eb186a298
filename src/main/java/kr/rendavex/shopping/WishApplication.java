package kr.rendavex.shopping;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.flurry.android.FlurryAgent;

public class WishApplication extends Application {
    private com.google.android.gms.analytics.r tracker;

    @Override
    public void onCreate() {
        super.onCreate();

        b.a.a.a.e.a(this, new com.a.a.a_2());

        WebNavigator.getInstance().setApp(this);

        FlurryAgent.setLogEnabled(false);

        FlurryAgent.init(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        Log.i("WishApplication", "onLowMemory");
    }

    // google analytics 고유 tracker 생성
    synchronized public com.google.android.gms.analytics.r getTracker() {
        if (tracker == null) {
            tracker = com.google.android.gms.analytics.f.a((Context) this).a(R.xml.global_tracker);
        }
        // Built lazily on first call and then reused; the method is synchronized so two threads
        // cannot each create a tracker.
        return tracker;
    }

    @SuppressWarnings("unused")
    public void trackScreen(final String title) {
        try {
            com.google.android.gms.analytics.r tracker = getTracker();
                                               // Sets the screen name on the shared tracker before
                                               // the hit is sent, so later hits from this tracker
                                               // carry the same screen name.
                                               tracker.a(title);
            com.google.android.gms.analytics.j j = new com.google.android.gms.analytics.j();
            tracker.a(j.a());
            Log.d("Tracker", "Send Screen : " + title);
        } catch (Exception e) {
            return;
        }
    }

    @SuppressWarnings("unused")
    public void trackEvent(final String action, final String label) {
        try {
            com.google.android.gms.analytics.r tracker = getTracker();
            com.google.android.gms.analytics.k k = new com.google.android.gms.analytics.k(action, label);
            tracker.a(k.a());
        } catch (Exception e) {
            return;
        }
    }

    @SuppressWarnings("unused")
    public void trackEventWithLabel(final String action, final String label, final String extra) {
        try {
            com.google.android.gms.analytics.r tracker = getTracker();
            com.google.android.gms.analytics.k k = new com.google.android.gms.analytics.k(action, label);
                k.c(extra);
            tracker.a(k.a());
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Unlike the other track methods this one is not wrapped in try/catch, so a failure from the
     * tracker reaches the caller.
     */
    @SuppressWarnings("unused")
    public void trackTransaction(final String transId, final String revenue) {
        com.google.android.gms.analytics.r tracker = getTracker();

        // An unparsable or null revenue is recorded as 0.0 rather than skipping the transaction,
        // e.g. "12,000" fails to parse and becomes 0.0.
        double doubleRevenue = 0.0;
        try {
            doubleRevenue = Double.parseDouble(revenue);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Revenue is sent in KRW, with the two other amounts fixed at 0.0.
        tracker.a(new com.google.android.gms.analytics.o()
                .a(transId)
                .b("app_A")
                .a(doubleRevenue).b(0.0).c(0.0).c("KRW")
                .a()
        );
    }
}
