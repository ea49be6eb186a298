/*
 * Exercises the SDK's full-screen overlay path against AdServer. load fetches an impression for an
 * event index and show puts it in the default view. A tap, a close link or closeDefaultView then
 * ends it and reports through the AFShowListener. Other tests cover the state the SDK keeps across
 * calls: the ad fetched into the cache after each close, the active check before a cached ad is
 * shown, and failed requests kept in shared preferences for replay after the next session. The
 * helpers read that state directly from AFRequestManager, the preferences JSON, and the server's
 * log of PUT /ad_impressions/{id} calls.
 */
package com.veldetix.sdk;

import static com.veldetix.sdk.SdkTestSupport.calls;
import static com.veldetix.sdk.SdkTestSupport.find;
import static com.veldetix.sdk.SdkTestSupport.startWithSession;
import static com.veldetix.sdk.SdkTestSupport.tap;
import static com.veldetix.sdk.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;

import com.veldetix.sdk.etc.AFConfig;
import com.veldetix.sdk.request.AFImpressionRequest;
import com.veldetix.sdk.request.AFRequest;
import com.veldetix.sdk.request.AFRequestManager;
import com.veldetix.sdk.view.AFAdImageView;

import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import server.ad.AdServer;

/**
 * Each test waits on asynchronous work by polling waitFor with a timeout in milliseconds, and
 * judges the result by the calls the server logged.
 */
