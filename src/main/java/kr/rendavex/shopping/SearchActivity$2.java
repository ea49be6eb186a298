package kr.rendavex.shopping;

import android.view.View;

class SearchActivity$2 implements View.OnClickListener {
    final SearchActivity activity;
    final int position;

    SearchActivity$2(SearchActivity searchactivity, int i) {
        activity = searchactivity;
        position = i;
    }

    @Override
    public void onClick(View view) {
        RecentKeywordStore.getInstance().removeKeyword(activity, position);
        activity.isAnyActivityRunning();
    }
}
