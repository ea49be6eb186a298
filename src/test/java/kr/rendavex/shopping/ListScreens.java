package kr.rendavex.shopping;

import static kr.rendavex.shopping.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Moving between screens as a user does, for the product-list and search tests: the home screen after
 * start-up, a page's bridge call, the screen the router started, and the texts a screen shows.
 */
final class ListScreens {
    /**
     * The popupCategory call for category 101, newest first. Several tests open their list with it
     * through openList.
     */
    static final String CATEGORY_101 = "{\"funcname\":\"popupCategory\",\"categoryid\":\"101\",\"displaytype\":\"new\"}";

    private ListScreens() {
    }

    /** The product list a page opens with its bridge call (popupCategory, popupBrand), its first reply in. */
    static ActivityController<ProductListActivity> openList(String bridgeJson) {
        // The home screen comes first because the list is only reached through a page's bridge
        // call, as a user would reach it.
        ActivityController<MainActivity> main = Screens.home();
        Screens.bridge(Screens.homePage(main.get(), 0), bridgeJson);
        ActivityController<ProductListActivity> list = open(main, ProductListActivity.class);
        // The list sends its first request once it is set up, so the caller gets it with that
        // reply already shown.
        settle();
        return list;
    }

    /** The next screen this one started, past the splash and the guide; null when there is none. */
    static Intent started(Activity from) {
        Intent next;
        // Started screens wait in a queue, and each call takes the next one off. A first run
        // queues the splash and then the guide ahead of the screen wanted, so those two are
        // skipped.
        do {
            next = shadowOf(from).getNextStartedActivity();
        } while (next != null && (next.getComponent().getClassName().equals(SplashActivity.class.getName())
                || next.getComponent().getClassName().equals(GuideActivity.class.getName())));
        return next;
    }

    /** Opens the screen that from started, as Android would: from pauses, the new one comes up. */
    static <T extends Activity> ActivityController<T> open(ActivityController<?> from, Class<T> type) {
        Intent next = started(from.get());
        // This fails when from started a screen of another type. The new screen is then built from
        // the very intent from sent, extras included.
        assertEquals(type.getName(), next.getComponent().getClassName());
        // Android pauses from before the new screen comes up, so the same order is kept here.
        from.pause();
        return Robolectric.buildActivity(type, next).setup();
    }

    /** The filter screen from the list's filter button, the page's setFilter call, and back. */
    static void filter(ActivityController<ProductListActivity> listScreen, String setFilter) {
        click(listScreen.get().filterSearchButton);
        ActivityController<FilterActivity> filterScreen = open(listScreen, FilterActivity.class);
        Screens.bridge(filterScreen.get().webView, setFilter);
        // The list sends its request with the new filter when it resumes. That is why it resumes
        // after the filter screen pauses, and why settle follows.
        filterScreen.pause();
        listScreen.resume();
        settle();
    }

    /** Waits until the screen's request is answered (its spinner is down). */
    static void settle() {
        // This passes when no dialog was ever shown or the last one is down, and fails after 10 s.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing(),
                10000));
    }

    /** A tap; the main looper then runs, which also lets ButterKnife take the next tap. */
    static void click(View view) {
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the shown text views under view, in layout order, spaces folded. */
    static List<String> texts(View view) {
        List<String> list = new ArrayList<>();
        // A view that is invisible or gone adds nothing, and neither do its children, even visible
        // ones.
        if (view.getVisibility() != View.VISIBLE) {
            return list;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Non-breaking spaces become plain ones before the trim, so the texts compare with
            // plain string literals.
            list.add(((TextView) view).getText().toString().replace('\u00a0', ' ').trim());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                list.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return list;
    }

    /**
     * The same texts, for the view with this id in activity.
     */
    static List<String> texts(Activity activity, int id) {
        return texts(activity.findViewById(id));
    }
}
