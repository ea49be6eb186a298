/*
 * Sets up the app's analytics libraries when the process starts and offers helpers that send
 * Google Analytics screen views, events and transactions through one lazily created tracker.
 */
package kr.rendavex.shopping;

import android.app.Application;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class WishApplication extends Application {
    private Tracker tracker;

    @Override
    public void onCreate() {
        super.onCreate();

        b.a.a.a.e.a(this, new com.a.a.a_2());

        AnalyticsTracker.getInstance().setApp(this);

        // Flurry's own log output is turned off before the agent is initialized with this
        // application.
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
    synchronized public Tracker getTracker() {
        // synchronized, so concurrent first calls still create a single tracker that every helper
        // below shares.
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.global_tracker);
        }
        return tracker;
    }

    @SuppressWarnings("unused")
    public void trackScreen(final String title) {
        // Any failure, including creating the tracker, is swallowed, so a screen view is simply
        // not sent.
        try {
            Tracker tracker = getTracker();
            tracker.setScreenName(title);
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
            Log.d("Tracker", "Send Screen : " + title);
        } catch (Exception e) {
            return;
        }
    }

    @SuppressWarnings("unused")
    public void trackEvent(final String action, final String label) {
        try {
            Tracker tracker = getTracker();
            // The builder's two-argument constructor takes category then action, so action becomes
            // the category and label the action.
            tracker.send(new HitBuilders.EventBuilder(action, label).build());
        } catch (Exception e) {
            return;
        }
    }

    @SuppressWarnings("unused")
    public void trackEventWithLabel(final String action, final String label, final String extra) {
        try {
            Tracker tracker = getTracker();
            HitBuilders.EventBuilder event = new HitBuilders.EventBuilder(action, label);
            // extra overrides the label slot, so the hit carries action, label and extra as
            // category, action and label.
            event.setLabel(extra);
            tracker.send(event.build());
        } catch (Exception e) {
            return;
        }
    }

    @SuppressWarnings("unused")
    public void trackTransaction(final String transId, final String revenue) {
        Tracker tracker = getTracker();

        double doubleRevenue = 0.0;
        try {
            // A revenue that fails to parse, including null, leaves 0.0: "12000" sends 12000.0,
            // "abc" sends 0.0.
            doubleRevenue = Double.parseDouble(revenue);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Tax and shipping are always 0.0, the currency is KRW and the affiliation is fixed.
        tracker.send(new HitBuilders.TransactionBuilder()
                .setTransactionId(transId)
                .setAffiliation("app_A")
                .setRevenue(doubleRevenue).setTax(0.0).setShipping(0.0).setCurrencyCode("KRW")
                .build()
        );
    }
}
