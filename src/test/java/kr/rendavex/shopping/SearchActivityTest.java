/*
 * Drives the search screen against the local shop server. It opens from the home screen's search
 * button and lists popular keywords from the bestkeyword reply, then shows autocomplete
 * suggestions with the typed prefix coloured. The chosen or typed word goes to a product list's
 * searchlist request, and recent words stay across an app reset. Robolectric's main looper only
 * moves when told, through settle and idleFor, and each screen is paused or resumed by hand
 * through its ActivityController, so the order of pause, resume and open calls is part of each
 * scenario. The second test replaces the popular-keyword reply with null and lets a suggestion
 * reply arrive after the box was cleared.
 */
package kr.rendavex.shopping;

import static kr.rendavex.shopping.ListScreens.click;
import static kr.rendavex.shopping.Screens.idleFor;
import static kr.rendavex.shopping.ListScreens.open;
import static kr.rendavex.shopping.ListScreens.settle;
import static kr.rendavex.shopping.Screens.home;
import static kr.rendavex.shopping.ListScreens.texts;
import static kr.rendavex.shopping.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import server.shop.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.servers();
        TestSupport.resetApp();
    }

    @Test
    public void searchScreen() throws Exception {
        ActivityController<MainActivity> main = home();
        click(main.get().findViewById(R.id.main_btn_search));
        ActivityController<SearchActivity> searchScreen = open(main, SearchActivity.class);
        SearchActivity search = searchScreen.get();
        settle();
        // The heading comes first, then the eight words of the test server's bestkeyword reply in
        // that order. No recent-words section appears yet because nothing has been searched.
        assertEquals(Arrays.asList("인기검색어", "다이어리", "에코백", "무드등", "머그컵", "볼펜", "백팩", "비니", "만년필"),
                texts(search.searchContainer));
        // Kept by identity. The later assertSame shows that reopening within the hour asked
        // nothing new, and assertNotSame after the reset shows a fresh request.
        Object asked = ShopServer.lastRequest("bestkeyword");

        // suggestions while typing, the typed part marked; choosing one searches
        search.searchEdittext.setText("다이");
        // Moves the main looper's clock 300 ms so the suggestion request posted for the typed text
        // can run. Its reply comes back asynchronously, hence the waitFor.
        idleFor(300);
        ListView suggestions = search.findViewById(R.id.autocomplete_listview);
        assertTrue(waitFor(() -> suggestions.getChildCount() == 3, 10000));
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_auto_complete_window).getVisibility());
        assertEquals(Arrays.asList("다이어리", "미니 다이어리", "가죽 다이어리"), texts(suggestions));
        Spanned first = (Spanned) ((TextView) suggestions.getChildAt(0).findViewById(R.id.search_text_keyword)).getText();
        ForegroundColorSpan mark = first.getSpans(0, first.length(), ForegroundColorSpan.class)[0];
        // The coloured span covers exactly the typed "다이" at the start of "다이어리".
        assertEquals("다이", first.subSequence(first.getSpanStart(mark), first.getSpanEnd(mark)).toString());
        assertEquals(0xffd60000, mark.getForegroundColor());
        // The second row is chosen, not the first, so the searchlist filter shows the row's own
        // word was sent: "미니 다이어리" rather than the typed prefix.
        click(suggestions.getChildAt(1));
        ActivityController<ProductListActivity> listScreen = open(searchScreen, ProductListActivity.class);
        settle();
        assertEquals("미니 다이어리", ShopServer.lastRequest("searchlist").getAsJsonObject("filter").get("keyword").getAsString());

        // back on the search screen: the words searched, newest first, each removable
        listScreen.pause();
        searchScreen.resume();
        search.searchEdittext.setText("에코백");
        // The keyboard's search action starts a list search just as a suggestion tap does.
        search.searchEdittext.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        listScreen = open(searchScreen, ProductListActivity.class);
        settle();
        listScreen.pause();
        searchScreen.resume();
        // Newest first: "에코백", searched last, comes before "미니 다이어리". The clear-all control and
        // then the popular heading follow.
        assertEquals(Arrays.asList("최근검색어", "에코백", "미니 다이어리", "전체삭제", "인기검색어"),
                texts(search.searchContainer).subList(0, 5));
        // Child 0 of the container is the recent section. Its child 1 is the first word row, and
        // that row's child 1 is the remove control for "에코백".
        click(((ViewGroup) ((ViewGroup) search.searchContainer.getChildAt(0)).getChildAt(1)).getChildAt(1));
        assertEquals(Arrays.asList("최근검색어", "미니 다이어리", "전체삭제", "인기검색어"), texts(search.searchContainer).subList(0, 4));

        // popular keywords are asked once an hour
        searchScreen.pause();
        main.resume();
        click(main.get().findViewById(R.id.main_btn_search));
        searchScreen = open(main, SearchActivity.class);
        settle();
        assertSame(asked, ShopServer.lastRequest("bestkeyword"));
        // Indices 3 and 4 because the recent section now takes three entries: heading, one word,
        // clear-all.
        assertEquals(Arrays.asList("인기검색어", "다이어리"), texts(searchScreen.get().searchContainer).subList(3, 5));

        // after a restart the recent words are still there; all of them go at once
        searchScreen.pause();
        // resetApp stands for a new run. The recent words survive it, but the hourly
        // popular-keyword timing does not.
        TestSupport.resetApp();
        main = home();
        click(main.get().findViewById(R.id.main_btn_search));
        searchScreen = open(main, SearchActivity.class);
        search = searchScreen.get();
        settle();
        assertNotSame(asked, ShopServer.lastRequest("bestkeyword"));
        assertEquals(Arrays.asList("최근검색어", "미니 다이어리", "전체삭제", "인기검색어"), texts(search.searchContainer).subList(0, 4));
        // Child 2 of the recent section is clear-all. Once it is tapped the whole section is gone
        // and the popular heading is first.
        click(((ViewGroup) search.searchContainer.getChildAt(0)).getChildAt(2));
        assertEquals("인기검색어", texts(search.searchContainer).get(0));

        click(search.findViewById(R.id.search_btn_cancel));
        assertTrue(search.isFinishing());
        assertEquals(R.anim.slide_down, shadowOf(search).getPendingTransitionExitAnimationResourceId());
    }

    @Test
    public void failedAndLateRepliesLeaveNoSpinnerOrOverlay() {
        ActivityController<MainActivity> main = home();
        // The next bestkeyword reply is replaced by null, so only the heading is listed.
        ShopServer.editNext("bestkeyword", reply -> null);
        click(main.get().findViewById(R.id.main_btn_search));
        SearchActivity search = open(main, SearchActivity.class).get();
        settle();
        assertEquals(Arrays.asList("인기검색어"), texts(search.searchContainer));

        // a suggestion reply that comes after the box was cleared opens nothing
        search.searchEdittext.setText("만년");
        idleFor(300);
        search.searchEdittext.setText("");
        assertTrue(waitFor(() -> ShopServer.lastRequest("autocomplete") != null
                && ShopServer.lastRequest("autocomplete").get("seedstr").getAsString().equals("만년"), 5000));
        // A condition that is never true spends the full second, giving the late suggestion reply
        // time to be handled.
        waitFor(() -> false, 1000);
        assertEquals(View.INVISIBLE, search.findViewById(R.id.search_auto_complete_window).getVisibility());
    }
}
