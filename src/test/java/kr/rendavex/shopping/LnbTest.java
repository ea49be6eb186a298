/*
 * Test of the LNB drawer for a signed-in member. Screens.reset runs before and after so no app
 * state leaks between tests. An otto subscriber counts LNB replies, and the checks start only
 * after both replies are in and the categories have rows. The test then reads profile texts, theme
 * colour and icons, and the badges. It taps the quick buttons and checks the web screens they
 * start. The server menu row and a category row start MainActivity, and each such intent is fed
 * back to the running home through newIntent to see which page it shows.
 */
package kr.rendavex.shopping;

import static kr.rendavex.shopping.Screens.idleFor;
import static kr.rendavex.shopping.Screens.text;
import static kr.rendavex.shopping.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import kr.rendavex.shopping.event.LNBDataChangeEvent;

/** The LNB drawer of a member: profile, quick buttons and their badges, the server's menu and categories, theme. */
@RunWith(RobolectricTestRunner.class)
public class LnbTest {
    static final String PAGES = "http://m.shop.example/apps/appCom/wish/web2014/";

    @Before
    public void setUp() throws Exception {
        TestSupport.servers();
        Screens.reset();
    }

    @After
    public void tearDown() throws Exception {
        Screens.reset();
    }

    @Test
    public void lnbShowsMemberBadgesMenusCategoriesAndTheme() {
        // both LNB replies: the call at start and the one made after the login. Either may land last, and the one at
        // start goes out as a guest or, if the login's cookie is in by then, as the member
        int[] lnbReplies = {0};
        // A single-element array lets the anonymous subscriber change the count, since the local
        // variable itself cannot be reassigned from inside it.
        Object replies = new Object() {
            @Subscribe
            public void onLnbReply(LNBDataChangeEvent event) {
                lnbReplies[0]++;
            }
        };
        EventBus.getBus().register(replies);
        ActivityController<MainActivity> main = Screens.signedInHome();
        View lnb = main.get().findViewById(R.id.lnb_root);
        LinearLayout categories = lnb.findViewById(R.id.categories_container);
        // Both conditions are needed: rows can appear after the first reply, while the later reply
        // could still change what is shown.
        assertTrue(waitFor(() -> categories.getChildCount() > 0 && lnbReplies[0] == 2, 10000));
        // Unregistered so the subscriber does not stay on the shared bus for later tests.
        EventBus.getBus().unregister(replies);

        assertEquals("Hello, rendauser", text(lnb, R.id.profile_main_text));
        assertEquals("쿠폰 : 2장", text(lnb, R.id.profile_cpn_text));
        assertEquals("마일리지 : 3,500P", text(lnb, R.id.profile_mile));
        // Compared by resource id, read through drawable() below.
        assertEquals(R.drawable.thumb_member05, drawable(lnb, R.id.profile_image));
        assertEquals(View.INVISIBLE, lnb.findViewById(R.id.profile_buttons_container).getVisibility());
        // theme "basic" (lnbbgtype 1)
        assertEquals(main.get().getResources().getColor(R.color.basic_bg_color),
                ((ColorDrawable) lnb.findViewById(R.id.profile_container).getBackground()).getColor());
        assertEquals(R.drawable.lnb_basic_setting, drawable(lnb, R.id.setting_button));
        // badges: three notices not seen yet, one recent order
        assertEquals(View.VISIBLE, lnb.findViewById(R.id.noti_new_image).getVisibility());
        assertEquals(View.VISIBLE, lnb.findViewById(R.id.recent_order_new_image).getVisibility());

        lnb.findViewById(R.id.recent_button).performClick();
        // Lets the tap's handling finish before the started screen is read.
        idleFor(150);
        assertEquals("https://m.shop.example/apps/appCom/wish/web2014/myshop/mytodayshopping.asp?itemarr=",
                Screens.started(main.get(), WebViewActionActivity.class).getStringExtra("url"));
        // Opening recent items leaves the recent-order badge on; only the order list button clears
        // it.
        assertEquals(View.VISIBLE, lnb.findViewById(R.id.recent_order_new_image).getVisibility());
        lnb.findViewById(R.id.recent_order_button).performClick();
        idleFor(150);
        assertEquals("https://m.shop.example/apps/appCom/wish/web2014/myshop/order/myorderlist.asp",
                Screens.started(main.get(), WebViewActionActivity.class).getStringExtra("url"));
        assertEquals(View.INVISIBLE, lnb.findViewById(R.id.recent_order_new_image).getVisibility());

        // the server's menu row and a category row open in the app's home
        LinearLayout menu = lnb.findViewById(R.id.lnb_quick_container);
        // The third quick row is the server's menu entry.
        assertEquals("이벤트", ((TextView) menu.getChildAt(2)).getText().toString());
        menu.getChildAt(2).performClick();
        Intent event = Screens.started(main.get(), MainActivity.class);
        assertEquals(PAGES + "event/index.asp", event.getStringExtra("url"));
        // The event intent goes back to the running home, which switches its pager to page 3.
        main.pause().newIntent(event).resume();
        assertEquals(3, main.get().viewPager.getCurrentItem());

        idleFor(0);
        View row = categories.getChildAt(0);
        assertEquals("다이어리", text(row, R.id.text));
        row.performClick();
        Intent category = Screens.started(main.get(), MainActivity.class);
        assertEquals("다이어리", category.getStringExtra("title"));
        main.pause().newIntent(category).resume();
        // The category intent loads its page, with cateid 101101, into page 3 of the pager.
        MainPagerAdapter pages = (MainPagerAdapter) main.get().viewPager.getAdapter();
        assertEquals(PAGES + "category/category_itemPrd.asp?cateid=101101",
                shadowOf(pages.getPageView(3).getWebView()).getLastLoadedUrl());
    }

    private static int drawable(View root, int id) {
        // getCreatedFromResId reports which drawable resource the image was made from.
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
