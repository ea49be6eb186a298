package kr.rendavex.shopping;

import android.content.Context;
import android.os.Bundle;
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
import kr.rendavex.shopping.event.TextValue;

public class SearchActivity extends BaseActivity implements TextView.OnEditorActionListener {

    @Bind(R.id.search_edittext)
    EditText searchEdittext;

    @Bind(R.id.search_container)
    LinearLayout searchContainer;

    RecentKeywordAdapter autocompleteAdapter = new RecentKeywordAdapter();
    SearchSuggestHelper searchController = new SearchSuggestHelper();

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.search);
        ButterKnife.bind(this);
        EventBus.getBus().register(this);
        showProgressDialog();
        KeywordCache.getInstance().refresh();
        searchEdittext.setOnEditorActionListener(this);

        releaseResources();

        WebNavigator.getInstance().loadUrl(SearchActivity.class.getSimpleName());
    }

    private void releaseResources() {
        ((ListView)findViewById(R.id.autocomplete_listview)).setAdapter(autocompleteAdapter);
        searchController.setHost(this);
        searchController.setSuggestions(autocompleteAdapter);
        searchController.initListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isAnyActivityRunning();
    }

    @com.squareup.otto.Subscribe
    public void onChangeBestKeywordEvent(BestKeywordChangedEvent event) {
        hideProgressDialog();
        isAnyActivityRunning();
    }

    private LinearLayout createRowLayout(int i) {
        LinearLayout linearLayout5 = new LinearLayout(this);
        linearLayout5.setGravity(17);
        linearLayout5.setOrientation(1);
        LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(-2, -2);
        layoutParams4.topMargin = ViewUtil.dpToPx((Context) this, (double) i);
        linearLayout5.setLayoutParams(layoutParams4);
        return linearLayout5;
    }

    private TextView matchesPageType(String str) {
        TextView textView5 = new TextView(this);
        textView5.setText(str);
        textView5.setTypeface(null, 1);
        textView5.setTextColor(getResources().getColor(android.R.color.black));
        textView5.setTextSize(1, 21.0f);
        return textView5;
    }

    private void addKeywordRows(LinearLayout linearLayout, String type) {
        int nSize = type.equalsIgnoreCase("recent") ?
                RecentKeywordStore.getInstance().getKeywordCount():
                KeywordCache.getInstance().getKeywordCount();
        for (int i = 0; i < nSize; i++) {
            LinearLayout linearlayout6 = new LinearLayout(this);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);

            if (i == 0) {
                layoutParams.topMargin = ViewUtil.dpToPx((Context) this, (double) 27);
            } else {
                layoutParams.topMargin = ViewUtil.dpToPx((Context) this, (double) 18);
            }
            linearlayout6.setGravity(17);
            linearlayout6.setOrientation(0);
            linearlayout6.setLayoutParams(layoutParams);
            TextView textView = new TextView(this);
            textView.setOnClickListener(new KeywordClickListener(this, type, i));
            textView.setText(type.equalsIgnoreCase("recent") ?
                    RecentKeywordStore.getInstance().getKeyword(i) :
                    KeywordCache.getInstance().getKeyword(i));

            textView.setTextColor(getResources().getColor(R.color.desc_text_color));
            textView.setTypeface(null, 1);
            textView.setTextSize(1, 15.0f);

            linearlayout6.addView(textView);

            if (type.equalsIgnoreCase("recent")) {
                ImageView imageView = new ImageView(this);
                imageView.setOnClickListener(new RecentKeywordRemoveListener(this, i));
                imageView.setImageResource(R.drawable.search_x);
                imageView.setScaleType(ImageView.ScaleType.CENTER);

                LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-2, ViewUtil.dpToPx((Context) this, (double) 15));
                imageView.setLayoutParams(layoutParams2);
                layoutParams2.leftMargin = ViewUtil.dpToPx((Context) this, (double) 5);
                linearlayout6.addView(imageView);
            }
            linearLayout.addView(linearlayout6);
        }
    }

    private TextView scheduleLogoutAlarm() {
        TextView textView3 = new TextView(this);
        textView3.setOnClickListener(new RecentKeywordsClearListener(this));
        textView3.setText("전체삭제");
        textView3.setTextColor(getResources().getColor(android.R.color.white));
        textView3.setTextSize(1, 11.0f);
        textView3.setBackgroundResource(R.drawable.del_all_bg);
        textView3.setGravity(17);
        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(ViewUtil.dpToPx((Context) this, (double) 69), ViewUtil.dpToPx((Context) this, (double) 21));
        layoutParams3.topMargin = ViewUtil.dpToPx((Context) this, (double) 18);
        textView3.setLayoutParams(layoutParams3);
        return textView3;
    }

    final void isAnyActivityRunning() {

        searchContainer.removeAllViews();

        boolean hasRecentSearch = RecentKeywordStore.getInstance().getKeywordCount() > 0;
        if (hasRecentSearch) {
            LinearLayout linearLayout4 = createRowLayout(67);
            searchContainer.addView(linearLayout4);
            linearLayout4.addView(matchesPageType("최근검색어"), -2, -2);

            addKeywordRows(linearLayout4, "recent");
            linearLayout4.addView(scheduleLogoutAlarm());
        }

        LinearLayout displayTodayItemList = createRowLayout(hasRecentSearch ? 36 : 77);
        LinearLayout.LayoutParams layoutParams3 = (LinearLayout.LayoutParams) displayTodayItemList.getLayoutParams();
        layoutParams3.bottomMargin = ViewUtil.dpToPx((Context) this, (double) 25);

        searchContainer.addView(displayTodayItemList);
        displayTodayItemList.addView(matchesPageType("인기검색어"), -2, -2);

        addKeywordRows(displayTodayItemList, "best");
    }

    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        if (i != EditorInfo.IME_ACTION_SEARCH) {
            return false;
        }

        // search
        cancelLogoutAlarm();
        return true;
    }

    private void cancelLogoutAlarm() {
        String keyword = initProgressDialog();
        if(keyword.length() > 0) {
            searchController.closeRecommendation();
            EventBus.getBus().post(new TextValue(keyword));
        }
        else {
            Toast.makeText(this, "검색어를 입력해주세요", Toast.LENGTH_LONG).show();
        }
    }

    private String initProgressDialog() {
        return searchEdittext.getText().toString();
    }

    public void resetState() {
        searchController.closeRecommendation();
    }

    @OnClick(R.id.search_btn_cancel)
    public void onSearchBtnCancel() {
        finish();
        ViewUtil.animateSlideDown(this);
    }

    @OnClick(R.id.search_btn_remove)
    public void onBtnRemove() {
        this.searchEdittext.setText("");
    }

    @OnClick(R.id.search_container)
    public void onSearchContainerClick() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(searchEdittext.getWindowToken(), 0);
    }

    static class KeywordClickListener implements View.OnClickListener {
        final SearchActivity activity;
        final String keyword;

        final int position;

        KeywordClickListener(SearchActivity activity, String keyword, int position) {
            this.activity = activity;
            this.keyword = keyword;
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            String keywordStr = keyword.equalsIgnoreCase("recent") ?
                    RecentKeywordStore.getInstance().getKeyword(position) :
                    KeywordCache.getInstance().getKeyword(position);
            EventBus.getBus().post(new TextValue(keywordStr));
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
            RecentKeywordStore.getInstance().removeKeyword(activity, position);
            activity.isAnyActivityRunning();
        }
    }

    static class RecentKeywordsClearListener implements View.OnClickListener {
        final SearchActivity activity;

        RecentKeywordsClearListener(SearchActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            RecentKeywordStore.getInstance().clearKeywords(activity);
            activity.isAnyActivityRunning();
        }
    }
}
