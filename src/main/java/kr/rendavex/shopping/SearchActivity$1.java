package kr.rendavex.shopping;

import android.view.View;

import kr.rendavex.shopping.event.ShowSearchDetailEvent;

class SearchActivity$1 implements View.OnClickListener {
    final SearchActivity activity;
    final String keyword;

    final int position;

    SearchActivity$1(SearchActivity searchactivity, String s, int i) {
        activity = searchactivity;
        keyword = s;
        position = i;
    }

    @Override
    public void onClick(View view) {
        String keywordStr = keyword.equalsIgnoreCase("recent") ?
                RecentKeywordStore.getInstance().getKeyword(position) :
                KeywordCache.getInstance().getKeyword(position);
        EventBus.getBus().post(new ShowSearchDetailEvent(keywordStr));
    }
}
