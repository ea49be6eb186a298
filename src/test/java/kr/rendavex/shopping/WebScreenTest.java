/*
 * Checks web screens and the JSON bridge pages use to call the app, against the shop and ad
 * servers. A page call is made by handing JSON to Screens.bridge on a ViewWeb belonging to home or
 * a popup. Results are read from the web view's last loaded URL, the header views, started
 * intents, private fields read by reflection, and the ad server's recorded calls. openPopup is the
 * shared path: it sends popupBrowser from the home page, then builds the WebViewActionActivity
 * that home started. It keeps that screen's controller in the static popup field, so tests can
 * drive its lifecycle.
 */
package kr.rendavex.shopping;

import static kr.rendavex.shopping.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.veldetix.sdk.VeldeTix;
import com.veldetix.sdk.etc.AFMessageBoxType;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import kr.rendavex.shopping.login.StartupRequest;
import kr.rendavex.shopping.views.VideoEnabledJsInterface;
import kr.rendavex.shopping.views.ViewWeb;
import server.ad.AdServer;

/** Web screens opened from pages, the page → app bridge commands, and a home page's fullscreen video. */
@RunWith(RobolectricTestRunner.class)
public class WebScreenTest {
    static final String EVENT_PAGE = "http://m.shop.example/apps/appCom/wish/web2014/event/eventmain.asp?eventid=e102";

    @Before
    public void setUp() throws Exception {
        TestSupport.servers();
        TestSupport.resetApp();
    }

    /** A page's bridge call: the page navigates to callnativefunction: + its encoded JSON (quotes written as '). */
    static boolean page(ViewWeb web, String json) {
        // Every ' becomes ", so JSON passed through this helper can hold no real single quote.
        // Tests that need one build their JSON and call Screens.bridge directly.
        return Screens.bridge(web, json.replace('\'', '"'));
    }

    /** The home page's popupBrowser with a header config, followed into the web screen it starts (over home). */
    static WebViewActionActivity openPopup(ActivityController<MainActivity> home, String header) {
        // The header text is pasted inside the JSON object, so it must be empty or start with a
        // comma.
        page(Screens.homePage(home.get(), 0), "{'funcname':'popupBrowser','url':'" + EVENT_PAGE + "','pageType':'event'"
                + header + "}");
        Intent next = shadowOf(home.get()).getNextStartedActivity();
        // The popup is built after home pauses and before home stops, the order Android uses when
        // one activity starts another over it.
        home.pause();
        popup = Robolectric.buildActivity(WebViewActionActivity.class, next).setup();
        home.stop();
        return popup.get();
    }

    /**
     * Each openPopup call replaces this field, and setUp never clears it.
     */
    static ActivityController<WebViewActionActivity> popup;

    @Test
    public void popupBrowserOpensPopupWithItsHeader() {
        WebViewActionActivity popup = openPopup(Screens.home(), ",'title':'에코백 페스티벌',"
                + "'openType':'OPEN_TYPE__FROM_BOTTOM','rtbs':['BTN_TYPE__CART','BTN_TYPE__SHARE']");

        assertEquals(EVENT_PAGE, shadowOf(popup.webView).getLastLoadedUrl());
        ActionActivity.ActionHeaderController header = popup.headerController;
        assertEquals("에코백 페스티벌", header.headerTitle.getText().toString());
        // OPEN_TYPE__FROM_BOTTOM shows a close button and hides the back button.
        assertEquals(View.VISIBLE, header.headerBtnClose.getVisibility());
        assertEquals(View.GONE, header.headerBtnBack.getVisibility());
        // Each rtbs entry adds one right-hand tool, in order: the cart view first, then a view
        // tagged "share".
        assertEquals(2, header.headerLayoutRightTool.getChildCount());
        assertTrue(header.headerLayoutRightTool.getChildAt(0).findViewById(R.id.header_btn_cart) != null);
        assertEquals("share", header.headerLayoutRightTool.getChildAt(1).getTag());
    }

