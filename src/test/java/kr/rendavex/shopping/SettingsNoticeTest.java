/*
 * Checks the settings and notices screens against the local shop and ad servers. Settings show the
 * signed-in id, the logout button and the current and latest versions, switch push registration
 * with the ad service, and open the terms, privacy and customer-centre pages. A table of version
 * pairs checks which version is shown as latest. Notices clear the LNB's new mark, store when they
 * were seen and post the SDK message box to the notice page, which the PostingWebView shadow
 * records. When the message box fails they fall back to a plain notice URL. The stored time is
 * later sent in the LNB's lnbpersonal request.
 */
package kr.rendavex.shopping;

import static kr.rendavex.shopping.Screens.idleFor;
import static kr.rendavex.shopping.Screens.text;
import static kr.rendavex.shopping.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import server.ad.AdServer;
import server.shop.ShopServer;

/** Settings, notices; versions the settings compare. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SettingsNoticeTest.PostingWebView.class)
public class SettingsNoticeTest {
    /**
     * The push id saved in setUp. It turns up as the notice page's pid and in push registration
     * calls.
     */
    static final String PUSH_ID = "push-0001";

    /** Robolectric's WebView that also keeps what postUrl sends. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * Null until postUrl is called; tests wait on postedData to know the post happened.
         */
        String postedUrl;
        byte[] postedData;

        /**
         * Replaces the shadow's postUrl and only records its arguments.
         */
        @Implementation
        protected void postUrl(String url, byte[] postData) {
            postedUrl = url;
            postedData = postData;
        }
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.servers();
        Screens.reset();
        AdServer.reset();
        // a device registered for push before
        RuntimeEnvironment.getApplication().getSharedPreferences("gcm_stand_in", 0).edit().putString("regId", PUSH_ID).commit();
    }

    @After
    public void tearDown() throws Exception {
        Screens.reset();
    }

    @Test
    public void settingsShowSessionPushSwitchVersionsAndPages() {
        // Signed in, so the id is shown and the action button carries the logout image.
        ActivityController<MainActivity> main = Screens.signedInHome();
        main.get().findViewById(R.id.setting_button).performClick();
        idleFor(150);
        SettingActivity settings = Screens.open(main.get(), SettingActivity.class).get();
        main.pause().stop();
        View body = settings.findViewById(android.R.id.content);
        assertEquals("rendauser", text(body, R.id.setting_textview_id));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.setting_textview_id).getVisibility());
        assertEquals(R.drawable.btn_set_logout, drawable(settings, R.id.setting_btn_action));
        assertEquals("현재버전 1.0", text(body, R.id.setting_textview_version));
        assertEquals("최신버전 1.0", text(body, R.id.setting_textview_latest_version));

        // The number of ad calls so far, so only registrations made by the toggles below are
        // looked at.
        int calls = AdServer.calls().size();
        settings.findViewById(R.id.setting_img_noti_checkbox).performClick();
        assertEquals(R.drawable.checkbox_off, drawable(settings, R.id.setting_img_noti_checkbox));
        // Turning push off registers the string "null" as the push id.
        assertTrue(waitFor(() -> pushRegistrations(calls).contains("null"), 10000));
        // Lets the first toggle's posted work finish before the second click.
        idleFor(0);
        settings.findViewById(R.id.setting_img_noti_checkbox).performClick();
        assertEquals(R.drawable.checkbox_on, drawable(settings, R.id.setting_img_noti_checkbox));
        // Turning it back on registers the stored push id again.
        assertTrue(waitFor(() -> pushRegistrations(calls).contains(PUSH_ID), 10000));

        String pages = "m.shop.example/apps/appCom/wish/web2014/";
        int[] buttons = {R.id.setting_btn_terms, R.id.setting_btn_privacy, R.id.setting_btn_go_cscenter};
        // Terms and privacy use https, the customer centre http.
        String[] urls = {"https://" + pages + "member/pop_viewUsageTerms.asp", "https://" + pages + "member/pop_viewPrivateTerms.asp",
                "http://" + pages + "cscenter/index.asp"};
        for (int i = 0; i < buttons.length; i++) {
            // idleFor(0) before each click runs what the previous click left on the looper.
            idleFor(0);
            settings.findViewById(buttons[i]).performClick();
            assertEquals(urls[i], Screens.started(settings, WebViewActionActivity.class).getStringExtra("url"));
        }
    }

    @Test
    public void settingsCompareUnusualLatestVersions() {
        ActivityController<MainActivity> main = Screens.home();
        String[][] cases = {
                {"1.0", "2.1.3", "2.1.3"}, // three parts: not a float
                {"1.9", "1.10", "1.10"}, // 10 after 9
                {"1.10", "1.9", "1.10"},
        };
        // Each case opens a new settings screen, which reads the static versions as it is built;
        // c[2] is the latest version it must show.
        for (String[] c : cases) {
            // Worked cases: 1.0 against 2.1.3 shows 2.1.3, and both 1.9 against 1.10 and 1.10
            // against 1.9 show 1.10. So the parts are compared as whole numbers, not as decimals.
            MainActivity.appVersionName = c[0];
            MainActivity.latestVersionName = c[1]; // as the start-up reply's lastversionname leaves it
            main.get().findViewById(R.id.setting_button).performClick();
            idleFor(150);
            ActivityController<SettingActivity> settings = Screens.open(main.get(), SettingActivity.class);
            assertEquals("최신버전 " + c[2], text(settings.get().findViewById(android.R.id.content),
                    R.id.setting_textview_latest_version));
            // Settings is destroyed, and home paused and resumed, so the next case starts from
            // home again.
            settings.pause().stop().destroy();
            main.pause().resume();
        }
    }

    @Test
    public void noticesKeepLastSeenTimeAndGetTheSdkMessageBox() throws Exception {
        ActivityController<MainActivity> main = Screens.home();
        View lnb = main.get().findViewById(R.id.lnb_root);
        // Waited for because the new-notice mark is set asynchronously after start-up.
        assertTrue(waitFor(() -> lnb.findViewById(R.id.noti_new_image).getVisibility() == View.VISIBLE, 10000));
        lnb.findViewById(R.id.noti_button).performClick();
        // The mark hides on the click itself, before the notice screen opens.
        assertEquals(View.INVISIBLE, lnb.findViewById(R.id.noti_new_image).getVisibility());
        NoticeActivity notice = Screens.open(main.get(), NoticeActivity.class).get();
        main.pause().stop();
        // The seen time is stored under lastDate as a "yyyy-MM-dd HH:mm:ss" string.
        String seen = AppConfig.getInstance(null).getString("lastDate");
        assertTrue(seen, seen.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

        PostingWebView web = Shadow.extract(notice.webView);
        // The notice page is posted rather than loaded, once the SDK message box has arrived.
        assertTrue(waitFor(() -> web.postedData != null, 10000));
        assertEquals("http://m.shop.example/apps/appCom/wish/web2014/common/popNotiListNg.asp", web.postedUrl);
        // The body is a URL-encoded form carrying pid and njson.
        Map<String, String> form = form(new String(web.postedData, StandardCharsets.UTF_8));
        assertEquals(PUSH_ID, form.get("pid"));
        JSONArray messages = new JSONArray(form.get("njson"));
        // njson carries the test ad server's two messages, in order.
        assertEquals(2, messages.length());
        assertEquals("Up to 50% off until Sunday.", messages.getJSONObject(0).getString("message"));
        assertTrue(AdServer.calls().stream().anyMatch(c -> c.path.equals("/message_box")));

        // the next LNB call tells the server when notices were last seen
        main.restart().resume();
        idleFor(0);
        CategoryManager.getInstance().load(true);
        // lastconfirmtime must equal the stored lastDate string exactly.
        assertTrue(waitFor(() -> seen.equals(lastConfirmTime()), 10000));
    }

    @Test
    public void noticesFallBackToTheNoticeListWithoutMessageBox() {
        MainActivity main = Screens.home().get();
        // Two failures are queued, so the message box request fails on both tries. The screen then
        // loads the list URL with the push id instead of posting.
        AdServer.failNext("/message_box", null);
        AdServer.failNext("/message_box", null);
        main.findViewById(R.id.noti_button).performClick();
        NoticeActivity notice = Screens.open(main, NoticeActivity.class).get();
        assertTrue(waitFor(() -> shadowOf(notice.webView).getLastLoadedUrl() != null, 10000));
        assertEquals("http://m.shop.example/apps/appCom/wish/web2014/common/popNotiListN.asp?pid=" + PUSH_ID,
                shadowOf(notice.webView).getLastLoadedUrl());
        assertEquals(2, AdServer.calls().stream().filter(c -> c.path.equals("/message_box")).count());
        // Nothing was posted in the fallback.
        assertEquals(null, ((PostingWebView) Shadow.extract(notice.webView)).postedData);
    }

    @Test
    public void noticeTappedWhileNoScreenIsCurrentOpensNothing() {
        ActivityController<MainActivity> main = Screens.home();
        // the tap lands as home pauses, before another screen resumes
        main.pause();
        main.get().findViewById(R.id.noti_button).performClick();
        // No intent at all: the tap does nothing while home is paused.
        assertNull(shadowOf(main.get()).getNextStartedActivity());
    }

    /**
     * Null until an lnbpersonal request has been made, so the waitFor that uses it keeps polling
     * until then.
     */
    private static String lastConfirmTime() {
        return ShopServer.lastRequest("lnbpersonal") == null ? null
                : ShopServer.lastRequest("lnbpersonal").get("lastconfirmtime").getAsString();
    }

    /**
     * The resource id that Robolectric records as the source of the ImageView's drawable.
     */
    private static int drawable(SettingActivity settings, int id) {
        return shadowOf(((ImageView) settings.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The push ids the SDK registered with the ad service since the first calls. */
    private static List<String> pushRegistrations(int from) {
        // Only calls from index from onward are kept, so registrations made before the toggles are
        // ignored.
        List<AdServer.Call> calls = AdServer.calls();
        return calls.subList(from, calls.size()).stream().filter(c -> c.path.equals("/push_notifications/register"))
                .map(c -> c.form.get("push_id")).collect(Collectors.toList());
    }

    /** A form body decoded as a server does. */
    private static Map<String, String> form(String body) throws Exception {
        Map<String, String> form = new HashMap<>();
        // Each pair is split at its first '='. The key is taken raw, and only the value is
        // URL-decoded as UTF-8.
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        // Fails here if the posted body had no njson field.
        assertNotNull(form.get("njson"));
        return form;
    }
}
