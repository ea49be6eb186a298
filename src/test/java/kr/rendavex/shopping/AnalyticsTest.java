/*
 * Tests that screen views, page bridge calls and an install referrer reach Google Analytics. hit()
 * makes the library dispatch its stored hits on every poll, then scans the hits the collection
 * server recorded. Only hits whose "ht" time is at or after the start stamped in setUp count, so
 * hits from earlier tests cannot satisfy a check. Pages are driven by passing bridge JSON to
 * page(). The referrer test checks both the started campaign service and the SDK receiver's stored
 * value.
 */
package kr.rendavex.shopping;

import static kr.rendavex.shopping.TestSupport.waitFor;
import static kr.rendavex.shopping.WebScreenTest.page;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;

import com.google.android.gms.analytics.CampaignTrackingService;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.veldetix.sdk.referer.AFRefererReciever;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kr.rendavex.shopping.views.ViewWeb;
import server.analytics.AnalyticsServer;

/**
 * Screens, events and transactions reach Google Analytics, which dispatches them to the collection stand-in;
 * an install referrer reaches its campaign tracking and the SDK.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    /**
     * Wall-clock milliseconds taken in setUp; a hit whose ht is earlier belongs to an earlier test
     * and is skipped.
     */
    private long start;

    @Before
    public void setUp() throws Exception {
        TestSupport.servers();
        TestSupport.resetApp();
        // Stamped after resetApp, so hits from this test's own start-up of the home screen are
        // still counted.
        start = System.currentTimeMillis();
    }

    static List<Map<String, String>> hits() {
        return AnalyticsServer.hits();
    }

    /**
     * Whether a hit made since the test began has every key=value of the given pairs; waits for the stored hits to
     * be dispatched.
     */
    boolean hit(String... pairs) {
        return waitFor(() -> {
            // Dispatching on every poll sends stored hits now, so the check does not depend on
            // when the library would send them itself.
            GoogleAnalytics.getInstance(RuntimeEnvironment.getApplication()).dispatchLocalHits();
            return sent(pairs);
        }, 10000);
    }

    private boolean sent(String... pairs) {
        for (Map<String, String> hit : hits()) {
            // ht is read as milliseconds, and a hit without ht would make parseLong throw
            // NumberFormatException.
            boolean all = Long.parseLong(hit.get("ht")) >= start;
            // pairs alternate key, value; an odd count would index past the end when reading the
            // last value.
            for (int i = 0; i < pairs.length; i += 2) {
                // Once any pair fails, &= keeps all false. A missing key gives null, which never
                // equals the expected value.
                all &= pairs[i + 1].equals(hit.get(pairs[i]));
            }
            if (all) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void pageScreensEventsAndTransactionsReachTheTracker() {
        MainActivity main = Screens.home().get();
        ViewWeb home = Screens.homePage(main, 0);
        // The home page's screen view carries the page URL as its screen name cd.
        assertTrue(hit("t", "screenview", "cd", "http://m.shop.example/apps/appCom/wish/web2014/index.asp"));

        page(home, "{'funcname':'setTrackLog','tracktype':'event','trackval1':'MainBanner','trackval2':'spring_sale'}");
        assertTrue(hits().toString(), hit("t", "event", "ec", "MainBanner", "ea", "spring_sale"));

        // A purchase call yields two hits: an event named purchase and a transaction with revenue
        // 35000 sent as "35000.0" in KRW.
        page(home, "{'funcname':'setTrackLog','tracktype':'purchase','trackval1':'ORD-1001','trackval2':'35000'}");
        assertTrue(hit("t", "event", "ec", "purchase", "ea", "ORD-1001"));
        assertTrue(hit("t", "transaction", "ti", "ORD-1001", "tr", "35000.0", "cu", "KRW"));

        page(home, "{'funcname':'setTrackLog','tracktype':'conversion','trackval1':'join','trackval2':'join_complete'}");
        // A conversion call is recorded as a screen view named by its second track value,
        // join_complete.
        assertTrue(hits().toString(), hit("t", "screenview", "cd", "join_complete"));
    }

    @Test
    public void productListCategoryTapIsAProductListEvent() {
        MainActivity main = Screens.home().get();
        page(Screens.homePage(main, 0), "{'funcname':'popupCategory','categoryid':'101','displaytype':'new'}");
        // The category call started ProductListActivity; the test builds it from the intent main
        // recorded as started.
        ProductListActivity list = Robolectric.buildActivity(ProductListActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        LinearLayout chips = list.listLayoutCategories;
        assertTrue(waitFor(() -> chips.getChildCount() > 1, 10000));
        // The last category chip is tapped, and its label is expected as the event label.
        chips.getChildAt(chips.getChildCount() - 1).performClick();
        assertTrue(hits().toString(), hit("t", "event", "ec", "ProductList", "ea", "CategoryButton", "el", "디자인문구"));
        // the tap's reload is answered here, not in the next test's start
        ListScreens.settle();
    }

    @Test
    public void installReferrerReachesAnalyticsAndSdk() {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source%3Dkakao%26utm_medium%3Dlink"));
        // Running the main looper delivers the broadcast before the started services are read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent campaign = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertTrue(CampaignTrackingService.class.getName().equals(campaign.getComponent().getClassName()));
        // The campaign service gets the referrer still encoded, while the SDK's receiver keeps the
        // decoded form.
        assertTrue("utm_source%3Dkakao%26utm_medium%3Dlink".equals(campaign.getStringExtra("referrer")));
        assertTrue("utm_source=kakao&utm_medium=link".equals(
                AFRefererReciever.getReferrer(RuntimeEnvironment.getApplication())));
    }
}
