package kr.rendavex.shopping;

import static kr.rendavex.shopping.TestSupport.waitFor;
import static kr.rendavex.shopping.WebScreenTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import kr.rendavex.shopping.login.SignUtil;
import kr.rendavex.shopping.views.ViewWeb;
import server.shop.ShopServer;

/** A page's upload call, the picker, the upload to the page's URL and the answer the page gets. */
@RunWith(RobolectricTestRunner.class)
public class ImageUploadTest {
    static final String UPLOAD = "{'funcname':'uploadImage','upurl':"
            + "'http://m.shop.example/apps/appCom/wish/web2014/common/imageUpload.asp','paramname':'upfile'}";

    @Before
    public void setUp() throws Exception {
        TestSupport.servers();
        TestSupport.resetApp();
    }

    /** Home started by a user with auto-login kept, once the login (and its session cookie) is in. */
    static ActivityController<MainActivity> startLoggedIn() {
        AppConfig config = AppConfig.getInstance(org.robolectric.RuntimeEnvironment.getApplication());
        config.setAutoLogin(true);
        config.setId("rendauser");
        // The password is kept signed, as the app stores it for auto-login.
        config.setPass(SignUtil.sign("rendauser", "shop1234!"));
        ActivityController<MainActivity> home = Screens.home();
        // Waits for the login to finish, since the upload needs its session cookie.
        assertTrue(waitFor(() -> SessionState.initialized, 5000));
        return home;
    }

    /** The picker the page's call opened, answered with the given file. */
    static void pick(MainActivity main, File file) {
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());
        assertEquals("image/*", picker.intent.getType());
        // Delivers the answer to the screen's onActivityResult with the picker's own intent.
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    static File photo() throws Exception {
        File file = File.createTempFile("photo", ".png");
        // A blank 1400 by 1050 PNG; its content does not matter.
        ImageIO.write(new BufferedImage(1400, 1050, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    static boolean spinnerShown(BaseActivity activity) throws Exception {
        return ((LoadingDialog) TestSupport.get(BaseActivity.class, activity, "progressDialog")).isShowing();
    }

    static String lastCallback(ViewWeb web) {
        String url = shadowOf(web).getLastLoadedUrl();
        // The callback's arguments are URL-encoded inside the javascript: URL; any other loaded
        // URL gives "", so the startsWith checks fail.
        return url.startsWith("javascript:callback(") ? Uri.decode(url) : "";
    }

    @Test
    public void pickedImageIsUploadedAndPageGetsItsName() throws Exception {
        MainActivity main = startLoggedIn().get();
        ViewWeb web = Screens.homePage(main, 0);

        page(web, UPLOAD);
        pick(main, photo());
        assertTrue(waitFor(() -> lastCallback(web).startsWith("javascript:callback('uploadImage'"), 10000));
        // The newest stored upload is the one from this test.
        List<String> stored = ShopServer.uploads();
        assertEquals("javascript:callback('uploadImage', '{\"name\":\"" + stored.get(stored.size() - 1) + "\"}')",
                lastCallback(web));
        // The picked PNG is stored with a .jpg name.
        assertTrue(stored.get(stored.size() - 1).endsWith(".jpg"));
    }

    @Test
    public void failedUploadShowsServerErrorAndPageCanAskAgain() throws Exception {
        MainActivity main = startLoggedIn().get();
        ViewWeb web = Screens.homePage(main, 0);

        // an unreadable pick goes up empty and the server says why; the page's view stays registered
        page(web, UPLOAD);
        pick(main, new File("/nonexistent/photo.png"));
        assertTrue(waitFor(() -> "이미지를 읽을 수 없습니다. 다른 사진을 골라 주세요.".equals(ShadowToast.getTextOfLatestToast()),
                10000));
        // The spinner must be hidden after a failed upload as well.
        assertFalse(spinnerShown(main));
        // the page asks again (registering its view a second time) and this upload goes through
        page(web, UPLOAD);
        pick(main, photo());
        assertTrue(waitFor(() -> lastCallback(web).startsWith("javascript:callback('uploadImage'"), 10000));
    }

    @Test
    public void uploadCallWhileNoScreenIsCurrentOpensNoPicker() {
        ActivityController<MainActivity> home = Screens.home();
        ViewWeb web = Screens.homePage(home.get(), 0);
        // the page asks as home pauses, before another screen resumes
        home.pause();
        page(web, UPLOAD);
        // No screen is current, so no picker is started.
        assertEquals(null, shadowOf(home.get()).getNextStartedActivityForResult());
    }

    @Test
    public void pickWithoutPendingUploadShowsRetryAndHidesSpinner() throws Exception {
        MainActivity main = Screens.home().get();
        // the picker answers after the app was restarted: the page's upload URL is gone
        main.onActivityResult(995, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/photo.png")));
        assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
        assertFalse(spinnerShown(main));
    }
}
