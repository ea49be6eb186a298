/*
 * Exercises sign-in and sign-out end to end against the local shop and ad servers. Login is
 * reached from a web page's bridge call, the side menu (LNB), settings and a deep link. A
 * successful login sends the id with the signed password, reloads the calling page, fills the LNB
 * profile and gives the ad SDK a user id, while the auto-login box decides whether the next run
 * signs in by itself. Logout from settings, a page or a deep link reaches the server, clears the
 * kept id, password, cookie and SDK user, and starts home with home=yes. The remaining tests cover
 * refused logins, the pages the login screen opens and the device id.
 */
package kr.rendavex.shopping;

import static kr.rendavex.shopping.Screens.idleFor;
import static kr.rendavex.shopping.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.veldetix.ads.AFUserProfile;
import com.veldetix.sdk.etc.AFUserType;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import kr.rendavex.shopping.login.DeviceIdentifier;
import kr.rendavex.shopping.views.ViewWeb;
import server.ad.AdServer;
import server.shop.ShopServer;

/** Login from its entry points, logout; refusals and the pages the login screen opens; the device id they send. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    /** the id the ad SDK is given: MD5("rendauser" + "RENDAUSER") */
    static final String SDK_USER = "A5AB9083F6280038E4BDFBFD28F8D163";

    @Before
    public void setUp() throws Exception {
        TestSupport.servers();
        // Screens.reset also turns ButterKnife's click debounce back on, so every performClick in
        // a test is delivered even when clicks follow each other closely.
        Screens.reset();
        AdServer.reset();
    }

    @After
    public void tearDown() throws Exception {
        // Reset again after the test so the debounce and app state it leaves do not carry into the
        // next test.
        Screens.reset();
    }

    @Test
    public void loginFromWebPageSignsInAndReloadsThePage() {
        ActivityController<MainActivity> main = Screens.home();
        View lnb = main.get().findViewById(R.id.lnb_root);
        lnb.findViewById(R.id.recent_order_button).performClick();
        // idleFor(150) runs what the click posted to the main looper before the started screen is
        // looked for; the same step follows the other LNB and settings button clicks below.
        idleFor(150);
        ActivityController<WebViewActionActivity> orders = Screens.open(main.get(), WebViewActionActivity.class);
        // Home is paused and stopped as the order page covers it, the way the platform would when
        // a new screen opens on top.
        main.pause().stop();
        ViewWeb page = orders.get().webView;
        // The page asks for login through the bridge's popupLogin call with an empty back path.
        Screens.bridge(page, "{\"funcname\":\"popupLogin\",\"backpath\":\"\"}");
        ActivityController<LoginActivity> login = Screens.open(orders.get(), LoginActivity.class);
        orders.pause();
        signIn(login.get(), "rendauser", "shop1234!");
        // The login screen finishes itself once the sign-in reply has been handled, so its
        // finishing is the signal that the whole round trip is done.
        assertTrue(waitFor(login.get()::isFinishing, 10000));

        JsonObject sent = ShopServer.lastRequest("login");
        assertEquals("rendauser", sent.get("id").getAsString());
        // The password is not sent as typed: the typed value arrives as Screens.SIGNED.
        assertEquals(Screens.SIGNED, sent.get("password").getAsString());
        // With an empty backpath the calling page is reloaded in place by script rather than sent
        // to another address.
        assertEquals("javascript:document.location.reload();", shadowOf(page).getLastLoadedUrl());
        assertEquals(2, SessionState.getInstance().cartCount); // the headers' cart badge
        // Waited for rather than asserted at once, because the new-order mark is set
        // asynchronously after sign-in.
        assertTrue(waitFor(() -> lnb.findViewById(R.id.recent_order_new_image).getVisibility() == View.VISIBLE, 10000));
        assertEquals("Hello, rendauser", Screens.text(lnb, R.id.profile_main_text));
        assertEquals("쿠폰 : 2장", Screens.text(lnb, R.id.profile_cpn_text));
        assertEquals("마일리지 : 3,500P", Screens.text(lnb, R.id.profile_mile));
        ImageView icon = lnb.findViewById(R.id.profile_image);
        assertEquals(R.drawable.thumb_member05, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // equalsIgnoreCase accepts the SDK's id in either letter case.
        assertTrue(SDK_USER.equalsIgnoreCase(AFUserProfile.getInstance().getUserId()));
        AppConfig config = AppConfig.getInstance(null);
        // The auto-login box starts ticked, so a plain sign-in keeps the id and signed password
        // for the next run.
        assertTrue(config.isAutoLogin());
        assertEquals("rendauser", config.getId());
        assertEquals(Screens.SIGNED, config.getPass());
    }

    @Test
    public void autoLoginBoxLeftUntickedSignsInForThisRunOnly() throws Exception {
        LoginActivity login = loginFromLnb();
        // One click unticks the box that starts ticked; idleFor(0) runs whatever the click posted.
        login.findViewById(R.id.login_checkbox_autologin).performClick();
        idleFor(0);
        signIn(login, "rendauser", "shop1234!");
        assertTrue(waitFor(login::isFinishing, 10000));
        assertFalse(AppConfig.getInstance(null).isAutoLogin());

        JsonObject sent = ShopServer.lastRequest("login");
        Screens.reset(); // the next run
        Screens.home();
        // Fails after 1.5 s because no session starts without auto-login. The next line shows that
        // the last login request is still the same object, so none was sent.
        assertFalse(waitFor(() -> SessionState.initialized, 1500));
        assertSame(sent, ShopServer.lastRequest("login"));
    }

    @Test
    public void logoutFromSettingsIsSentOnceAndShowsHome() {
        // signedInHome signs in through auto-login so there is a session to end.
        ActivityController<MainActivity> main = Screens.signedInHome();
        // Counted first so the test can prove exactly one more logout reaches the server.
        int logouts = ShopServer.logouts();
        main.get().findViewById(R.id.setting_button).performClick();
        idleFor(150);
        ActivityController<SettingActivity> settings = Screens.open(main.get(), SettingActivity.class);
        main.pause().stop();
        // When signed in, the settings action button logs out and asks for confirmation in a
        // dialog.
        settings.get().findViewById(R.id.setting_btn_action).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idleFor(0) runs the work the dialog's positive button posted.
        idleFor(0);

        assertTrue(waitFor(() -> ShopServer.logouts() > logouts, 10000));
        Intent home = Screens.started(settings.get(), MainActivity.class);
        assertEquals("yes", home.getStringExtra("home"));
        assertNull(shadowOf(settings.get()).getNextStartedActivity()); // home once
        settings.pause();
        // The home intent is delivered to the existing MainActivity, which is then restarted and
        // resumed as if the user came back to it.
        main.newIntent(home).restart().resume();
        View lnb = main.get().findViewById(R.id.lnb_root);
        // The LNB's sign-in buttons reappear once it shows the signed-out profile.
        assertTrue(waitFor(() -> lnb.findViewById(R.id.profile_buttons_container).getVisibility() == View.VISIBLE, 10000));
        assertEquals(logouts + 1, ShopServer.logouts());
        assertFalse(SessionState.initialized);
        // Id and password are cleared to empty strings, not null.
        assertEquals("", AppConfig.getInstance(null).getId());
        assertEquals("", AppConfig.getInstance(null).getPass());
        assertNull(CookieManager.getInstance().getCookie("http://m.shop.example"));
        // The ad SDK's user is back to guest with no id.
        assertEquals(AFUserType.GUEST, AFUserProfile.getInstance().getUserType());
        assertNull(AFUserProfile.getInstance().getUserId());
        assertEquals("Welcome 10x10", Screens.text(lnb, R.id.profile_main_text));
    }

    @Test
    public void logoutFromWebPageAndDeepLinkIsSent() throws Exception {
        MainActivity main = Screens.signedInHome().get();
        int logouts = ShopServer.logouts();
        // The first home tab's page sends callLogout through the bridge.
        Screens.bridge(Screens.homePage(main, 0), "{\"funcname\":\"callLogout\"}");
        assertTrue(waitFor(() -> ShopServer.logouts() == logouts + 1, 10000));
        assertFalse(SessionState.initialized);
        assertEquals("yes", Screens.started(main, MainActivity.class).getStringExtra("home"));

        // A fresh run that signs in again, so the deep link has a session to end.
        TestSupport.resetApp();
        Screens.signedInHome();
        // The App_logout deep link reaches SchemeReceiver, which also starts home with home=yes.
        Activity link = Robolectric.buildActivity(SchemeReceiver.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("tenwishapp://App_logout"))).setup().get();
        assertTrue(waitFor(() -> ShopServer.logouts() == logouts + 2, 10000));
        assertFalse(SessionState.initialized);
        assertEquals("yes", Screens.started(link, MainActivity.class).getStringExtra("home"));
    }

    @Test
    public void loginOpensFromLnbSettingsAndDeepLink() {
        // Signed out: the LNB login button, the settings action button and the App_login deep link
        // each start LoginActivity.
        ActivityController<MainActivity> main = Screens.home();
        main.get().findViewById(R.id.login_button).performClick();
        idleFor(150);
        Screens.started(main.get(), LoginActivity.class);
        // started() takes the last started intent off Robolectric's queue, so the earlier login
        // intent does not get in the way of this check.
        main.get().findViewById(R.id.setting_button).performClick();
        idleFor(150);
        ActivityController<SettingActivity> settings = Screens.open(main.get(), SettingActivity.class);
        main.pause().stop();
        settings.get().findViewById(R.id.setting_btn_action).performClick();
        Screens.started(settings.get(), LoginActivity.class);

        Activity link = Robolectric.buildActivity(SchemeReceiver.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("tenwishapp://App_login"))).setup().get();
        Screens.started(link, LoginActivity.class);
    }

    @Test
    public void loginRefusalsShowTheServersMessage() {
        LoginActivity login = loginFromLnb();
        // A wrong password is refused with the server's message in a toast, and the screen stays
        // open for another try.
        signIn(login, "rendauser", "wrong");
        assertTrue(waitFor(() -> ShadowToast.getLatestToast() != null, 10000));
        assertEquals("아이디 또는 비밀번호가 일치하지 않습니다.", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertFalse(SessionState.initialized);

        // a locked account: the message with a link to its page
        signIn(login, "sleeper", "zzz2024");
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 10000));
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("장기간 로그인하지 않아 휴면 상태인 계정입니다. 본인 확인 후 이용해 주세요.",
                shadowOf(alert).getMessage().toString());
        // The positive button opens the password-finding page in a web screen.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(0);
        assertEquals("http://m.shop.example/apps/appCom/wish/web2014/member/find_idpw.asp?t=pw",
                Screens.started(login, WebViewActionActivity.class).getStringExtra("url"));
        assertFalse(SessionState.initialized);
    }

    @Test
    public void loginScreenOpensFindIdFindPasswordJoinAndNonMemberPages() {
        LoginActivity login = loginFromLnb();
        String pages = "https://m.shop.example/apps/appCom/wish/web2014/";
        int[] buttons = {R.id.login_btn_findid, R.id.login_btn_findpw, R.id.login_btn_join, R.id.login_btn_nonmember};
        String[] urls = {"member/find_idpw.asp?t=id", "member/find_idpw.asp?t=pw", "member/join.asp",
                "login/login_nonmember.asp"};
        // idleFor(0) runs each click's posted start before the intent is read, and started()
        // removes it so the next button is checked on its own.
        for (int i = 0; i < buttons.length; i++) {
            login.findViewById(buttons[i]).performClick();
            idleFor(0);
            assertEquals(pages + urls[i], Screens.started(login, WebViewActionActivity.class).getStringExtra("url"));
        }
        assertTrue(login.isFinishing()); // the non-member page replaces it
    }

    @Test
    public void deviceIdWithoutAndroidIdIsNotEmptyAndKeptForTheNextRun() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Robolectric supplies no ANDROID_ID here, so the id has to come from elsewhere.
        assertNull(Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID));
        String id = DeviceIdentifier.getDeviceUuid(app);
        assertFalse(id.isEmpty());
        Screens.reset(); // the next run
        // The same id after reset shows it is kept across runs, not made anew on each call.
        assertEquals(id, DeviceIdentifier.getDeviceUuid(app));
    }

    @Test
    public void deviceIdWithExternalStorageTheAppMayNotWriteIsNotEmpty() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File storage = new File(app.getCacheDir(), "storage"); // a file, so nothing can be written under it
        assertTrue(storage.createNewFile());
        // External storage is reported mounted but points at that file, so nothing can be stored
        // there, and the id must still be non-empty.
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertFalse(DeviceIdentifier.getDeviceUuid(app).isEmpty());
    }

    /** The login screen the LNB's login button opens on the home screen. */
    private static LoginActivity loginFromLnb() {
        // Starts from a signed-out home.
        MainActivity main = Screens.home().get();
        main.findViewById(R.id.login_button).performClick();
        idleFor(150);
        return Screens.open(main, LoginActivity.class).get();
    }

    /**
     * Fills both fields and taps login. The reply is handled asynchronously, so callers wait on
     * its effects.
     */
    private static void signIn(LoginActivity login, String id, String password) {
        ((EditText) login.findViewById(R.id.login_input_id)).setText(id);
        ((EditText) login.findViewById(R.id.login_input_pw)).setText(password);
        login.findViewById(R.id.login_btn_login).performClick();
    }
}
