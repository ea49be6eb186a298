package kr.rendavex.shopping;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class SearchActivity$$ViewBinder$3 extends DebouncingOnClickListener {
    final SearchActivity$$ViewBinder binder;
    final SearchActivity activity;

    SearchActivity$$ViewBinder$3(SearchActivity$$ViewBinder viewbinder, SearchActivity searchactivity) {
        binder = viewbinder;
        activity = searchactivity;
    }

    @Override
    public void doClick(View view) {
        activity.onBtnRemove();
    }
}
