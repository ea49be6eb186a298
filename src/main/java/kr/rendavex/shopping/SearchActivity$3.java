package kr.rendavex.shopping;

import android.view.View;

class SearchActivity$3 implements View.OnClickListener {
    final SearchActivity activity;

    SearchActivity$3(SearchActivity searchactivity) {
        activity = searchactivity;
    }

    @Override
    public void onClick(View view) {
        RecentKeywordStore.getInstance().clearKeywords(activity);
        activity.isAnyActivityRunning();
    }
}
