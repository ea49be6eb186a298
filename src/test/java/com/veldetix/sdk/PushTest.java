/*
 * Tests the SDK's push features under Robolectric against the in-process AdServer. Registration
 * sends the push id to the register path when it changes, keeps it over resetSdk, and retries on
 * failure. A push arrives as an Intent with the SDK's extras; it is turned into a notification,
 * and its tap goes through VeldeTixPushActivity, which opens the link or target class and reports
 * the run with a PUT. The push's token then goes with the next ad request. Shadows of the
 * NotificationManager, PendingIntent and activities let the tests read what was posted and
 * started.
 */
package com.veldetix.sdk;

import static com.veldetix.sdk.SdkTestSupport.calls;
import static com.veldetix.sdk.SdkTestSupport.resetSdk;
import static com.veldetix.sdk.SdkTestSupport.start;
import static com.veldetix.sdk.SdkTestSupport.startWithSession;
import static com.veldetix.sdk.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;

import com.veldetix.ads.VeldeTixPushActivity;
import com.veldetix.sdk.push.AFPushManager;
import com.veldetix.sdk.push.AFPushNotification;
import com.veldetix.sdk.push.AFPushTokenQueue;
import com.veldetix.sdk.view.AFImagePushView;

import java.util.ArrayList;
import java.util.List;

