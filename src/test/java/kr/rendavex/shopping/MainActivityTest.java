/*
 * Launches MainActivity under Robolectric and checks the home it builds once its reply is in: the
 * tab strip, the first page's loaded URL and the two activities started over it. A second test
 * lays out a GNBEndlessLayout by hand, with no activity behind it.
 */
package kr.rendavex.shopping;

import static kr.rendavex.shopping.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kr.rendavex.shopping.views.GNBEndlessLayout;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Each test begins with TestSupport.servers and then TestSupport.resetApp, in that order.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.servers();
        TestSupport.resetApp();
    }

    @Test
    public void startBuildsHomeFromStartupReply() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        LinearLayout gnb = main.findViewById(R.id.main_gnb);
        // The strip fills in after the activity is set up, so the test polls up to 10000 ms for a
        // first tab before counting; assertTrue fails if none comes in time.
        assertTrue(waitFor(() -> gnb.getChildCount() > 0, 10000));

        assertEquals(5, gnb.getChildCount());
        assertEquals("홈", ((TextView) gnb.getChildAt(0).findViewById(R.id.gnb_item_text)).getText().toString());
        MainPagerAdapter pages = (MainPagerAdapter) main.viewPager.getAdapter();
        assertEquals("http://m.shop.example/apps/appCom/wish/web2014/index.asp",
                shadowOf(pages.getPageView(0).getWebView()).getLastLoadedUrl());
        // first run: the splash over the guide
        assertEquals(SplashActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // getNextStartedActivity hands out started intents one at a time in start order, so the
        // splash is read before the guide.
        assertEquals(GuideActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void endlessStripKeepsItsTabsInsideItselfAndTakesAFocusNoTabCarries() {
        // The strip is built on the application context with three plain Views tagged 0, 1 and 2,
        // and tag 1 is focused before measuring.
        GNBEndlessLayout strip = new GNBEndlessLayout(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 3; i++) {
            View tab = new View(RuntimeEnvironment.getApplication());
            tab.setTag(i);
            strip.addView(tab);
        }
        strip.setFocusTag(1);
        strip.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY));
        // Placed at top 100 with a height of 50, a child still spans 0 to 50, so child bounds are
        // relative to the strip and not to its parent.
        strip.layout(0, 100, 300, 150); // below a toolbar
        assertEquals(0, strip.getChildAt(0).getTop());
        assertEquals(50, strip.getChildAt(0).getBottom());
        // No assertion follows; the test passes as long as a focus tag matching no tab returns
        // without throwing.
        strip.setFocusTag(7); // no tab carries it
    }
}