    @Test
    public void popupCommandsReachTheirHandlers() {
        WebViewActionActivity popup = openPopup(Screens.home(), ",'rtbs':['BTN_TYPE__CART']");
        ViewWeb web = popup.webView;
        ActionActivity.ActionHeaderController header = popup.headerController;

        page(web, "{'funcname':'setCartNum','num':3}");
        assertEquals("3", ((TextView) header.cartView.findViewById(R.id.header_txt_cart_num)).getText().toString());

        page(web, "{'funcname':'hideTitle'}");
        assertEquals(View.GONE, popup.headerLayout.getVisibility());
        page(web, "{'funcname':'showTitle'}");
        assertEquals(View.VISIBLE, popup.headerLayout.getVisibility());

        page(web, "{'funcname':'changPopCaption','caption':'배송 안내'}");
        assertEquals("배송 안내", header.headerTitle.getText().toString());

        page(web, "{'funcname':'addRecentlyViewedProduct','itemid':'1001'}");
        page(web, "{'funcname':'addRecentlyViewedProduct','itemid':'1002'}");
        page(web, "{'funcname':'getRecentlyViewedProducts'}");
        // The reply is a javascript:callback load with the command name and the URI-encoded JSON
        // array, in the order the items were added: 1001, then 1002.
        assertEquals("javascript:callback('getRecentlyViewedProducts', '" + Uri.encode("[\"1001\",\"1002\"]") + "')",
                shadowOf(web).getLastLoadedUrl());

        page(web, "{'funcname':'getDeviceInfo'}");
        // getDeviceInfo answers later, so the test polls the last loaded URL for the callback
        // before decoding it.
        waitFor(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:callback('getDeviceInfo'"), 2000);
        String info = Uri.decode(shadowOf(web).getLastLoadedUrl());
        assertTrue(info, info.contains("\"psid\":\"" + MainActivity.registrationId + "\""));
        assertTrue(info, info.contains("\"version\":\"1.0\""));

        page(web, "{'funcname':'closePopup'}");
        assertTrue(popup.isFinishing());
    }

    @Test
    public void pagesTakeNoScriptFromQuotedIdsOrPlainHttp() throws Exception {
        ViewWeb web = Screens.homePage(Screens.home().get(), 0);
        // MIXED_CONTENT_NEVER_ALLOW stops a secure page from loading plain-http resources.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        // an item id with quotes comes back whole, inside the callback's string
        Screens.bridge(web, new JSONObject().put("funcname", "addRecentlyViewedProduct").put("itemid", "1003'A\"").toString());
        page(web, "{'funcname':'getRecentlyViewedProducts'}");
        // Worked case: the id 1003'A" becomes the JSON ["1003'A\""]. Uri.encode leaves ' as it is,
        // so each ' is then written as \' and the single-quoted JavaScript string stays closed
        // around the whole value.
        assertEquals("javascript:callback('getRecentlyViewedProducts', '"
                + Uri.encode("[\"1003'A\\\"\"]").replace("'", "\\'") + "')", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void appLinksWithoutTheirAppOrAStoreLeaveThePage() {
        MainActivity main = Screens.home().get();
        ViewWeb web = Screens.homePage(main, 0);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // a link naming only an app: its page in the store
        assertTrue(client.shouldOverrideUrlLoading(web, "intent:#Intent;package=com.kakao.talk;end"));
        assertEquals("market://details?id=com.kakao.talk", shadowOf(main).getNextStartedActivity().getDataString());
        // checkActivities(true) makes starting an activity that nothing resolves throw. The
        // custom-scheme link must still be consumed, returning true, so the page does not load it.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // neither the app nor a store here
        assertTrue(client.shouldOverrideUrlLoading(web, "kakaotalk://launch"));
    }

    @Test
    public void homeCommandsSetSwipeAreasAndSelectTab() throws Exception {
        ActivityController<MainActivity> home = Screens.home();
        MainActivity main = home.get();
        // Page coordinates are in a 360-wide space, scaled by content width / 360. For example, a
        // content width of 1080 gives a ratio of 3, so y2 = 200 becomes 600.
        float ratio = ViewUtil.getContentWidth(main) / 360f;

        page(Screens.homePage(main, 0), "{'funcname':'setSwipeCancelArea','width':360,'x1':0,'y1':100,'x2':360,'y2':200}");
        List<PointPair> areas = swipeAreas(main);
        assertEquals(1, areas.size());
        assertEquals((int) (200 * ratio), areas.get(0).end.y);
        page(Screens.homePage(main, 0), "{'funcname':'setSwipeCancelAreaList','width':360,'items':["
                + "{'x1':0,'y1':10,'x2':100,'y2':50},{'x1':0,'y1':300,'x2':360,'y2':420}]}");
        areas = swipeAreas(main);
        // The list command gives two areas, not three, so it replaces the single area set before
        // rather than adding to it.
        assertEquals(2, areas.size());
        assertEquals((int) (300 * ratio), areas.get(1).start.y);

        // a popup page selects the "best" tab with its own URL: home comes back with that tab
        WebViewActionActivity popup = openPopup(home, "");
        String best = "http://m.shop.example/apps/appCom/wish/web2014/award/best.asp?sort=week";
        page(popup.webView, "{'funcname':'selectGNBMenu','menuid':'best','url':'" + best + "'}");
        Intent back = shadowOf(popup).getNextStartedActivity();
        // The intent from the popup reaches home in Android's order for a restarting activity:
        // restart, then newIntent, then resume. Home then shows tab 1 with the page's own URL.
        home.restart().newIntent(back).resume();
        assertEquals(1, main.viewPager.getCurrentItem());
        assertEquals(best, shadowOf(Screens.homePage(main, 1)).getLastLoadedUrl());
    }

    @Test
    public void homePageVideoGoesFullscreenOnItsOwnScreen() {
        ActivityController<MainActivity> home = Screens.home();
        ViewWeb web = Screens.homePage(home.get(), 0);
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        View video = new View(home.get());
        boolean[] hidden = {false};
        // The callback sets hidden[0], which records that the page's fullscreen was ended. The app
        // must move this same view onto a VideoActivity as the first child of rootView.
        chrome.onShowCustomView(video, () -> hidden[0] = true);
        ActivityController<VideoActivity> screen = Screens.open(home.get(), VideoActivity.class);
        assertSame(video, ((ViewGroup) screen.get().findViewById(R.id.rootView)).getChildAt(0));

        // the page's video ends: its screen closes
        ((VideoEnabledJsInterface) shadowOf(web).getJavascriptInterface("_VideoEnabledWebView")).notifyVideoEnd();
        Screens.idleFor(0);
        assertTrue(screen.get().isFinishing());
        assertTrue(hidden[0]);

        // Back on the video's screen ends the page's fullscreen
        hidden[0] = false;
        // The first callback has already fired, so a new one is given for the Back case.
        chrome.onShowCustomView(video, () -> hidden[0] = true);
        screen = Screens.open(home.get(), VideoActivity.class);
        screen.get().onBackPressed();
        assertTrue(screen.get().isFinishing());
        assertTrue(hidden[0]);
    }

    @SuppressWarnings("unchecked")
    static List<PointPair> swipeAreas(MainActivity main) throws Exception {
        // Reads the pager's private list of areas where swiping is cancelled.
        return (List<PointPair>) TestSupport.get(TouchableAreaViewPager.class, main.viewPager, "notTouchAreas");
    }

    @Test
    public void campaignCommandsReachTheSdk() throws Exception {
        MainActivity main = Screens.home().get();
        ViewWeb web = Screens.homePage(main, 0);
        // Clearing the recorded calls here means only the commands below count, not the calls made
        // at start-up.
        AdServer.reset();

        page(web, "{'funcname':'setNudgeTrack','cmdType':'loadNshow','idx':2,'param1':''}");
        assertTrue(waitFor(() -> adCalled("POST /ad_requests", "2"), 5000));
        // incrCustParam raises "visit" by 2, from unset to 2, and also sets MainActivity's private
        // skipNextAd.
        page(web, "{'funcname':'setNudgeTrack','cmdType':'incrCustParam','idx':3,'param1':'visit','param2':2}");
        assertTrue(waitFor(() -> adCalled("POST /ad_requests", "3"), 5000));
        assertEquals(2, VeldeTix.getInstance(main).getCustomParameterValue("visit"));
        assertEquals(true, TestSupport.get(MainActivity.class, main, "skipNextAd"));

        // message-box campaigns (the notice page lists them) shown by their token; this one opens its link
        String[] box = new String[1];
        VeldeTix.getInstance(main).setMessageBoxType(AFMessageBoxType.COMMERCE);
        VeldeTix.getInstance(main).loadMesageBox(json -> box[0] = json);
        assertTrue(waitFor(() -> box[0] != null, 5000));
        JSONArray items = new JSONArray(box[0]);
        JSONObject push = items.getJSONObject(1);
        Uri link = Uri.parse("http://m.shop.example/apps/appCom/wish/web2014/event/eventmain.asp?eventid=202");
        // The token is URI-encoded for showCampaignNg. Showing the campaign sends PUT
        // /ad_impressions/<id> and opens the campaign's link.
        page(web, new JSONObject().put("funcname", "showCampaignNg")
                .put("nudgeToken", Uri.encode(push.getString("nudge_token"))).toString());
        String display = "PUT /ad_impressions/" + push.getInt("id");
        assertTrue(waitFor(() -> adCalled(display, null), 5000));
        assertEquals(link, shadowOf(main).getNextStartedActivity().getData());
        // a popupBrowser with a token (not encoded there) shows only that campaign, no web screen
        page(web, new JSONObject().put("funcname", "popupBrowser").put("url", EVENT_PAGE).put("pageType", "event")
                .put("nudgeToken", push.getString("nudge_token")).toString());
        assertEquals(link, shadowOf(main).getNextStartedActivity().getData());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void eventPageAdWaitsForReturnFromBackground() throws Exception {
        ActivityController<MainActivity> home = Screens.home();
        // the start-up reply's ad slots "main,prd,event": event pages get event index 3
        ((StartupRequest) TestSupport.get(MainActivity.class, home.get(), "startup")).ngmmtFlags = "0,2,3";
        AdServer.reset();
        openPopup(home, "");
        // Opening the popup alone must not request the event ad within one second.
        assertFalse(waitFor(() -> adCalled("POST /ad_requests", "3"), 1000));

        // Sending the popup to the background and bringing it back is what triggers the ad request
        // with event_index 3.
        popup.pause().stop();
        popup.restart().resume();
        assertTrue(waitFor(() -> adCalled("POST /ad_requests", "3"), 5000));
    }

    /** Whether the ad stand-in got this call (for this event index, unless null). */
    static boolean adCalled(String methodAndPath, String eventIndex) {
        // Scans every recorded call. A call matches on "METHOD path", and also on its event_index
        // form field when an index is given.
        for (AdServer.Call call : AdServer.calls()) {
            if ((call.method + " " + call.path).equals(methodAndPath)
                    && (eventIndex == null || eventIndex.equals(call.form.get("event_index")))) {
                return true;
            }
        }
        return false;
    }
}
