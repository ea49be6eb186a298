/*
 * Feeds GCM intents straight to GCMReceiver, then builds the GCMIntentService run it queued with
 * Robolectric and waits until that run stops itself. Notifications are read back from the shadow
 * NotificationManager by id: 111 for the shop's messages and 0 for the SDK's. Tests cover a
 * message's notification and the page its tap opens, messages that post nothing, a big-picture
 * message, an SDK message, and a registration id reaching GCMRegistrar, MainActivity, ShopServer
 * and AdServer.
 */
package kr.rendavex.shopping;

import static kr.rendavex.shopping.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMRegistrar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

import server.ad.AdServer;
import server.shop.ShopServer;

/** GCM messages and registration ids, from the GCM receiver through the app's GCM service. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * The action GCM delivers messages with; message() and the SDK test build their intents on it.
     */
    static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    Application app;
    ShadowNotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        TestSupport.servers();
        TestSupport.resetApp();
        app = RuntimeEnvironment.getApplication();
        // The shadow of the application's NotificationManager, kept so tests can look up posted
        // notifications by id.
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** What GCM hands the app's receiver, and the service run it starts, to its end. */
    void deliver(Intent gcm) {
        // The intent is given the app's package as its category before the receiver sees it.
        new GCMReceiver().onReceive(app, gcm.addCategory(app.getPackageName()));
        // getNextStartedService hands out the service intent the receiver started, and
        // startCommand runs it.
        ServiceController<GCMIntentService> service = Robolectric.buildService(GCMIntentService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // Notifications are read only after the service has stopped itself, failing if that takes
        // over 10000 ms.
        assertTrue(waitFor(() -> shadowOf(service.get()).isStoppedBySelf(), 10000));
    }

    static Intent message(String noti, String pkey) {
        return new Intent(RECEIVE).putExtra("noti", noti).putExtra("pkey", pkey)
                .putExtra("url", "http//m.shop.example/apps/appCom/wish/web2014/event/eventmain.asp?eventid=e101");
    }

    @Test
    public void messageShowsNotificationWhoseTapOpensItsPage() throws Exception {
        deliver(message("오늘만 특가 20%", "p1"));
        // Shop messages post at id 111 with the title ShopMall and the noti text as body.
        Notification shown = notifications.getNotification(111);
        assertEquals("ShopMall", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("오늘만 특가 20%", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        // The tap's intent resolves to SchemeReceiver, and coldOpen then shows where it leads: the
        // event page with e101 in place of e102.
        assertEquals(SchemeReceiver.class.getName(), app.getPackageManager().resolveActivity(tap, 0).activityInfo.name);
        Intent opened = DeepLinkTest.coldOpen(SchemeReceiver.class, tap);
        assertEquals(WebViewActionActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(WebScreenTest.EVENT_PAGE.replace("e102", "e101"), opened.getStringExtra("url"));
    }

    @Test
    public void duplicateAndOtherDeviceMessagesAreDroppedAndImagesShowBig() {
        deliver(message("첫 알림", "p2"));
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // The same pkey p2 after cancelAll posts nothing, so a key already delivered is dropped.
        deliver(message("같은 알림", "p2"));
        assertEquals(0, notifications.size());
        // A did naming another device posts nothing either.
        deliver(message("다른 기기 알림", "p3").putExtra("did", "another-device"));
        assertEquals(0, notifications.size());

        // With an imgurl the notification carries a big picture, and its text moves to the
        // summary.
        deliver(message("새 상품", "p4").putExtra("imgurl", "http://m.shop.example/images/products/1011.png"));
        Notification shown = notifications.getNotification(111);
        assertNotNull(shown.extras.get(Notification.EXTRA_PICTURE));
        assertEquals("새 상품", shown.extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT).toString());
    }

    @Test
    public void sdkMessageGoesToTheSdk() {
        // The ad_fresca extras take the message off the shop's id 111; it is posted at id 0
        // instead.
        deliver(new Intent(RECEIVE).putExtra("ad_fresca_push_token", "t-77").putExtra("ad_fresca_message", "쿠폰 도착"));
        assertNull(notifications.getNotification(111));
        assertEquals("쿠폰 도착",
                notifications.getNotification(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void newRegistrationIdIsKeptAndSentToShopAndSdk() {
        MainActivity main = Screens.home().get();
        // AdServer is reset after home opens and before the registration is run.
        AdServer.reset();
        // the registration MainActivity asked for comes back through the GCM service
        Intent registration = shadowOf(app).getNextStartedService();
        String id = registration.getStringExtra("registration_id");
        ServiceController<GCMIntentService> service = Robolectric.buildService(GCMIntentService.class, registration)
                .create().startCommand(0, 1);
        assertTrue(waitFor(() -> shadowOf(service.get()).isStoppedBySelf(), 10000));

        // The same id ends up in GCMRegistrar and in MainActivity.registrationId.
        assertEquals(id, GCMRegistrar.getRegistrationId(main));
        assertEquals(id, MainActivity.registrationId);
        // It is sent to the shop's regpush as pushid and to the ad server's register path as
        // push_id; each is polled for up to 5000 ms.
        assertTrue(waitFor(() -> ShopServer.lastRequest("regpush") != null
                && id.equals(ShopServer.lastRequest("regpush").get("pushid").getAsString()), 5000));
        assertTrue(waitFor(() -> AdServer.calls().stream().anyMatch(call
                -> call.path.equals("/push_notifications/register") && id.equals(call.form.get("push_id"))), 5000));
    }
}