@RunWith(RobolectricTestRunner.class)
public class InAppAdTest {
    /** Event index 1 gets the stand-in's native image ad (480x640, action area 40,480 400x120). */
    @Test
    public void nativeAdShowsInOverlayReportsTapAndCloses() throws Exception {
        Activity activity = startWithSession();
        VeldeTix sdk = VeldeTix.getInstance(activity);
        List<String> finished = new ArrayList<String>();
        sdk.load(1);
        // The listener records the index and view class, such as "1:AFDefaultViewWrapper", or
        // "1:null" when nothing was shown.
        sdk.show((index, view) -> finished.add(index + ":" + (view == null ? null : view.getClass().getSimpleName())));

        assertTrue(waitFor(() -> sdk.getDefaultViewVisibility() == View.VISIBLE, 10000));
        AFAdImageView image = find(activity.getWindow().getDecorView(), AFAdImageView.class);
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // The bitmap keeps the ad's native 480x640 pixels, whatever size the view has.
        assertEquals(480 + "x" + 640, bitmap.getWidth() + "x" + bitmap.getHeight());
        assertEquals(1, calls("/images/spring_sale.png").size());
        assertTrue(waitFor(() -> displays().size() == 1, 5000));
        String impression = displays().get(0).path;

        // the middle of the action area, in the image's own pixels
        float scale = image.getWidth() / 480f;
        // The action area spans x 40 to 440 and y 480 to 600, so its centre is at 240,540; for a
        // 960 px wide view, scale is 2 and the tap lands at 480,1080.
        tap(image, 240 * scale, 540 * scale);
        assertTrue(waitFor(() -> finished.size() == 1, 5000));
        assertEquals("1:AFDefaultViewWrapper", finished.get(0));
        // The overlay is already gone when the tap returns, before the click report is awaited.
        assertEquals(View.GONE, sdk.getDefaultViewVisibility());
        // The click is reported at the impression's own path with /clicked appended.
        assertTrue(waitFor(() -> calls(impression + "/clicked").size() == 1, 5000));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://m.shop.example/apps/appCom/wish/web2014/event/eventmain.asp?eventid=101",
                opened.getDataString());
        // After the close, a new ad for the same index must be fetched into the cache.
        assertTrue(waitFor(() -> cacheFetched(1), 10000));
    }

    /** Event index 2 gets the stand-in's web ad; Robolectric runs no pages, so the test tells the page's client it finished. */
    @Test
    public void webAdShowsInOverlayAndClosesOnItsCloseLink() throws Exception {
        Activity activity = startWithSession();
        VeldeTix sdk = VeldeTix.getInstance(activity);
        List<String> finished = new ArrayList<String>();
        sdk.load(2);
        // The web view exists as soon as the request's ad info holds content, which load alone
        // brings about, before any show.
        assertTrue(waitFor(() -> content(2) != null, 10000));
        WebView page = content(2);
        // The shadow records loadDataWithBaseURL, so the HTML the SDK passed in can be checked and
        // its base URL reused.
        ShadowWebView.LoadDataWithBaseURL html = shadowOf(page).getLastLoadDataWithBaseURL();
        assertTrue(html.data.contains("Weekend picks"));
        shadowOf(page).getWebViewClient().onPageFinished(page, html.baseUrl);
        sdk.show((index, view) -> finished.add(index + ":" + (view == null ? null : view.getClass().getSimpleName())));
        assertTrue(waitFor(() -> sdk.getDefaultViewVisibility() == View.VISIBLE, 5000));
        // The overlay hosts the same WebView instance that load filled.
        assertEquals(page, find(activity.getWindow().getDecorView(), WebView.class));
        assertTrue(waitFor(() -> displays().size() == 1, 5000));

        // the page's close link, as the page would navigate to it
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "veldetix://action/back"));
        assertTrue(waitFor(() -> finished.size() == 1, 5000));
        assertEquals("2:AFDefaultViewWrapper", finished.get(0));
        assertEquals(View.GONE, sdk.getDefaultViewVisibility());
        assertTrue(waitFor(() -> cacheFetched(2), 10000));
    }

    @Test
    public void secondLoadShowsTheCachedAdAfterItsActiveCheck() throws Exception {
        // Leaves one displayed impression and a finished cache fetch for index 1.
        VeldeTix sdk = showAndCloseTheFirstAd();
        // The cache fetch is the second /ad_requests call, and it is flagged cached_flag=true.
        assertEquals("true", calls("/ad_requests").get(1).form.get("cached_flag"));

        sdk.load(1);
        sdk.show();
        assertTrue(waitFor(() -> displays().size() == 2, 10000));
        assertEquals(View.VISIBLE, sdk.getDefaultViewVisibility());
        // There are still only two requests, because this show uses the cached ad without a new
        // /ad_requests.
        assertEquals(2, calls("/ad_requests").size());
        String cached = displays().get(1).path.substring("/ad_impressions/".length());
        AdServer.Call active = calls("/ad_impressions//active").get(0);
        // The active check sends the cached impression's id as a JSON array of strings: for id 42
        // the form's ids field is ["42"].
        assertEquals("[\"" + cached + "\"]", active.form.get("ids"));
        // The cached ad is a different impression from the first one.
        assertTrue(!displays().get(0).path.equals(displays().get(1).path));
    }

    @Test
    public void requestFailedOnConnectionIsQueuedAndSentAfterNextSession() throws Exception {
        Activity activity = startWithSession();
        VeldeTix sdk = VeldeTix.getInstance(activity);
        List<String> finished = new ArrayList<String>();
        // A null body here is the connection-failure case the test is named for.
        AdServer.failNext("/ad_requests", null);
        sdk.load(1);
        sdk.show((index, view) -> finished.add(index + ":" + view));
        assertTrue(waitFor(() -> finished.size() == 1, 10000));
        assertEquals("1:null", finished.get(0));
        // The failed request is stored once, as one member of the queue object.
        assertEquals(1, queued(activity));

        // The queue is replayed only when a new session starts, and the replay is sent to
        // /ad_requests/queued.
        sdk.startSession();
        assertTrue(waitFor(() -> queued(activity) == 0, 10000));
        AdServer.Call replay = calls("/ad_requests/queued").get(0);
        assertEquals("1", replay.form.get("event_index"));
        assertEquals(calls("/ad_requests").get(0).form.get("device_id"), replay.form.get("device_id"));
        // delay_offset must consist of digits only, which makes it a non-negative whole number.
        assertTrue(replay.form.get("delay_offset").matches("\\d+"));
    }

    @Test
    public void errorRepliesAreQueuedOnlyWhileTheServiceAsksForARetry() throws Exception {
        Activity activity = startWithSession();
        VeldeTix sdk = VeldeTix.getInstance(activity);
        List<String> errors = Collections.synchronizedList(new ArrayList<String>());
        VeldeTix.setExceptionListener(e -> errors.add(e.getCode() + " " + e.getMessage()));
        // An error without retry_timer_milliseconds is passed to the exception listener and is not
        // queued.
        AdServer.failNext("/ad_requests", "{\"error\":{\"type\":100,\"message\":\"no campaign\"}}");
        sdk.load(1);
        assertTrue(waitFor(() -> calls("/ad_requests").size() == 1 && errors.size() == 1, 10000));
        assertEquals("100 no campaign", errors.get(0));
        assertEquals(0, queued(activity));

        // The same error with retry_timer_milliseconds, even when it is 0, keeps the request for
        // replay.
        AdServer.failNext("/ad_requests", "{\"error\":{\"type\":100,\"message\":\"busy\",\"retry_timer_milliseconds\":0}}");
        sdk.load(1);
        assertTrue(waitFor(() -> errors.size() == 2, 10000));
        assertEquals(1, queued(activity));

        // the replay is refused with a retry timer: kept; then without one: dropped
        AdServer.failNext("/ad_requests/queued", "{\"error\":{\"type\":100,\"message\":\"busy\",\"retry_timer_milliseconds\":1000}}");
        sdk.startSession();
        assertTrue(waitFor(() -> calls("/ad_requests/queued").size() == 1, 10000));
        // The result of this wait is not asserted: it only lets up to a second pass, after which
        // the queue must still hold the request.
        waitFor(() -> queued(activity) == 0, 1000);
        assertEquals(1, queued(activity));
        AdServer.failNext("/ad_requests/queued", "{\"error\":{\"type\":100,\"message\":\"expired\"}}");
        sdk.startSession();
        assertTrue(waitFor(() -> queued(activity) == 0, 10000));
        // Both replays reached the server; the first was kept and the second dropped.
        assertEquals(2, calls("/ad_requests/queued").size());
    }

    @Test
    public void showEndsWithoutViewWhenNothingCanBeShown() throws Exception {
        Activity activity = startWithSession();
        VeldeTix sdk = VeldeTix.getInstance(activity);
        List<String> finished = Collections.synchronizedList(new ArrayList<String>());
        List<Integer> errors = Collections.synchronizedList(new ArrayList<Integer>());
        VeldeTix.setExceptionListener(e -> errors.add(e.getCode()));
        AFShowListener listener = (index, view) -> finished.add(index + ":" + view);
        // nothing loaded for the index
        sdk.show(5, listener);
        assertEquals("5:null", finished.get(0));

        // a reply without auth: no impression is usable
        AdServer.failNext("/ad_requests", "{\"impressions\":[{\"ad_impression\":{\"id\":7}}]}");
        sdk.load(1);
        sdk.show(listener);
        assertTrue(waitFor(() -> finished.size() == 2, 10000));
        assertEquals("1:null", finished.get(1));
        assertTrue(errors.contains(6));

        // a reply slower than the message timeout of the session's config
        AdServer.failNext("/app_sessions", "{\"auth\":{\"access_token\":\"t\"},\"session\":{\"id\":2,\"device_id\":\"d1\","
                + "\"device_market_app_id\":\"m1\"},\"config\":{\"request_data\":{\"message_timeout_milliseconds\":300},\"view_data\":{}}}");
        sdk.startSession();
        assertTrue(waitFor(() -> AFConfig.getMessageTimeoutInterval() == 300, 10000));
        // The reply is held for 1500 ms, five times the 300 ms timeout, so show gives up first
        // with error 10.
        AdServer.delayNext("/ad_requests", 1500);
        sdk.load(9);
        sdk.show(listener);
        assertTrue(waitFor(() -> finished.size() == 3, 5000));
        assertEquals("9:null", finished.get(2));
        assertEquals(10, (int) errors.get(errors.size() - 1));
        // the late reply (no campaign for index 9) still arrives; nothing is shown for it
        assertTrue(waitFor(() -> errors.contains(100), 5000));
        // Only one finish is recorded for index 9, so the late reply does not cause a second one.
        assertEquals(1, finished.stream().filter(f -> f.startsWith("9:")).count());
    }

    /** Event index 3 gets the stand-in's promotion while the app listens for promotions; it is shown when the ad of index 1 closes. */
    @Test
    public void showStartedWhenAnotherAdClosesReportsItsOwnClose() throws Exception {
        Activity activity = startWithSession();
        VeldeTix sdk = VeldeTix.getInstance(activity);
        VeldeTix.setPromotionListener(purchase -> { });
        List<String> finished = Collections.synchronizedList(new ArrayList<String>());
        AFShowListener listener = (index, view) -> finished.add(index + ":" + (view == null ? null : view.getClass().getSimpleName()));
        sdk.load(1);
        sdk.load(3);
        // Both ads must be in the cache before the chained show starts.
        assertTrue(waitFor(() -> cacheFetched(1) && cacheFetched(3), 10000));
        // The finish callback for index 1 starts the show for index 3 from inside itself, so the
        // second ad opens as the first one closes.
        sdk.show(1, (index, view) -> {
            listener.onFinish(index, view);
            sdk.show(3, listener);
        });
        assertTrue(waitFor(() -> displays().size() == 1, 10000));
        sdk.closeDefaultView();
        // A second display report shows that index 3's ad opened after the first close.
        assertTrue(waitFor(() -> displays().size() == 2, 10000));
        sdk.closeDefaultView();
        assertTrue(waitFor(() -> finished.size() == 2, 5000));
        // Each show reported its own close, in order, with the wrapper view.
        assertEquals("[1:AFDefaultViewWrapper, 3:AFDefaultViewWrapper]", finished.toString());
    }

    @Test
    public void showAfterAFailedActiveCheckEndsWithoutView() throws Exception {
        VeldeTix sdk = showAndCloseTheFirstAd();
        // The active check for the cached ad is refused with an error reply.
        AdServer.failNext("/ad_impressions//active", "{\"error\":{\"type\":100,\"message\":\"inactive\"}}");
        sdk.load(1);
        assertTrue(waitFor(() -> cacheFetched(1), 10000));
        List<String> finished = new ArrayList<String>();
        sdk.show((index, view) -> finished.add(index + ":" + view));
        // show ends at once with a null view, and no new display report is made.
        assertEquals("[1:null]", finished.toString());
        assertEquals(1, displays().size());
    }

    /** Shows the ad loaded for index 1 and closes it; closing fetches the next ad for the index into the cache. */
    private static VeldeTix showAndCloseTheFirstAd() throws Exception {
        VeldeTix sdk = VeldeTix.getInstance(startWithSession());
        sdk.load(1);
        sdk.show();
        assertTrue(waitFor(() -> displays().size() == 1, 10000));
        sdk.closeDefaultView();
        assertTrue(waitFor(() -> cacheFetched(1), 10000));
        return sdk;
    }

    /** The requests the SDK keeps to send after the next session. */
    private static int queued(Activity activity) {
        // The queue is stored under this preferences file and key as a JSON object; a missing
        // entry reads as {}, which counts as zero.
        String json = activity.getSharedPreferences("fresca_document", Context.MODE_PRIVATE)
                .getString("fresca_queued_requests", "{}");
        // Counts the object's top-level members, one per queued request.
        return JsonParser.parseString(json).getAsJsonObject().size();
    }

    /** Whether the ad fetched into the cache for eventIndex (after a view closed) has arrived with its content. */
    private static boolean cacheFetched(int eventIndex) {
        AFRequest request = AFRequestManager.getInstance().getRequest(eventIndex);
        // The request's cache flag is not checked, so any finished request for the index counts.
        return request != null && request.isFinished();
    }

    /** The web view the SDK loads the ad's HTML into for the request loaded at eventIndex (until shown), once made. */
    private static WebView content(int eventIndex) {
        // The cast assumes an impression request; a null request or null ad info reads as not made
        // yet.
        AFImpressionRequest request = (AFImpressionRequest) AFRequestManager.getInstance().getRequest(eventIndex);
        return request == null || request.getAdInfo() == null ? null : request.getAdInfo().content.webView;
    }

    /** The display reports (PUT /ad_impressions/{id}) received, oldest first. */
    private static List<AdServer.Call> displays() {
        List<AdServer.Call> displays = new ArrayList<AdServer.Call>();
        for (AdServer.Call call : AdServer.calls()) {
            // Only PUTs on a numeric id path are kept, so /active and /clicked calls are left out;
            // log order is kept, so index 0 is the first display.
            if (call.method.equals("PUT") && call.path.matches("/ad_impressions/\\d+")) {
                displays.add(call);
            }
        }
        return displays;
    }
}