import kr.rendavex.shopping.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import server.ad.AdServer;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private static final String REGISTER = "/push_notifications/register";
    /**
     * Push token JSON whose push_notification_id of 7 becomes the run path /push_notifications/7
     * and the key in the push_tokens map.
     */
    private static final String TOKEN = "{\"push_notification_id\":7,\"push_notification_content_id\":70,\"fc_id\":3}";

    @Test
    public void registrationIsSentWhenTheIdChangesAndKeptOverARestart() throws Exception {
        Activity activity = startWithSession();
        VeldeTix.setPushRegistrationId("reg-1");
        assertTrue(waitFor(() -> calls(REGISTER).size() == 1, 5000));
        assertEquals("reg-1", calls(REGISTER).get(0).form.get("push_id"));
        // The device's market app id comes from the session reply that startWithSession waited
        // for.
        assertEquals("m1", calls(REGISTER).get(0).form.get("device_market_app_id"));
        // the same id, as the app reads it back from its own preferences on the next start
        VeldeTix.handlePushRegistration(new String("reg-1"));

        // a new process: the id is read back from the SDK's preferences
        resetSdk();
        // The key is set again for the new process before the instance is rebuilt and a session is
        // started.
        VeldeTix.setApiKey("test-key");
        VeldeTix.getInstance(activity).startSession();
        assertTrue(waitFor(() -> calls("/app_sessions").size() == 2, 10000));
        // the session's reply gives the device its market app id, which the next registration needs
        TestSupport.settle();
        // The session request carries the id that was read back from the SDK's preferences.
        assertEquals("reg-1", calls("/app_sessions").get(1).form.get("push_id"));
        VeldeTix.handlePushRegistration(new String("reg-1"));
        VeldeTix.handlePushRegistration("reg-2");
        assertTrue(waitFor(() -> calls(REGISTER).size() == 2, 5000));
        assertEquals("reg-2", calls(REGISTER).get(1).form.get("push_id"));
        // Waits half a second to show that no further registration follows reg-2.
        assertFalse(waitFor(() -> calls(REGISTER).size() > 2, 500));
    }

    /** An id the app hands over before the SDK has an activity is registered with the first session's device. */
    @Test
    public void registrationSetBeforeTheSdkHasAnActivityIsSentAfterTheFirstSession() throws Exception {
        Activity activity = start();
        // The id is handed over before the API key and before any instance exists, so it has to
        // wait for the first session's device ids.
        VeldeTix.setPushRegistrationId("reg-1");
        VeldeTix.setApiKey("test-key");
        VeldeTix.getInstance(activity).startSession();
        assertTrue(waitFor(() -> calls(REGISTER).stream().anyMatch(call -> "m1".equals(call.form.get("device_market_app_id"))
                && "reg-1".equals(call.form.get("push_id"))), 10000));
    }

    @Test
    public void failedRegistrationIsRetriedAfterTheServiceTimerFiveTimesAtMost() throws Exception {
        startWithSession();
        // Six failures are queued, but only five attempts are expected; each failure asks for a
        // retry after 100 ms.
        for (int i = 0; i < 6; i++) {
            AdServer.failNext(REGISTER, "{\"registration\":{\"status\":2,\"retry_timer_milliseconds\":100}}");
        }
        VeldeTix.setPushRegistrationId("reg-1");
        assertTrue(waitFor(() -> calls(REGISTER).size() == 5, 5000));
        assertFalse(waitFor(() -> calls(REGISTER).size() > 5, 1000));
    }

    /** A push as the push service hands it to the app, with the SDK's extras. */
    @Test
    public void sdkPushIsPostedOpensItsLinkReportsTheRunAndItsTokenGoesWithTheNextAdRequest() throws Exception {
        Activity activity = startWithSession();
        Intent push = new Intent();
        push.putExtra("ad_fresca_push_token", TOKEN);
        push.putExtra("ad_fresca_title", "Rendavex");
        push.putExtra("ad_fresca_message", "Summer sale starts today");
        push.putExtra("ad_fresca_click_url", "http://m.shop.example/apps/appCom/wish/web2014/event/eventmain.asp?eventid=301");
        // The SDK's extras mark an Intent as its own push, while an Intent with unrelated extras
        // is not one.
        assertTrue(VeldeTix.isFrescaNotification(push));
        assertFalse(VeldeTix.isFrescaNotification(new Intent().putExtra("noti", "shop push")));

        // Takes the context, the push Intent, the class to open without a link, a fallback title
        // ("app", as the link-less test shows), the icon and the time.
        AFPushNotification notification = VeldeTix.generateAFPushNotification(activity, push, Activity.class,
                "app", android.R.drawable.stat_notify_chat, System.currentTimeMillis());
        notification.setDefaults(Notification.DEFAULT_ALL);
        VeldeTix.showNotification(notification);
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Rendavex", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Summer sale starts today", posted.get(0).extras.getString(Notification.EXTRA_TEXT));

        // opened
        Intent tapped = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(VeldeTixPushActivity.class.getName(), tapped.getComponent().getClassName());
        ActivityController<VeldeTixPushActivity> opened = Robolectric.buildActivity(VeldeTixPushActivity.class, tapped).create();
        // The push activity finishes during create after starting the link, so it shows nothing of
        // its own.
        assertTrue(opened.get().isFinishing());
        Intent link = shadowOf(opened.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://m.shop.example/apps/appCom/wish/web2014/event/eventmain.asp?eventid=301", link.getDataString());
        assertTrue(waitFor(() -> calls("/push_notifications/7").size() == 1, 5000));
        AdServer.Call run = calls("/push_notifications/7").get(0);
        assertEquals("PUT", run.method);
        // The run is reported with a PUT that carries the whole token JSON as push_token.
        assertEquals(TOKEN, run.form.get("push_token"));

        VeldeTix sdk = VeldeTix.getInstance(activity);
        sdk.load(1);
        assertTrue(waitFor(() -> calls("/ad_requests").size() == 1, 10000));
        AdServer.Call request = calls("/ad_requests").get(0);
        assertEquals(TOKEN, request.form.get("push_token"));
        // push_tokens is a JSON object keyed by id with the token as a string value, so the quotes
        // of TOKEN appear escaped.
        assertEquals("{\"7\":\"" + TOKEN.replace("\"", "\\\"") + "\"}", request.form.get("push_tokens"));
        // the stand-in says the token was used, and a request that went through clears it, then drops the used ids
        AFPushTokenQueue queue = AFPushTokenQueue.getInstance(activity.getApplicationContext());
        assertTrue(waitFor(() -> AFPushManager.getPushToken() == null && "{}".equals(queue.getTokenJSONs()), 10000));
        // A later request, after the token was cleared, sends no push_token and an empty map.
        sdk.load(9);
        assertTrue(waitFor(() -> calls("/ad_requests").size() == 2, 10000));
        assertEquals(null, calls("/ad_requests").get(1).form.get("push_token"));
        assertEquals("{}", calls("/ad_requests").get(1).form.get("push_tokens"));
    }

    @Test
    public void pushWithoutLinkOpensItsTargetClass() throws Exception {
        Activity activity = startWithSession();
        // Without a title or click URL, the title falls back to "app" and a tap opens the given
        // target class instead of a link.
        Intent push = new Intent().putExtra("ad_fresca_push_token", TOKEN).putExtra("ad_fresca_message", "New arrivals");
        VeldeTix.showNotification(VeldeTix.generateAFPushNotification(activity, push, Activity.class, "app",
                android.R.drawable.stat_notify_chat, System.currentTimeMillis()));
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("app", posted.extras.getString(Notification.EXTRA_TITLE));
        Intent tapped = shadowOf(posted.contentIntent).getSavedIntent();
        VeldeTixPushActivity opened = Robolectric.buildActivity(VeldeTixPushActivity.class, tapped).create().get();
        assertEquals(Activity.class.getName(), shadowOf(opened).getNextStartedActivity().getComponent().getClassName());
        // The run is reported even when there is no link.
        assertTrue(waitFor(() -> calls("/push_notifications/7").size() == 1, 5000));
    }

    @Test
    public void pushSettingsChooseTheFlagsOfItsTapIntent() throws Exception {
        Activity activity = startWithSession();
        // The settings JSON picks the flags of the tap PendingIntent; here FLAG_ONE_SHOT comes
        // through unchanged.
        Intent push = new Intent().putExtra("ad_fresca_push_token", TOKEN).putExtra("ad_fresca_message", "New arrivals")
                .putExtra("ad_fresca_notification_settings", "{\"pending_intent_flags\":" + PendingIntent.FLAG_ONE_SHOT + "}");
        VeldeTix.showNotification(VeldeTix.generateAFPushNotification(activity, push, Activity.class, "app",
                android.R.drawable.stat_notify_chat, System.currentTimeMillis()));
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(PendingIntent.FLAG_ONE_SHOT, shadowOf(posted.contentIntent).getFlags());
    }

    /** The image window of an image push shows the image set last, scaled, and takes a drawable of any kind. */
    @Test
    public void imagePushViewShowsTheLastImageSetAndTakesAnyDrawable() throws Exception {
        Activity activity = start();
        AFImagePushView view = new AFImagePushView(activity);
        // A square bitmap and then an 80x40 one; only the second should stay in the view.
        view.setImage(new BitmapDrawable(activity.getResources(), Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)));
        view.setImage(new BitmapDrawable(activity.getResources(), Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888)));
        // the message's image view (its ids start at 10000)
        Bitmap shown = ((BitmapDrawable) ((ImageView) view.findViewById(10000)).getDrawable()).getBitmap();
        // A result wider than it is tall shows the 80x40 image, with its aspect ratio kept.
        assertTrue(shown.getWidth() > shown.getHeight());
        // A drawable that is not a BitmapDrawable; the test passes as long as setting it throws
        // nothing.
        view.setImage(new GradientDrawable());
    }
}
