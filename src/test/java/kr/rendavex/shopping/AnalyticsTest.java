package kr.rendavex.shopping;

import static kr.rendavex.shopping.TestSupport.waitFor;
import static kr.rendavex.shopping.WebScreenTest.page;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;

import com.google.android.gms.analytics.c;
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

/** Job 13: screens, events and transactions reach the analytics stand-in; an install referrer reaches it and the SDK. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.servers();
        TestSupport.resetApp();
    }

    static List<Map<String, String>> hits() {
        return ((WishApplication) RuntimeEnvironment.getApplication()).getTracker().hits;
    }

    /** Whether a hit has every key=value of the given pairs. */
    static boolean hit(String... pairs) {
        for (Map<String, String> hit : hits()) {
            boolean all = true;
            for (int i = 0; i < pairs.length; i += 2) {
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
        assertTrue(hit("type", "screenview", "screen", "http://m.shop.example/apps/appCom/wish/web2014/index.asp"));

        page(home, "{'funcname':'setTrackLog','tracktype':'event','trackval1':'MainBanner','trackval2':'spring_sale'}");
        assertTrue(hits().toString(), hit("type", "event", "action", "MainBanner", "label", "spring_sale"));

        page(home, "{'funcname':'setTrackLog','tracktype':'purchase','trackval1':'ORD-1001','trackval2':'35000'}");
        assertTrue(hit("type", "event", "action", "purchase", "label", "ORD-1001"));
        assertTrue(hit("type", "transaction", "transactionId", "ORD-1001", "revenue", "35000.0", "currency", "KRW"));

        page(home, "{'funcname':'setTrackLog','tracktype':'conversion','trackval1':'join','trackval2':'join_complete'}");
        assertTrue(hits().toString(), hit("type", "screenview", "screen", "join_complete"));
    }

    @Test
    public void productListCategoryTapIsAProductListEvent() {
        MainActivity main = Screens.home().get();
        page(Screens.homePage(main, 0), "{'funcname':'popupCategory','categoryid':'101','displaytype':'new'}");
        ProductListActivity list = Robolectric.buildActivity(ProductListActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        LinearLayout chips = list.listLayoutCategories;
        assertTrue(waitFor(() -> chips.getChildCount() > 1, 10000));
        chips.getChildAt(chips.getChildCount() - 1).performClick();
        assertTrue(hits().toString(), hit("type", "event", "action", "ProductList", "label", "CategoryButton", "extra", "디자인문구"));
        // the tap's reload is answered here, not in the next test's start
        ListScreens.settle();
    }

    @Test
    public void installReferrerReachesAnalyticsAndSdk() {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source%3Dkakao%26utm_medium%3Dlink"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(c.referrers.contains("utm_source%3Dkakao%26utm_medium%3Dlink"));
        assertTrue("utm_source=kakao&utm_medium=link".equals(
                AFRefererReciever.getReferrer(RuntimeEnvironment.getApplication())));
    }
}
