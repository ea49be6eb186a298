/*
 * Opens product lists whose replies are cut short, failed, stripped of fields, or given a category
 * id that cannot be sent, and checks what the screen and ShopServer's last request show. Setup and
 * helpers are the same ones ProductListActivityTest uses, and scrollToEnd and firstRow are
 * borrowed from it.
 */
package kr.rendavex.shopping;

import static kr.rendavex.shopping.ListScreens.CATEGORY_101;
import static kr.rendavex.shopping.ListScreens.click;
import static kr.rendavex.shopping.ListScreens.filter;
import static kr.rendavex.shopping.ListScreens.open;
import static kr.rendavex.shopping.ListScreens.openList;
import static kr.rendavex.shopping.ListScreens.settle;
import static kr.rendavex.shopping.ListScreens.texts;
import static kr.rendavex.shopping.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import server.shop.ShopServer;

/** The rules and error paths the product lists rest on: paging end, failed replies, missing fields. */
@RunWith(RobolectricTestRunner.class)
public class ProductListRulesTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.servers();
        TestSupport.resetApp();
    }

    @Test
    public void aShortPageEndsTheListAndTheNextListPagesAgain() {
        ActivityController<ProductListActivity> listScreen = openList(CATEGORY_101);
        ProductListActivity list = listScreen.get();
        filter(listScreen, "{\"funcname\":\"setFilter\",\"pricelimithigh\":\"12000\"}");
        // A price limit of 12000 leaves 11 products, fewer than a full first page.
        assertEquals(11, list.listState.getProducts().size());
        JsonObject last = ShopServer.lastRequest("searchlist");
        list.productListview.setSelection(list.productListview.getCount() - 1);
        // waitFor on a condition that is never true just waits the whole 1000 ms, giving a
        // next-page request time to appear.
        waitFor(() -> false, 1000);
        // assertSame checks that no new searchlist request was made, so the short page ended the
        // list.
        assertSame(last, ShopServer.lastRequest("searchlist"));

        // a new list of the same first-page length still loads its next page at the end
        filter(listScreen, "{\"funcname\":\"setFilter\",\"reset\":\"Y\"}");
        // After the reset, scrollToEnd again asks for offset 12 and reaches 8 rows, so the end set
        // by the short page did not stay on the list.
        ProductListActivityTest.scrollToEnd(list, 8);
    }

    @Test
    public void failedRepliesShowTheirMessage() {
        // Category 999 comes back as a failed reply: its message is shown as a toast and the list
        // stays empty.
        ProductListActivity list = openList("{\"funcname\":\"popupCategory\",\"categoryid\":\"999\",\"displaytype\":\"new\"}").get();
        assertEquals("존재하지 않는 카테고리입니다.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, list.productAdapter.getCount());

        // A null from editNext stands in for the next searchlist reply, and the sort click then
        // ends on the no-response toast.
        ShopServer.editNext("searchlist", reply -> null);
        click(list.filterBestButton);
        settle();
        assertEquals("서버에서 응답이 없습니다. 잠시 후 재시도 해보시길 바랍니다.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void repliesWithoutOptionalFieldsStillList() {
        // Before the list opens, the next reply loses every optional key listed here, and its
        // first product loses dntxt.
        ShopServer.editNext("searchlist", reply -> {
            for (String key : new String[] {"relatedbrands", "relatedkeywords", "relatedevents", "nextcategory",
                    "lastcategory", "prevcategory", "numofproduct", "catebanner"}) {
                reply.remove(key);
            }
            reply.getAsJsonArray("product").get(0).getAsJsonObject().remove("dntxt");
            return reply;
        });
        ProductListActivity list = openList(CATEGORY_101).get();
        // the product that lacks a field is left out; no brands, banner or breadcrumb
        assertEquals(11, list.listState.getProducts().size());
        // The first row now starts with the second product, since the first one, the one without
        // dntxt, is dropped; 12 products less one give 11.
        assertEquals(Arrays.asList("잉크웰", "스프링 플래너 노트", "11,000원", "REVIEW", "3", "WISH", "60"),
                ProductListActivityTest.firstRow(list).subList(0, 7));
        // With the related lists gone the tabs still show, with zero counts; the banner is hidden
        // and the breadcrumb is empty.
        assertEquals(Arrays.asList("아이템(0)", "브랜드(0)"), texts(list.searchTabsLayout));
        assertEquals(View.GONE, list.cateBannerRootview.getVisibility());
        assertEquals(0, list.listLayoutCategories.getChildCount());
    }

    @Test
    public void categoryLinkWithAQuoteOpensTheList() {
        // A category deep link through Screens.launch, its categoryId holding a double quote.
        ActivityController<MainActivity> main = Screens.launch(new Intent().putExtra("deepLinkType", "category")
                .putExtra("categoryId", "10\"1"));
        ProductListActivity list = open(main, ProductListActivity.class).get();
        settle();
        // the id cannot be sent: the list opens on every product instead of stopping the app
        assertEquals("", ShopServer.lastRequest("searchlist").getAsJsonObject("filter").get("categoryid").getAsString());
        // The list opens unfiltered, 6 rows, with a home breadcrumb.
        assertEquals(6, list.productAdapter.getCount());
        assertEquals(Arrays.asList("홈", "CART", "카테고리", "CATEGORY", "홈"), texts(list.getWindow().getDecorView()).subList(0, 5));
    }
}
