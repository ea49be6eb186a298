/*
 * Drives ProductListActivity against ShopServer through category, brand and search lists, paging,
 * sort buttons, the filter page round trip and the no-result page. Each test opens screens with
 * the ListScreens and Screens helpers, lets background work settle, then compares on-screen texts
 * in layout order or the last JSON request ShopServer recorded for an endpoint such as
 * "searchlist". ShopServer.editNext takes a function over a reply, which one test uses to hold a
 * page back. The static helpers firstRow and scrollToEnd are shared with ProductListRulesTest.
 */
package kr.rendavex.shopping;

import static kr.rendavex.shopping.ListScreens.CATEGORY_101;
import static kr.rendavex.shopping.Screens.bridge;
import static kr.rendavex.shopping.ListScreens.click;
import static kr.rendavex.shopping.ListScreens.filter;
import static kr.rendavex.shopping.Screens.idleFor;
import static kr.rendavex.shopping.ListScreens.open;
import static kr.rendavex.shopping.ListScreens.openList;
import static kr.rendavex.shopping.ListScreens.settle;
import static kr.rendavex.shopping.Screens.home;
import static kr.rendavex.shopping.ListScreens.started;
import static kr.rendavex.shopping.ListScreens.texts;
import static kr.rendavex.shopping.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import server.shop.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class ProductListActivityTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.servers();
        TestSupport.resetApp();
    }

    @Test
    public void categoryListFromAPage() {
        // Opens a category list on CATEGORY_101; this category's filter later shows categoryid
        // 101.
        ProductListActivity list = openList(CATEGORY_101).get();
        // newest first, two to a row with price, reviews and wishes; the breadcrumb and the banner above
        assertEquals(Arrays.asList("디자인문구", "CART", "카테고리", "CATEGORY", "홈", "디자인문구(16)",
                "잉크웰", "메탈 볼펜", "12,000원", "REVIEW", "2", "WISH", "33",
                "잉크웰", "스프링 플래너 노트", "11,000원", "REVIEW", "3", "WISH", "60",
                "NEW", "BEST", "WISH", "PRICE", "FILTER"), texts(list.getWindow().getDecorView()));
        // Six adapter rows for products shown two to a row: the next request asks from offset 12,
        // and the breadcrumb's 16 products give 8 rows once the remaining four arrive.
        assertEquals(6, list.productAdapter.getCount());
        // Position 0 of the list view holds the breadcrumb header, whose texts come first, so
        // child 1 is the first product row.
        View row = list.productListview.getChildAt(1);
        assertEquals(row.findViewById(R.id.product_img).getHeight(), row.findViewById(R.id.product_img2).getHeight());
        // Two banner pages: the slide checks below go from 0 to 1 and then wrap back to 0.
        assertEquals(2, list.cateBannerViewPager.getAdapter().getCount());

        // findViewById on the list view returns the first match in its tree, which is the left
        // image of the first product row.
        click(list.productListview.findViewById(R.id.product_img));
        Intent detail = started(list);
        assertEquals(WebViewDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("http://m.shop.example/apps/appCom/wish/web2014/category/category_itemPrd_detail.asp?itemid=1010",
                detail.getStringExtra("url"));
        // While SessionState.initialized is false the wish icon opens LoginActivity; once the test
        // sets it true, the right-hand icon opens the wish folder page for its product, 1005.
        click(list.productListview.findViewById(R.id.product_wish_icon));
        assertEquals(LoginActivity.class.getName(), started(list).getComponent().getClassName());
        SessionState.initialized = true;
        click(list.productListview.findViewById(R.id.product_wish_icon2));
        assertEquals("https://m.shop.example/apps/appcom/wish/web2014/common/popWishFolder.asp?itemid=1005&ErBValue=9",
                started(list).getStringExtra("url"));

        // The second page is loaded first so that the best sort must start over: the count drops
        // from 8 back to 6.
        scrollToEnd(list, 8);
        click(list.filterBestButton);
        settle();
        assertEquals(Arrays.asList("잉크웰", "젤 볼펜 5색 세트", "6,000원", "REVIEW", "88", "WISH", "520",
                "모닝노트", "2025 모닝 다이어리", "15,000원", "REVIEW", "45", "WISH", "320"), firstRow(list));
        assertEquals(6, list.productAdapter.getCount());

        // the banner slides on, and keeps sliding once the next page is in (asked for at the end of the
        // list, answered a second later with the banner back in view)
        idleFor(5500);
        // After 5500 ms idle the banner has moved once, from page 0 to 1.
        assertEquals(1, list.cateBannerViewPager.getCurrentItem());
        // Wall-clock time of that slide, so the test can later wait until more than 5000 ms have
        // passed since it.
        long slid = System.currentTimeMillis();
        // The request object itself is kept; the wait below compares by reference, so any new
        // searchlist request ends it, even one with equal content.
        JsonObject firstPage = ShopServer.lastRequest("searchlist");
        // The next searchlist reply is held for 1000 ms and then returned unchanged, leaving time
        // to scroll back up while the page is still loading.
        ShopServer.editNext("searchlist", reply -> {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            return reply;
        });
        // Selecting the last row is what asks for the next page.
        list.productListview.setSelection(list.productListview.getCount() - 1);
        assertTrue(waitFor(() -> ShopServer.lastRequest("searchlist") != firstPage, 10000));
        // Scrolling back to the top brings the banner into view while the delayed reply is still
        // pending.
        list.productListview.setSelection(0);
        assertTrue(waitFor(() -> list.productAdapter.getCount() == 8, 10000));
        // The next page is asked from offset 12 and keeps the best sort chosen before the scroll.
        assertEquals("12", ShopServer.lastRequest("searchlist").get("offset").getAsString());
        assertEquals("best", ShopServer.lastRequest("searchlist").getAsJsonObject("filter").get("displaytype").getAsString());
        // Only a delay: its result is not checked, it just lets more than 5000 ms pass since the
        // first slide.
        waitFor(() -> System.currentTimeMillis() - slid > 5000, 6000);
        idleFor(5500);
        // Another 5500 ms idle takes the banner from 1 back to 0, so sliding went on after the
        // page came in and wrapped past the last of the two pages.
        assertEquals(0, list.cateBannerViewPager.getCurrentItem());
    }

    @Test
    public void nextCategoryReloadsTheList() {
        ActivityController<ProductListActivity> listScreen = openList(CATEGORY_101);
        ProductListActivity list = listScreen.get();
        click(list.findViewById(R.id.list_btn_category));
        // open follows the intent the list has just started and builds that activity.
        CategoryListActivity categories = open(listScreen, CategoryListActivity.class).get();
        ListView rows = categories.findViewById(R.id.category_list_listview);
        assertEquals(Arrays.asList("다이어리", "HOT", "필기구"), texts(rows));

        // Clicking position 1 picks the second category; the chooser finishes itself rather than
        // starting another list.
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        assertTrue(categories.isFinishing());
        // The list is resumed as it would be on return from the chooser, and only then are the
        // request and the breadcrumb checked.
        listScreen.resume();
        settle();
        assertEquals("101102", ShopServer.lastRequest("searchlist").getAsJsonObject("filter").get("categoryid").getAsString());
        assertEquals(Arrays.asList("필기구(8)", "CATEGORY", "홈", "디자인문구"), texts(list, R.id.list_category_include));
        assertEquals(Arrays.asList("잉크웰", "메탈 볼펜", "12,000원", "REVIEW", "2", "WISH", "33",
                "잉크웰", "슬림 샤프 펜슬", "3,500원", "REVIEW", "5", "WISH", "70"), firstRow(list));
    }

    @Test
    public void brandListFromAPage() {
        // A brand list opened the way a page's popupBrand call would open it, for brand b001.
        ProductListActivity list = openList("{\"funcname\":\"popupBrand\",\"brandid\":\"b001\"}").get();
        // The brand block and the product rows are both awaited before any text is read.
        assertTrue(waitFor(() -> list.listLayoutBrandInfo.getVisibility() == View.VISIBLE
                && list.productAdapter.getCount() > 0, 10000));
        assertEquals(Arrays.asList("MORNING NOTE", "모닝노트", "120", "DESIGN IS", "하루를 기록하는 작은 습관을 디자인합니다.",
                "EVENT & ISSUE (1)"), texts(list.listLayoutBrandInfo));
        // A discounted product shows its rate after the price, two spaces apart.
        assertEquals(Arrays.asList("모닝노트", "데일리 노트 세트", "7,500원", "REVIEW", "8", "WISH", "95",
                "모닝노트", "형광펜 파스텔 세트", "5,500원  15%", "REVIEW", "19", "WISH", "140"), firstRow(list));

        // Tapping the down button fills the event container with one item, matching the count of 1
        // in the brand block.
        click(list.findViewById(R.id.list_btn_brand_event_down));
        ViewGroup events = list.findViewById(R.id.list_layout_brand_event_item_container);
        assertEquals(Arrays.asList("새해 다이어리 기획전"), texts(events));
        click(events.getChildAt(0));
        assertEquals("http://m.shop.example/apps/appCom/wish/web2014/event/eventmain.asp?eventid=e101",
                started(list).getStringExtra("url"));

        // the star sends the change, then shows it with the brand's new count; a second tap takes it back
        TextView count = list.findViewById(R.id.list_textview_brand_zzim_count);
        ImageView star = list.findViewById(R.id.list_img_brand_zzim_star);
        // Each tap sends setzzimbrand: the first with kind add, taking the count from 120 to 121
        // and the star to ico_zzim_on.
        click(list.findViewById(R.id.list_btn_zzim));
        assertTrue(waitFor(() -> count.getText().toString().equals("121"), 10000));
        assertEquals("add", ShopServer.lastRequest("setzzimbrand").get("kind").getAsString());
        // getCreatedFromResId tells which drawable resource the star was last given.
        assertEquals(R.drawable.ico_zzim_on, shadowOf(star.getDrawable()).getCreatedFromResId());
        click(list.findViewById(R.id.list_btn_zzim));
        assertTrue(waitFor(() -> count.getText().toString().equals("120"), 10000));
        assertEquals(R.drawable.ico_zzim_off, shadowOf(star.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void searchResultsFromTheSearchScreen() {
        ActivityController<MainActivity> main = home();
        click(main.get().findViewById(R.id.main_btn_search));
        ActivityController<SearchActivity> searchScreen = open(main, SearchActivity.class);
        settle();
        searchScreen.get().searchEdittext.setText("다이어리");
        // Firing IME_ACTION_SEARCH on the field runs the search as the keyboard's search key
        // would.
        searchScreen.get().searchEdittext.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ProductListActivity list = open(searchScreen, ProductListActivity.class).get();
        settle();
        // best sellers first; tabs with counts and the related keyword chips above
        assertEquals(Arrays.asList("다이어리", "CANCEL", "아이템(8)", "브랜드(2)", "이벤트(2)", "Related", "노트"),
                texts(list.getWindow().getDecorView()).subList(0, 7));
        assertEquals(Arrays.asList("모닝노트", "2025 모닝 다이어리", "15,000원", "REVIEW", "45", "WISH", "320",
                "모닝노트", "데일리 노트 세트", "7,500원", "REVIEW", "8", "WISH", "95"), firstRow(list));

        // Tab children 0, 2 and 4 are used as the item, brand and event tabs, in the order their
        // texts appear.
        click(list.searchTabsLayout.getChildAt(2));
        // The brand tab shows 4 list children and the event tab 3; the test waits on those counts
        // before reading any text.
        assertTrue(waitFor(() -> list.productListview.getChildCount() == 4, 5000));
        assertEquals(Arrays.asList("모닝노트 (6)", "BEST", "잉크웰 (2)"), texts(list.productListview).subList(5, 8));
        // Child 1 is the first brand row; it starts another ProductListActivity carrying brandid
        // b001.
        click(list.productListview.getChildAt(1));
        Intent brand = started(list);
        assertEquals(ProductListActivity.class.getName(), brand.getComponent().getClassName());
        assertEquals("b001", brand.getStringExtra("brandid"));

        click(list.searchTabsLayout.getChildAt(4));
        assertTrue(waitFor(() -> list.productListview.getChildCount() == 3, 5000));
        assertEquals(Arrays.asList("새해 다이어리 기획전", "다이어리 최대 20% 할인", "필기구 특가", "펜과 잉크 최대 30% 할인"),
                texts(list.productListview).subList(5, 9));
        click(list.productListview.getChildAt(1));
        assertEquals("http://m.shop.example/apps/appCom/wish/web2014/event/eventmain.asp?eventid=e101",
                started(list).getStringExtra("url"));

        click(list.searchTabsLayout.getChildAt(0));
        // From the item tab, tapping the first related chip searches for it: the chip's word goes
        // into the request's keyword and the header, and the counts and chips change.
        click(list.listLayoutKeywords.getChildAt(0));
        settle();
        assertEquals("노트", ShopServer.lastRequest("searchlist").getAsJsonObject("filter").get("keyword").getAsString());
        assertEquals(Arrays.asList("노트", "CANCEL", "아이템(10)", "브랜드(3)", "이벤트(3)", "Related", "다이어리"),
                texts(list.getWindow().getDecorView()).subList(0, 7));

        // nothing found: the no-result page, with the filter, in place of the list
        list.searchHeader.headerEdittext.setText("우주선");
        list.searchHeader.headerEdittext.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
        // Only the header's texts are left: no tabs, chips or product rows.
        assertEquals(Arrays.asList("우주선", "CANCEL"), texts(list.getWindow().getDecorView()));
        assertEquals(View.VISIBLE, list.searchNoResultWebView.getVisibility());
        // The no-result page gets the whole filter as JSON, Uri.encode'd into its filter
        // parameter, with the new keyword and the best sort kept.
        assertEquals("http://m.shop.example/apps/appCom/wish/web2014/lib/util/searchNoResult.asp?filter="
                + Uri.encode("{\"displaytype\":\"best\",\"pricelimitlow\":\"0\",\"pricelimithigh\":\"-1\",\"categoryid\":\"\","
                + "\"keyword\":\"우주선\",\"brandid\":\"\",\"delitp\":\"\",\"color\":[],\"rstxt\":\"\"}"),
                shadowOf(list.searchNoResultWebView).getLastLoadedUrl());
        // its search link hands the keyword to this search list
        bridge(list.searchNoResultWebView, "{\"funcname\":\"popupSearch\",\"rect\":\"다이어리\"}");
        // Because this list is already a search list, the link swaps its keyword in place, and
        // started(list) stays null; from a category list the same link starts a new list instead.
        settle();
        assertEquals("다이어리", list.searchHeader.headerEdittext.getText().toString());
        assertEquals(null, started(list));
    }

    @Test
    public void filterAppliedOnReturn() {
        ActivityController<ProductListActivity> listScreen = openList(CATEGORY_101);
        ProductListActivity list = listScreen.get();
        click(list.filterSearchButton);
        ActivityController<FilterActivity> filterScreen = open(listScreen, FilterActivity.class);
        // The filter page's URL carries the list's current filter: new sort, category 101,
        // pricelimithigh -1 and an empty color array.
        assertEquals("http://m.shop.example/apps/appCom/wish/web2014/lib/util/popFilterAppV3.asp?filter="
                + Uri.encode("{\"displaytype\":\"new\",\"pricelimitlow\":\"0\",\"pricelimithigh\":\"-1\",\"categoryid\":\"101\","
                + "\"keyword\":\"\",\"brandid\":\"\",\"delitp\":\"\",\"color\":[],\"rstxt\":\"\"}"),
                shadowOf(filterScreen.get().webView).getLastLoadedUrl());
        // bridge delivers a setFilter call as the filter page would; the filter screen is then
        // paused and the list resumed, as on return, before the reload is checked.
        bridge(filterScreen.get().webView, "{\"funcname\":\"setFilter\",\"pricelimitlow\":\"10000\",\"pricelimithigh\":\"20000\","
                + "\"delitp\":\"free\",\"color\":[4],\"rstxt\":\"\"}");
        filterScreen.pause();
        listScreen.resume();
        settle();
        // Three products fill two rows, the second holding only the last product, so the adapter
        // count below is 2.
        assertEquals(Arrays.asList("카테고리", "CATEGORY", "홈", "디자인문구(3)", "잉크웰", "메탈 볼펜", "12,000원", "REVIEW", "2",
                "WISH", "33", "모닝노트", "만년 다이어리 A5", "13,000원  18%", "REVIEW", "21", "WISH", "180"),
                texts(list.productListview));
        assertEquals(2, list.productAdapter.getCount());

        // the page's reset clears every term, the colours too
        filter(listScreen, "{\"funcname\":\"setFilter\",\"reset\":\"Y\"}");
        // Reset brings back the starting filter exactly, the same JSON the filter page received
        // first.
        assertEquals("{\"displaytype\":\"new\",\"pricelimitlow\":\"0\",\"pricelimithigh\":\"-1\",\"categoryid\":\"101\","
                + "\"keyword\":\"\",\"brandid\":\"\",\"delitp\":\"\",\"color\":[],\"rstxt\":\"\"}",
                ShopServer.lastRequest("searchlist").getAsJsonObject("filter").toString());
        assertEquals(6, list.productAdapter.getCount());

        // filtered to nothing: the no-result page's search link opens the search list over the category list
        filter(listScreen, "{\"funcname\":\"setFilter\",\"pricelimitlow\":\"1\",\"pricelimithigh\":\"2\",\"delitp\":\"\",\"color\":[],\"rstxt\":\"\"}");
        assertEquals(View.VISIBLE, list.searchNoResultWebView.getVisibility());
        bridge(list.searchNoResultWebView, "{\"funcname\":\"popupSearch\",\"rect\":\"노트\"}");
        // This is a category list, so the link starts a new ProductListActivity with the keyword
        // and isSearch "yes" rather than changing this list.
        Intent search = started(list);
        assertEquals(ProductListActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("노트", search.getStringExtra("keyword"));
        assertEquals("yes", search.getStringExtra("isSearch"));
    }

    @Test
    public void filterPageGetsAFilterWithAnAmpersandWhole() {
        ActivityController<ProductListActivity> listScreen = openList(CATEGORY_101);
        filter(listScreen, "{\"funcname\":\"setFilter\",\"delitp\":\"\",\"color\":[],\"rstxt\":\"노트 & 펜\"}");
        click(listScreen.get().filterSearchButton);
        String url = shadowOf(open(listScreen, FilterActivity.class).get().webView).getLastLoadedUrl();
        assertEquals(listScreen.get().filter.toJson().toString(), Uri.parse(url).getQueryParameter("filter"));
    }

    /** What the first row of products shows, scrolled into view; the list then goes back to its top. */
    static List<String> firstRow(ProductListActivity list) {
        // Selecting position 1 scrolls the breadcrumb header away, so child 0 is the first product
        // row; waiting on the first visible position ensures layout has run before texts are read.
        list.productListview.setSelection(1);
        assertTrue(waitFor(() -> list.productListview.getFirstVisiblePosition() == 1, 5000));
        List<String> row = texts(list.productListview.getChildAt(0));
        // The list goes back to position 0 so that later child lookups start from the header
        // again.
        list.productListview.setSelection(0);
        assertTrue(waitFor(() -> list.productListview.getFirstVisiblePosition() == 0, 5000));
        return row;
    }

    /** Scrolls to the list's end and waits for the next page: rows is the row count it then shows. */
    static void scrollToEnd(ProductListActivity list, int rows) {
        list.productListview.setSelection(list.productListview.getCount() - 1);
        assertTrue(waitFor(() -> list.productAdapter.getCount() == rows, 10000));
        // The expected offset of 12 means this helper only fits a list still on its first page.
        assertEquals("12", ShopServer.lastRequest("searchlist").get("offset").getAsString());
    }
}
