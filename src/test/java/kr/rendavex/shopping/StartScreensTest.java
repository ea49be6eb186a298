/*
 * Tests the splash screen and first-run guide by building MainActivity from a launcher intent,
 * then opening the activities it started through Screens. The shop server's hold/release on the
 * "firstconnection" reply sets when the start-up answer arrives, which is what the splash timing
 * depends on. setUp releases any hold and clears app statics, so a held reply or a saved
 * guide-skip flag cannot carry into the next test. Timing checks measure from
 * SystemClock.uptimeMillis and idle the looper up to fixed marks after that start.
 */
package kr.rendavex.shopping;

import static kr.rendavex.shopping.Screens.idleFor;
import static kr.rendavex.shopping.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import server.shop.ShopServer;

/** The splash over start-up, the first-run guide; the splash's timing and offline paths. */
@RunWith(RobolectricTestRunner.class)
public class StartScreensTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.servers();
        // Releasing here clears a hold that an earlier test may have left, so this test's start-up
        // reply is not stuck.
        ShopServer.release("firstconnection");
        TestSupport.resetApp();
    }

    @After
    public void tearDown() throws Exception {
        Screens.reset();
    }

    @Test
    public void splashStaysOneSecondThenClosesOnStartupReply() {
        SplashActivity splash = splashWithStartupHeld();
        long start = SystemClock.uptimeMillis();
        idleFor(400);
        ShopServer.release("firstconnection");
        // The reply comes from the server on another thread, so the test polls for up to 10 s.
        // completed only records that the reply arrived; the splash must not close yet.
        assertTrue(waitFor(() -> splash.completed, 10000));
        assertFalse(splash.isFinishing());
        // Idling up to the 950 ms mark and then to the 1000 ms mark brackets the splash's
        // one-second minimum: a reply released at about 400 ms must not close it before one
        // second.
        idleFor(start + 950 - SystemClock.uptimeMillis());
        assertFalse(splash.isFinishing());
        idleFor(start + 1000 - SystemClock.uptimeMillis());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void guideShowsOnFirstRunOnlyAndItsButtonClosesIt() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, launch).setup();
        Screens.started(main.get(), SplashActivity.class);
        ActivityController<GuideActivity> guide = Screens.open(main.get(), GuideActivity.class);
        // Pausing and stopping main is what happens when the guide comes in front of it.
        main.pause().stop();
        idleFor(100);
        ViewPager pager = guide.get().findViewById(R.id.guide_viewPager);
        ImageView button = guide.get().findViewById(R.id.guide_button);
        assertEquals(3, pager.getAdapter().getCount());

        // On the first of three pages, the button moves to page 1 instead of closing the guide.
        button.performClick();
        idleFor(1000);
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(2, false); // swiped to the last page
        assertFalse(guide.get().isFinishing());
        // The same button finishes the guide only on the last page, index 2.
        button.performClick();
        assertTrue(guide.get().isFinishing());
        // These calls run the lifecycle in the order used when the front activity finishes: the
        // guide pauses, main restarts and resumes, then the guide stops and is destroyed.
        guide.pause();
        main.restart().resume();
        guide.stop().destroy();
        assertTrue(AppConfig.getInstance(null).isSkipGuide());

        // next run: the splash only
        main.pause().stop().destroy();
        // resetApp drops the AppConfig instance, so the skip flag seen on this next run must come
        // from stored settings, not from memory.
        TestSupport.resetApp();
        MainActivity again = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        Screens.started(again, SplashActivity.class);
        // After the splash, no guide intent is queued.
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void splashClosesOnLateStartupReplyOrAfterFiveSeconds() throws Exception {
        SplashActivity splash = splashWithStartupHeld();
        // At 2000 ms, past the one-second minimum, the splash still waits for the held reply, and
        // it closes only once the reply is released.
        idleFor(2000);
        assertFalse(splash.isFinishing());
        ShopServer.release("firstconnection");
        assertTrue(waitFor(splash::isFinishing, 10000));

        TestSupport.resetApp();
        SplashActivity slow = splashWithStartupHeld();
        long start = SystemClock.uptimeMillis();
        // With the reply never released, the splash must close by itself at the 5000 ms mark. The
        // 4950 ms check proves it does not close early.
        idleFor(4950);
        assertFalse(slow.isFinishing());
        idleFor(start + 5000 - SystemClock.uptimeMillis());
        assertTrue(slow.isFinishing());
        // Released after the check, so that the server is not left holding the reply.
        ShopServer.release("firstconnection");
    }

    /** The splash MainActivity starts, with the start-up reply held back by the server. */
    private static SplashActivity splashWithStartupHeld() {
        // The hold is set before MainActivity is built, so the start-up request it sends is caught
        // by the hold.
        ShopServer.hold("firstconnection");
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, launch).setup();
        ActivityController<SplashActivity> splash = Screens.open(main.get(), SplashActivity.class);
        main.pause();
        return splash.get();
    }

    @Test
    public void offlineSplashStaysAndItsOkClosesTheApp() {
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing both the Wi-Fi and the mobile network info leaves the app with no connection.
        shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        SplashActivity splash = Screens.open(main, SplashActivity.class).get();
        // At 6000 ms, past the five-second fallback, the offline splash is still up and waits on
        // its dialog.
        idleFor(6000);
        assertFalse(splash.isFinishing());

        // The latest dialog is the offline notice.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(0);
        // Pressing OK finishes both the splash and main, which ends the app.
        assertTrue(splash.isFinishing());
        assertTrue(main.isFinishing());
    }
}
