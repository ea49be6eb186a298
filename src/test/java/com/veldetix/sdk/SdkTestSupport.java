package com.veldetix.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.veldetix.ads.AFUserProfile;
import com.veldetix.ads.DeviceInfo;
import com.veldetix.sdk.etc.AFConfig;
import com.veldetix.sdk.etc.AFGlobal;
import com.veldetix.sdk.iap.AFPurchaseManager;
import com.veldetix.sdk.iap.AFPurchaseQueue;
import com.veldetix.sdk.iap.AFTestPurchaseQueue;
import com.veldetix.sdk.packet.AFImageCacheTable;
import com.veldetix.sdk.push.AFPushManager;
import com.veldetix.sdk.push.AFPushTokenQueue;
import com.veldetix.sdk.request.AFRequestManager;
import com.veldetix.sdk.view.AFActivityManager;
import com.veldetix.sdk.view.AFViewManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import kr.rendavex.shopping.TestSupport;

import server.ad.AdServer;

/**
 * SDK test helpers: the ad stand-in, a fresh SDK in a plain activity (the SDK keeps its singletons
 * and listeners in statics, which Robolectric keeps between tests), and waiting with the main looper
 * and its clock running (the SDK calls back through it and its views animate on it).
 */
public final class SdkTestSupport {
    /**
     * Only static helpers; never instantiated.
     */
    private SdkTestSupport() {
    }

    /** Starts the ad stand-in with nothing kept, forgets the SDK's state and opens a plain activity. */
    public static Activity start() throws Exception {
        AdServer.start();
        AdServer.reset();
        resetSdk();
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** start(), then a session with an API key, waiting until its reply (the device's ids) is kept and its request is done. */
    public static Activity startWithSession() throws Exception {
        Activity activity = start();
        VeldeTix.setApiKey("test-key");
        VeldeTix.getInstance(activity).startSession();
        if (!waitFor(AFUserProfile::isValid, 10000)) {
            throw new AssertionError("no session reply kept");
        }
        // the session's request thread goes on to onFinishSession, which makes the SDK's lazy queues
        TestSupport.settle();
        return activity;
    }

    /** Forgets the singletons and listeners the SDK keeps in statics. */
    public static void resetSdk() throws Exception {
        // a request of an earlier test still in flight would store its reply in the fresh state
        TestSupport.settle();
        // Each of these must declare a static field named "instance"; getDeclaredField throws if
        // one is renamed, so the test fails at once rather than keeping an old singleton.
        for (Class<?> type : new Class<?>[] {VeldeTix.class, AFActivityManager.class, AFViewManager.class, AFConfig.class,
                AFUserProfile.class, AFPushManager.class, AFPushTokenQueue.class, AFPurchaseManager.class,
                AFPurchaseQueue.class, AFTestPurchaseQueue.class, AFImageCacheTable.class}) {
            set(type, "instance", null);
        }
        set(AFRequestManager.class, "instance", null);
        set(DeviceInfo.class, "_instance", null);
        set(AFGlobal.class, "shouldUpdatePushRegistration", false);
        // The listeners go through their setters rather than reflection.
        AFGlobal.setExceptionListener(null);
        AFGlobal.setLoadListener(null);
        AFGlobal.setPromotionListener(null);
        AFGlobal.setRewardItemListener(null);
        AFGlobal.setContentRequestListener(null);
    }

    /** Runs the main looper, moving its clock on, until the condition holds; false after timeoutMillis. */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMillis) {
        // The deadline is on the wall clock, not the looper's: every pass moves the looper's clock
        // 20 ms whatever the real time.
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            // Runs every task due within the next 20 ms of looper time and moves SystemClock on by
            // that much, so delayed posts and animations make progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // Checked after the idle and before the deadline, so a condition met in the last pass
            // still counts, and even a timeout of 0 runs one pass.
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                // Gives the SDK's request threads real time to run, since the looper does not
                // drive them.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The calls the ad stand-in received on path (as sent), oldest first. */
    public static List<AdServer.Call> calls(String path) {
        List<AdServer.Call> calls = new ArrayList<AdServer.Call>();
        for (AdServer.Call call : AdServer.calls()) {
            if (call.path.equals(path)) {
                calls.add(call);
            }
        }
        return calls;
    }

    /** The first view of the given type under root, depth first, or null. */
    public static <T extends View> T find(View root, Class<T> type) {
        // The root itself counts, so a root of the asked type is returned before any child.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A finger tap at (x, y) in view's own pixels, dispatched from the top of its window as a touch would be. */
    public static void tap(View view, float x, float y) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        View root = view.getRootView();
        long now = SystemClock.uptimeMillis();
        // Coordinates are relative to the root, so the view's place in the window is added to the
        // view-local point.
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + x, at[1] + y, 0);
        // The up comes 50 ms after the down at the same point, so it reads as a short tap.
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at[0] + x, at[1] + y, 0);
        root.dispatchTouchEvent(down);
        root.dispatchTouchEvent(up);
        // Events from obtain() come from a pool and go back to it after dispatch.
        down.recycle();
        up.recycle();
    }

    private static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        // The fields are private, and set(null, ...) works only because they are static.
        field.setAccessible(true);
        field.set(null, value);
    }
}
