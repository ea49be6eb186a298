package kr.rendavex.shopping;

import static kr.rendavex.shopping.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Test helpers for the screen jobs: the home screen after start-up, the next screen a screen starts, the clock. */
final class Screens {
    private Screens() {
    }

    /** The launcher's MainActivity once the start-up reply has built its tabs; the splash and guide it started are dropped. */
    static ActivityController<MainActivity> home() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, launch).setup();
        LinearLayout gnb = main.get().findViewById(R.id.main_gnb);
        assertTrue("start-up reply", waitFor(() -> gnb.getChildCount() > 0, 10000));
        while (shadowOf(main.get()).getNextStartedActivity() != null) {
            // dropped
        }
        return main;
    }

    /** The intent the screen started last, checked to be for the given class. */
    static Intent started(Activity from, Class<? extends Activity> type) {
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
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
