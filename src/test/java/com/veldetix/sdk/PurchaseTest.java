/*
 * Tests how the SDK checks, numbers, sends, retries and keeps in-app purchases, using the
 * in-process AdServer and the Robolectric Android runtime. Each test first gets a fresh SDK and an
 * empty server log from the SdkTestSupport helpers. It then logs purchases and polls the server's
 * recorded calls with waitFor, because sending happens on other threads and callbacks run through
 * the main looper. Between them, the tests cover these cases: a purchase index fetched once from
 * /purchases/index, then counted up and kept over resetSdk; a test token; retries capped by the
 * server's error reply; and an action token after a promotion tap.
 */
package com.veldetix.sdk;

import static com.veldetix.sdk.SdkTestSupport.calls;
import static com.veldetix.sdk.SdkTestSupport.find;
import static com.veldetix.sdk.SdkTestSupport.resetSdk;
import static com.veldetix.sdk.SdkTestSupport.start;
import static com.veldetix.sdk.SdkTestSupport.startWithSession;
import static com.veldetix.sdk.SdkTestSupport.tap;
import static com.veldetix.sdk.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.google.gson.JsonParser;
import com.veldetix.sdk.iap.AFPurchase;
import com.veldetix.sdk.iap.AFPurchaseManager;
import com.veldetix.sdk.iap.AFTestPurchaseQueue;
import com.veldetix.sdk.view.AFAdImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ad.AdServer;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    /**
     * Builds a hard item priced in KRW with a receipt. The first test expects the receipt's order
     * id, data and signature as the JSON "receipt" form field. A price of 0 is how the first test
     * gets a refusal.
     */
    private static AFPurchase purchase(String itemId, double price) {
        return new AFPurchase.Builder(AFPurchase.Type.HARD_ITEM).setItemId(itemId).setItemName("Sneakers")
                .setCurrencyCode("KRW").setPrice(price).setReceipt("GPA.1234", "receipt-data", "signature").build();
    }

    /**
     * Builds an error reply of type 107 that carries a retry timer. In these tests, 100 gives a
     * quick retry, while -1 stops any further attempt until the next session.
     */
    private static String error(long retryMilliseconds) {
        return "{\"error\":{\"type\":107,\"message\":\"purchases paused\",\"retry_timer_milliseconds\":" + retryMilliseconds + "}}";
    }

    /** A purchase logged before the session, so that the session's end (which sends pending purchases) comes after it. */
    private static VeldeTix startWithoutSession() throws Exception {
        // Opens the activity and resets the server and the SDK, but starts no session. Pending
        // purchases therefore wait until a test calls startSession.
        Activity activity = start();
        VeldeTix.setApiKey("test-key");
        return VeldeTix.getInstance(activity);
    }

    /**
     * Covers three things: refusal of an invalid purchase, a single index fetch with numbering
     * from 1, and the kept index going on after the SDK's statics are cleared.
     */
    @Test
    public void purchaseFetchesTheIndexOnceThenSendsTheNextIndexAndKeepsIt() throws Exception {
        Activity activity = startWithSession();
        VeldeTix sdk = VeldeTix.getInstance(activity);
        List<String> refused = new ArrayList<String>();
        // The refusal comes through this callback with the item and the validation message. The
        // assertion that follows does not wait, so the refusal is already reported when
        // logPurchase returns.
        sdk.logPurchase(purchase("p100", 0), (purchase, e) -> refused.add(purchase.getItemId() + ": " + e.getMessage()));
        assertEquals("[p100: AFPurchase is invalid (Price must be greater than zero).]", refused.toString());

        sdk.logPurchase(purchase("p100", 39000));
        // The first valid purchase has to wait for the index before it can be sent, so the test
        // waits for the send rather than asserting at once.
        assertTrue(waitFor(() -> calls("/purchases").size() == 1, 10000));
        assertEquals(1, calls("/purchases/index").size());
        AdServer.Call sent = calls("/purchases").get(0);
        assertEquals("1", sent.form.get("purchase_index"));
        assertEquals("p100", sent.form.get("item_id"));
        // The price is sent as the double's string form, so 39000 appears as "39000.0".
        assertEquals("39000.0", sent.form.get("price"));
        assertEquals("1", sent.form.get("currency_type"));
        // Both sides are parsed with Gson, so key order and spacing in the receipt JSON don't
        // affect the comparison.
        assertEquals(JsonParser.parseString("{\"order_id\":\"GPA.1234\",\"receipt_data\":\"receipt-data\",\"signature\":\"signature\"}"),
                JsonParser.parseString(sent.form.get("receipt")));
        sdk.logPurchase(purchase("p101", 12000));
        assertTrue(waitFor(() -> calls("/purchases").size() == 2, 10000));
        // The second purchase gets index 2 without a second index fetch; the next assertions count
        // that fetch.
        assertEquals("2", calls("/purchases").get(1).form.get("purchase_index"));

        // a new process goes on from the index it kept
        assertTrue(waitFor(() -> AFPurchaseManager.getInstance().isEmpty(), 5000));
        // Clearing the statics only after the queue has emptied means no purchase is still pending
        // when the singletons are dropped.
        resetSdk();
        VeldeTix again = VeldeTix.getInstance(activity);
        again.logPurchase(purchase("p102", 5000));
        assertTrue(waitFor(() -> calls("/purchases").size() == 3, 10000));
        assertEquals("3", calls("/purchases").get(2).form.get("purchase_index"));
        // There is still one fetch in all, so the index 3 here came from the kept value and not
        // from the server.
        assertEquals(1, calls("/purchases/index").size());
    }

    /** A test group's token kept for an item goes with the item's next purchase. */
    @Test
    public void purchaseCarriesTheTestTokenKeptForItsItem() throws Exception {
        Activity activity = startWithSession();
        // Keeps the test token t-1 for item p100 before the purchase is logged. The purchase then
        // carries it as test_token.
        AFTestPurchaseQueue.getInstance().add("p100", 1, "t-1", null);
        VeldeTix.getInstance(activity).logPurchase(purchase("p100", 39000));
        assertTrue(waitFor(() -> calls("/purchases").size() == 1, 10000));
        assertEquals("t-1", calls("/purchases").get(0).form.get("test_token"));
    }

    @Test
    public void failedPurchaseIsRetriedAsTheServiceSaysFiveTimesAtMostThenSentAfterTheNextSession() throws Exception {
        // Without a session, the only sends are the SDK's own retries, so they can be counted
        // exactly.
        VeldeTix sdk = startWithoutSession();
        for (int i = 0; i < 5; i++) {
            AdServer.failNext("/purchases", error(100));
        }
        sdk.logPurchase(purchase("p100", 39000));
        assertTrue(waitFor(() -> calls("/purchases").size() == 5, 10000));
        // No sixth call comes within a second of the fifth failure, so the retries stop at five
        // even though the timer would allow more.
        assertFalse(waitFor(() -> calls("/purchases").size() > 5, 1000));
        assertFalse(AFPurchaseManager.getInstance().isEmpty());

        sdk.startSession();
        assertTrue(waitFor(() -> calls("/purchases").size() == 6, 10000));
        // The index is still "1" because the first purchase was never accepted.
        assertEquals("1", calls("/purchases").get(5).form.get("purchase_index"));
        assertTrue(waitFor(() -> AFPurchaseManager.getInstance().isEmpty(), 5000));
    }

    @Test
    public void serviceThatGivesUpKeepsThePurchaseWithoutAnIndexAndDropsItAfterwards() throws Exception {
        VeldeTix sdk = startWithoutSession();
        // With the index fetch refused by -1, the purchase is kept without an index and nothing
        // goes to /purchases.
        AdServer.failNext("/purchases/index", error(-1));
        sdk.logPurchase(purchase("p100", 39000));
        assertTrue(waitFor(() -> calls("/purchases/index").size() == 1, 10000));
        assertFalse(waitFor(() -> calls("/purchases").size() > 0, 1000));
        assertFalse(AFPurchaseManager.getInstance().isEmpty());

        // The session's send also fails with -1. After that single send the queue empties, so the
        // purchase is dropped rather than retried.
        AdServer.failNext("/purchases", error(-1));
        sdk.startSession();
        assertTrue(waitFor(() -> calls("/purchases").size() == 1, 10000));
        assertTrue(waitFor(() -> AFPurchaseManager.getInstance().isEmpty(), 5000));
        // the index is asked for again
        sdk.logPurchase(purchase("p101", 12000));
        assertTrue(waitFor(() -> calls("/purchases").size() == 2, 10000));
        // Three fetches in all means the index was asked for again after the dropped purchase and
        // not reused, so p101 still starts at 1.
        assertEquals(3, calls("/purchases/index").size());
        assertEquals("1", calls("/purchases").get(1).form.get("purchase_index"));
    }

    /** Event index 3 gets the stand-in's promotion (a coupon pack at 10% off) when the app listens for promotions. */
    @Test
    public void tapOnPromotionHandsItsPurchaseToTheAppAndItsPurchaseCarriesTheActionToken() throws Exception {
        Activity activity = startWithSession();
        VeldeTix sdk = VeldeTix.getInstance(activity);
        // A synchronized list, because the listener's additions and the test's reads can come from
        // different threads.
        List<AFPurchase> promoted = Collections.synchronizedList(new ArrayList<AFPurchase>());
        VeldeTix.setPromotionListener(promoted::add);
        sdk.load(3);
        sdk.show();
        assertTrue(waitFor(() -> sdk.getDefaultViewVisibility() == View.VISIBLE, 10000));
        // The ad request sends promotion_flag as "true" because a promotion listener was set
        // before load.
        assertEquals("true", calls("/ad_requests").get(0).form.get("promotion_flag"));
        AFAdImageView image = find(activity.getWindow().getDecorView(), AFAdImageView.class);
        // Taps the centre of the ad image; the view's size is known only after layout, so the
        // offsets are taken from it.
        tap(image, image.getWidth() / 2f, image.getHeight() / 2f);

        assertTrue(waitFor(() -> promoted.size() == 1, 5000));
        AFPurchase offer = promoted.get(0);
        assertEquals("coupon_pack Coupon pack SOFT_ITEM KRW", offer.getItemId() + " " + offer.getItemName() + " "
                + offer.getCurrencyType() + " " + offer.getCurrencyCode());
        assertEquals(AFPurchase.DiscountType.DISCOUNT_TYPE_RATE, offer.getDiscountType());
        assertEquals(10.0, offer.getDiscountRate(), 0);
        // The click is also reported to the server, on a path that ends in /clicked and carries an
        // id.
        assertTrue(waitFor(() -> AdServer.calls().stream().anyMatch(call -> call.path.endsWith("/clicked")), 5000));

        sdk.logPurchase(new AFPurchase.Builder(AFPurchase.Type.SOFT_ITEM).setItemId("coupon_pack")
                .setItemName("Coupon pack").setCurrencyCode("KRW").setPrice(900).build());
        assertTrue(waitFor(() -> calls("/purchases").size() == 1, 10000));
        // A purchase of the promoted item carries an action_token of 16 lowercase hex digits.
        assertTrue(calls("/purchases").get(0).form.get("action_token").matches("[0-9a-f]{16}"));
    }
}
