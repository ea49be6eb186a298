/*
 * Tests of routing app links through SchemeReceiver and KakaoLinkReceiver. The ROUTES table pairs
 * each link with the screen and an intent extra it must produce, and is checked both with the app
 * not running and with it running. coldOpen resets the app, runs the receiver and, when it only
 * starts MainActivity, builds that to see the screen it forwards to. warmOpen pauses the current
 * screen, runs the receiver, requires it to finish and resumes the screen. Links that start no
 * screen are checked by the alert they show.
 */
package kr.rendavex.shopping;

import static kr.rendavex.shopping.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** App-scheme links through SchemeReceiver, and kakao links, with the app running and not. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {
    /** link, the screen it opens, and an extra of that screen's intent with (part of) its value */
    static final String[][] ROUTES = {
            {"tenwishapp://App_category?categoryid=101", "ProductListActivity", "json", "\"categoryid\":\"101\""},
            {"tenwishapp://App_search?rect=" + Uri.encode("다이어리"), "ProductListActivity", "keyword", "다이어리"},
            {"tenwishapp://App_brand?brandid=b001", "ProductListActivity", "brandid", "b001"},
            {"tenwishapp://App_logout", "MainActivity", "home", "yes"},
            {"tenwishapp://App_login", "LoginActivity", "", ""},
    };
    /**
     * The url parameter is EVENT_PAGE encoded, and the route built in kakaoLinkOpensItsUrl expects
     * that page as the url extra.
     */
    static final String KAKAO_LINK = "kakao00000000000000000000000000000000://kakaolink?url="
            + Uri.encode(WebScreenTest.EVENT_PAGE);

    @Before
    public void setUp() throws Exception {
        TestSupport.servers();
        TestSupport.resetApp();
    }

    static ActivityController<? extends Activity> receive(Class<? extends Activity> receiver, String link) {
        // setup runs create, start and resume, so the receiver has handled its intent by the time
        // the controller is returned.
        return Robolectric.buildActivity(receiver, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup();
    }

    static Intent coldOpen(Class<? extends Activity> receiver, String link) throws Exception {
        return coldOpen(receiver, new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }

    /** The link taken with the app not running: the screen it opens, through the home screen it starts. */
    static Intent coldOpen(Class<? extends Activity> receiver, Intent link) throws Exception {
        TestSupport.resetApp();
        // Clearing recorded starts makes getNextStartedActivity return what this receiver started,
        // not something left from before.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Intent started = shadowOf(Robolectric.buildActivity(receiver, link).setup().get()).getNextStartedActivity();
        // The intent is returned as is when the receiver started another screen, or MainActivity
        // with a home extra as App_logout does. Otherwise MainActivity is built from it to reach
        // the screen it forwards to.
        if (!MainActivity.class.getName().equals(started.getComponent().getClassName()) || started.hasExtra("home")) {
            return started;
        }
        // the latest screen it started, over the splash and guide
        return shadowOf(Robolectric.buildActivity(MainActivity.class, started).setup().get()).getNextStartedActivity();
    }

    /** The link taken while front is the app's current screen (paused under the receiver meanwhile). */
    static Intent warmOpen(ActivityController<? extends Activity> front, Class<? extends Activity> receiver,
            String link) {
        // The current screen is paused first, as it is when another activity comes over it.
        front.pause();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        ActivityController<? extends Activity> taken = receive(receiver, link);
        Intent started = shadowOf(taken.get()).getNextStartedActivity();
        // A receiver must finish itself once it has routed the link.
        assertTrue(taken.get().isFinishing());
        taken.destroy();
        // Resuming front lets the next warmOpen pause it again.
        front.resume();
        return started;
    }

    static void assertOpens(String[] route, Intent started) {
        assertEquals(route[0], "kr.rendavex.shopping." + route[1], started.getComponent().getClassName());
        // An empty extra name means only the screen class is checked, since "" contains "".
        String extra = route[2].isEmpty() ? "" : started.getStringExtra(route[2]);
        assertTrue(route[0] + " " + extra, extra.contains(route[3]));
    }

    static void assertAlert(String message) {
        // Polls because the alert can show up only after a request is answered.
        assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()), 5000));
    }

    @Test
    public void schemeLinksOpenTheirScreensWhenAppIsNotRunning() throws Exception {
        for (String[] route : ROUTES) {
            assertOpens(route, coldOpen(SchemeReceiver.class, route[0]));
        }
        // nanoTime makes each run's token different from any earlier one.
        coldOpen(SchemeReceiver.class, "tenwishapp://App_inapp?act=coupon&ntoken=c" + System.nanoTime());
        assertAlert("2,000원 할인 쿠폰이 발급되었습니다.");
    }

    @Test
    public void schemeLinksOpenTheirScreensWhileAppRuns() {
        ActivityController<MainActivity> home = ImageUploadTest.startLoggedIn();
        for (String[] route : ROUTES) {
            assertOpens(route, warmOpen(home, SchemeReceiver.class, route[0]));
            // Fails only when the logout route has run and the session is still marked
            // initialized.
            assertFalse(SessionState.initialized && route[0].endsWith("logout"));
        }

        // The mileage link starts no screen; its result is the alert checked next.
        assertEquals(null, warmOpen(home, SchemeReceiver.class,
                "tenwishapp://App_inapp?act=mileage&ntoken=m" + System.nanoTime()));
        assertAlert("500 마일리지가 적립되었습니다.");

        // a payment page hears the result once it is back in front
        WebScreenTest.openPopup(home, "");
        // The popup is the current screen here, and after the payment link it loads the script
        // call in its web view. Home is left with no pending payment result.
        warmOpen(WebScreenTest.popup, SchemeReceiver.class, "tenwishapp://App_kakaopay_ok");
        assertEquals("javascript:kakaopayDlp.getAuthInfo()",
                shadowOf(WebScreenTest.popup.get().webView).getLastLoadedUrl());
        assertEquals(null, home.get().pendingPaymentResult);
    }

    @Test
    public void kakaoLinkOpensItsUrl() throws Exception {
        String[] route = {KAKAO_LINK, "WebViewActionActivity", "url", WebScreenTest.EVENT_PAGE};
        assertOpens(route, coldOpen(KakaoLinkReceiver.class, KAKAO_LINK));
        // Reset so the running-app check starts from a fresh home, not from state left by the cold
        // open.
        TestSupport.resetApp();
        assertOpens(route, warmOpen(Screens.home(), KakaoLinkReceiver.class, KAKAO_LINK));
        // a link it cannot read closes it again
        assertTrue(receive(KakaoLinkReceiver.class, "http://m.shop.example/").get().isFinishing());
    }
}
