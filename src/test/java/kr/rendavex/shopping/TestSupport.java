package kr.rendavex.shopping;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.squareup.picasso.Picasso;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

import kr.rendavex.shopping.login.DeviceIdentifier;
import server.ad.AdServer;
import server.analytics.AnalyticsServer;
import server.shop.ShopServer;

/**
 * Test helpers: the stand-in servers, waiting with the main looper running (loopj and the SDK call
 * back through it), and a fresh app state, since Robolectric keeps statics between tests.
 */
public final class TestSupport {
    private TestSupport() {
    }

    public static void servers() {
        ShopServer.start();
        AdServer.start();
        AnalyticsServer.start();
    }

    /** Runs the main looper until the condition holds; false after timeoutMillis. */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMillis) {
        // The deadline is wall-clock time because replies complete on real threads, not on the
        // looper's clock.
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            // Runs the looper before each check, so the condition sees callbacks already
            // delivered. After the deadline, the condition gets one last check before this returns
            // false.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Lets the requests an earlier test left on their way finish, and runs their callbacks now, dropping
     * what they throw on that test's screens, so that they land in no later test.
     */
    public static void settle() throws InterruptedException {
        // Waits up to 15 seconds while any request thread is busy. After that it goes on
        // regardless.
        for (long end = System.currentTimeMillis() + 15000; inFlight() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        // A callback that throws stops idle() with messages left queued. Each retry resumes with
        // the rest. After 20 throwing callbacks, whatever remains stays queued.
        for (int i = 0; i < 20; i++) {
            try {
                shadowOf(Looper.getMainLooper()).idle();
                return;
            } catch (RuntimeException stale) {
                // a callback of the earlier test
            }
        }
    }

    /**
     * A request counts as in flight only while some thread has a request frame on its stack. Idle
     * pool threads do not count.
     */
    private static boolean inFlight() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().equals("com.loopj.android.http.AsyncHttpRequest")
                        || frame.getClassName().equals("com.veldetix.sdk.packet.RequestThread")) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Forgets the singletons and statics one app run leaves behind. */
    public static void resetApp() throws Exception {
        // Settles first, so late callbacks from the earlier test run against its singletons, not
        // the fresh ones set below.
        settle();
        set(AppConfig.class, null, "instance", null);
        // Picasso's stats thread dies when a looper reset drops a "decoded" message before its "transformed" one
        set(Picasso.class, null, "singleton", null);
        set(DeviceIdentifier.class, null, "cachedDeviceId", null);
        set(DeviceIdentifier.class, null, "deviceUuid", null);
        ((List<?>) get(BaseActivity.class, null, "activityStack")).clear();
        MainActivity.instance = null;
        MainActivity.registrationId = null;
        SessionState.initialized = false;
        set(SessionState.class, null, "instance", null);
        set(CategoryManager.class, CategoryManager.getInstance(), "response", null);
        CategoryManager.getInstance().lastLoadTime = 0;
        set(EventRouter.class, EventRouter.getInstance(), "currentActivity", null);
        // These stores are replaced with new instances through their private no-argument
        // constructors, not set to null. A store lacking such a constructor makes this throw
        // NoSuchMethodException.
        for (Class<?> store : new Class<?>[] {KeywordCache.class, RecentKeywordStore.class, RecentlyViewedStore.class,
                DataStore.class}) {
            Constructor<?> make = store.getDeclaredConstructor();
            make.setAccessible(true);
            set(store, null, "instance", make.newInstance());
        }
    }

    static Object get(Class<?> type, Object target, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    /**
     * Pass a null target for static fields.
     */
    static void set(Class<?> type, Object target, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
