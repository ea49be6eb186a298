/*
 * Search screen that lists recent and popular keywords and sends a ShowSearchDetailEvent on the
 * bus when the user searches. onCreate binds views, registers on the bus, shows a progress dialog
 * and asks KeywordCache to refresh. The progress dialog is hidden, and the lists rebuilt, when
 * BestKeywordChangedEvent arrives. showKeywordLists rebuilds the container from RecentKeywordStore
 * and KeywordCache on resume, on that event, and after any recent keyword is removed. Keyword rows
 * carry listeners holding a list type and index, and they read the keyword from the store only
 * when tapped.
 */
package kr.rendavex.shopping;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import kr.rendavex.shopping.event.BestKeywordChangedEvent;
import kr.rendavex.shopping.event.ShowSearchDetailEvent;

public class SearchActivity extends BaseActivity implements TextView.OnEditorActionListener {

    @Bind(R.id.search_edittext)
    EditText searchEdittext;

    @Bind(R.id.search_container)
    LinearLayout searchContainer;

    /**
     * The adapter feeds the autocomplete list, and SearchSuggestHelper drives it through
     * setUpSuggestions.
     */
    AutocompleteAdapter autocompleteAdapter = new AutocompleteAdapter();
    SearchSuggestHelper searchController = new SearchSuggestHelper();

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.search);
        // Binding must run before searchEdittext is used on the next lines, since the field is
        // null until then.
        ButterKnife.bind(this);
        // Registration comes before the refresh, so a BestKeywordChangedEvent posted in response
        // can reach onChangeBestKeywordEvent.
        EventBus.getBus().register(this);
        // Only onChangeBestKeywordEvent hides this dialog, so it stays up until that event
        // arrives.
        showProgressDialog();
        KeywordCache.getInstance().refresh();
        searchEdittext.setOnEditorActionListener(this);

        setUpSuggestions();

        AnalyticsTracker.getInstance().trackScreen(SearchActivity.class.getSimpleName());
    }

    private void setUpSuggestions() {
        ((ListView)findViewById(R.id.autocomplete_listview)).setAdapter(autocompleteAdapter);
        // The helper gets the host and adapter before initListeners, which is the order this
        // method keeps.
        searchController.setHost(this);
        searchController.setSuggestions(autocompleteAdapter);
        searchController.initListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilding on every resume picks up keywords changed while the screen was hidden.
        showKeywordLists();
    }

    @com.squareup.otto.Subscribe
    public void onChangeBestKeywordEvent(BestKeywordChangedEvent event) {
        hideProgressDialog();
        showKeywordLists();
    }

    private LinearLayout createSectionLayout(int topMarginDp) {
        LinearLayout sectionLayout = new LinearLayout(this);
        sectionLayout.setGravity(Gravity.CENTER);
        sectionLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = ViewUtil.dpToPx(this, topMarginDp);
        sectionLayout.setLayoutParams(layoutParams);
        return sectionLayout;
    }

    private TextView createTitleView(String title) {
        TextView titleView = new TextView(this);
        titleView.setText(title);
        titleView.setTypeface(null, Typeface.BOLD);
        titleView.setTextColor(getResources().getColor(android.R.color.black));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 21.0f);
        return titleView;
    }

    /**
     * Any type other than "recent", such as "best", reads from KeywordCache. The row count and
     * each row's text come from the same store.
     */
    private void addKeywordRows(LinearLayout linearLayout, String type) {
        int nSize = type.equalsIgnoreCase("recent") ?
                RecentKeywordStore.getInstance().getKeywordCount():
                KeywordCache.getInstance().getKeywordCount();
        for (int i = 0; i < nSize; i++) {
            LinearLayout rowLayout = new LinearLayout(this);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            // The first row sits 27dp below the title; each later row sits 18dp below the previous
            // one.
            if (i == 0) {
                layoutParams.topMargin = ViewUtil.dpToPx(this, 27);
            } else {
                layoutParams.topMargin = ViewUtil.dpToPx(this, 18);
            }
            rowLayout.setGravity(Gravity.CENTER);
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
            rowLayout.setLayoutParams(layoutParams);
            TextView textView = new TextView(this);
            // The listener keeps the index, not the text, so it reads whatever keyword holds that
            // position when tapped.
            textView.setOnClickListener(new KeywordClickListener(this, type, i));
            textView.setText(type.equalsIgnoreCase("recent") ?
                    RecentKeywordStore.getInstance().getKeyword(i) :
                    KeywordCache.getInstance().getKeyword(i));

            textView.setTextColor(getResources().getColor(R.color.desc_text_color));
            textView.setTypeface(null, Typeface.BOLD);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.0f);

            rowLayout.addView(textView);

            // Only recent keywords get a remove icon.
            if (type.equalsIgnoreCase("recent")) {
                ImageView imageView = new ImageView(this);
                imageView.setOnClickListener(new RecentKeywordRemoveListener(this, i));
                imageView.setImageResource(R.drawable.search_x);
                imageView.setScaleType(ImageView.ScaleType.CENTER);

                LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, ViewUtil.dpToPx(this, 15));
                imageView.setLayoutParams(layoutParams2);
                // The margin is set on the params object already attached, so it still applies
                // when the row is laid out.
                layoutParams2.leftMargin = ViewUtil.dpToPx(this, 5);
                rowLayout.addView(imageView);
            }
            linearLayout.addView(rowLayout);
        }
    }

    /**
     * The clear-all button is 69x21dp with an 18dp top margin. It is added below the recent rows
     * only.
     */
    private TextView createClearAllButton() {
        TextView clearAllButton = new TextView(this);
        clearAllButton.setOnClickListener(new RecentKeywordsClearListener(this));
        clearAllButton.setText("전체삭제");
        clearAllButton.setTextColor(getResources().getColor(android.R.color.white));
        clearAllButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11.0f);
        clearAllButton.setBackgroundResource(R.drawable.del_all_bg);
        clearAllButton.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewUtil.dpToPx(this, 69), ViewUtil.dpToPx(this, 21));
        layoutParams.topMargin = ViewUtil.dpToPx(this, 18);
        clearAllButton.setLayoutParams(layoutParams);
        return clearAllButton;
    }

    final void showKeywordLists() {

        // The container is emptied first so repeated calls replace the lists rather than stacking
        // them.
        searchContainer.removeAllViews();

        // With no recent keywords the whole recent section, including its title and clear button,
        // is skipped.
        boolean hasRecentSearch = RecentKeywordStore.getInstance().getKeywordCount() > 0;
        if (hasRecentSearch) {
            LinearLayout recentSection = createSectionLayout(67);
            searchContainer.addView(recentSection);
            recentSection.addView(createTitleView("최근검색어"), LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            addKeywordRows(recentSection, "recent");
            recentSection.addView(createClearAllButton());
        }

        // The popular section sits 36dp below a recent section, or 77dp from the top when it is
        // alone. That is close to the 67dp used for the recent section.
        LinearLayout bestSection = createSectionLayout(hasRecentSearch ? 36 : 77);
        // The cast holds because createSectionLayout set LinearLayout.LayoutParams. The bottom
        // margin is changed on that same object in place.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) bestSection.getLayoutParams();
        layoutParams.bottomMargin = ViewUtil.dpToPx(this, 25);

        searchContainer.addView(bestSection);
        bestSection.addView(createTitleView("인기검색어"), LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        addKeywordRows(bestSection, "best");
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Returning false for other actions leaves them to the default editor handling.
        if (actionId != EditorInfo.IME_ACTION_SEARCH) {
            return false;
        }

        // search
        search();
        return true;
    }

    private void search() {
        String keyword = getInputKeyword();
        // Only an empty field is rejected; input of spaces alone has length above zero and is
        // searched.
        if(keyword.length() > 0) {
            // Suggestions are closed before the event is posted, so they do not stay over the
            // results.
            searchController.closeRecommendation();
            EventBus.getBus().post(new ShowSearchDetailEvent(keyword));
        }
        else {
            Toast.makeText(this, "검색어를 입력해주세요", Toast.LENGTH_LONG).show();
        }
    }

    private String getInputKeyword() {
        return searchEdittext.getText().toString();
    }

    /**
     * Public so code outside this class can dismiss the suggestion list.
     */
    public void closeSuggestions() {
        searchController.closeRecommendation();
    }

    @OnClick(R.id.search_btn_cancel)
    public void onSearchBtnCancel() {
        // The slide-down transition is applied right after finish to replace the default exit
        // animation.
        finish();
        ViewUtil.animateSlideDown(this);
    }

    @OnClick(R.id.search_btn_remove)
    public void onBtnRemove() {
        this.searchEdittext.setText("");
    }

    @OnClick(R.id.search_container)
    public void onSearchContainerClick() {
        // Taps on the keyword container hide the soft keyboard tied to the search field's window.
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(searchEdittext.getWindowToken(), 0);
    }

    static class KeywordClickListener implements View.OnClickListener {
        final SearchActivity activity;
        final String listType;

        final int position;

        KeywordClickListener(SearchActivity activity, String listType, int position) {
            this.activity = activity;
            this.listType = listType;
            this.position = position;
        }

        /**
         * An index that is no longer valid, after the store has changed since the lists were
         * built, is passed on to the store as is.
         */
        @Override
        public void onClick(View view) {
            String keywordStr = listType.equalsIgnoreCase("recent") ?
                    RecentKeywordStore.getInstance().getKeyword(position) :
                    KeywordCache.getInstance().getKeyword(position);
            EventBus.getBus().post(new ShowSearchDetailEvent(keywordStr));
        }
    }

    static class RecentKeywordRemoveListener implements View.OnClickListener {
        final SearchActivity activity;
        final int position;

        RecentKeywordRemoveListener(SearchActivity activity, int position) {
            this.activity = activity;
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            // Removing shifts later indexes, so the lists are rebuilt at once and every listener
            // gets a fresh position.
            RecentKeywordStore.getInstance().removeKeyword(activity, position);
            activity.showKeywordLists();
        }
    }

    static class RecentKeywordsClearListener implements View.OnClickListener {
        final SearchActivity activity;

        RecentKeywordsClearListener(SearchActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            // After clearing, the rebuild finds zero recent keywords and drops the recent section
            // entirely.
            RecentKeywordStore.getInstance().clearKeywords(activity);
            activity.showKeywordLists();
        }
    }
}
