package kr.rendavex.shopping;

import static kr.rendavex.shopping.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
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
        assertTrue(waitFor(() -> gnb.getChildCount() > 0, 10000));

        assertEquals(5, gnb.getChildCount());
        assertEquals("홈", ((TextView) gnb.getChildAt(0).findViewById(R.id.gnb_item_text)).getText().toString());
        MainPagerAdapter pages = (MainPagerAdapter) main.viewPager.getAdapter();
        assertEquals("http://m.shop.example/apps/appCom/wish/web2014/index.asp",
                shadowOf(pages.getPageView(0).getWebView()).getLastLoadedUrl());
        // first run: the splash over the guide
        assertEquals(SplashActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(GuideActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
