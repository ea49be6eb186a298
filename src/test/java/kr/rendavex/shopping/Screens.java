package kr.rendavex.shopping;

import static kr.rendavex.shopping.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import butterknife.internal.DebouncingOnClickListener;

import kr.rendavex.shopping.views.ViewWeb;

/** Test helpers for the screen jobs: the home screen after start-up, the next screen a screen starts, the clock. */
final class Screens {
    /** rendauser / shop1234! signed as MD5(lower(id) + SHA256(MD5(pw))), upper-case hex */
    static final String SIGNED = "EBA6F03EDD5A147368F90A82D133E71D";

    /**
     * Only static helpers, so no instances.
     */
    private Screens() {
    }

    /**
     * A fresh app state (TestSupport.resetApp), with ButterKnife's click debounce let go: a test that ends right
     * after a click leaves it shut, and Robolectric drops the runnable that would open it again.
     */
    static void reset() throws Exception {
        TestSupport.resetApp();
        TestSupport.set(DebouncingOnClickListener.class, null, "enabled", true);
    }

    /** MainActivity started with intent, once the start-up reply has built its tabs; what it started is kept. */
    static ActivityController<MainActivity> launch(Intent intent) {
        // setup() creates, starts, resumes and shows the screen. The tabs appear only when the
        // start-up reply lands, so the wait follows.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        LinearLayout gnb = main.get().findViewById(R.id.main_gnb);
        // The message names the wait that timed out.
        assertTrue("start-up reply", waitFor(() -> gnb.getChildCount() > 0, 10000));
        return main;
    }

    /** The launcher's MainActivity once the start-up reply has built its tabs; the splash and guide it started are dropped. */
    static ActivityController<MainActivity> home() {
        ActivityController<MainActivity> main = launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        // Without this, the splash and guide would be the first intents that started() takes.
        shadowOf(main.get()).clearNextStartedActivities();
        return main;
    }

    /** The web view of a home tab, where the shop's pages make their bridge calls. */
    static ViewWeb homePage(MainActivity main, int position) {
        return ((MainPagerAdapter) main.viewPager.getAdapter()).getPageView(position).getWebView();
    }

    /** The intent the screen started last, checked to be for the given class. */
    static Intent started(Activity from, Class<? extends Activity> type) {
        // This takes the intent out of Robolectric's record, so asking again gives another intent
        // or null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Builds and resumes the screen that from started last. */
    static <T extends Activity> ActivityController<T> open(Activity from, Class<T> type) {
        return Robolectric.buildActivity(type, started(from, type)).setup();
    }

    /** Runs the main looper with its clock moved on by millis. */
    static void idleFor(long millis) {
        // Runs whatever is posted to run within millis. idleFor(0) runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Home of a returning user: auto-login with the kept id and signed password. */
    static ActivityController<MainActivity> signedInHome() {
        AppConfig config = AppConfig.getInstance(RuntimeEnvironment.getApplication());
        config.setAutoLogin(true);
        config.setId("rendauser");
        // The kept password is the signed form, as a real login leaves it, not the typed one.
        config.setPass(SIGNED);
        ActivityController<MainActivity> main = Screens.home();
        // Auto-login finishes off the main thread. initialized marks a signed-in session.
        assertTrue(waitFor(() -> SessionState.initialized, 10000));
        return main;
    }

    /** A page's call to the app, as the page navigates to it; whether the app took the navigation. */
    static boolean bridge(WebView page, String json) {
        // The JSON goes URL-encoded after the callnativefunction: scheme, as a page's navigation
        // carries it. The return tells whether the app took the url.
        return shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "callnativefunction:" + Uri.encode(json));
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
