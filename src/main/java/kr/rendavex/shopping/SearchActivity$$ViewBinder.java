package kr.rendavex.shopping;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

public class SearchActivity$$ViewBinder<T extends SearchActivity>
        implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        View view = (View) finder.findRequiredView(source, R.id.search_edittext, "field 'searchEdittext'");
        target.searchEdittext = (EditText) finder.castView(view, R.id.search_edittext, "field 'searchEdittext'");

        view = (View) finder.findRequiredView(source, R.id.search_container, "field 'searchContainer' and method 'onSearchContainerClick'");
        target.searchContainer = (LinearLayout) finder.castView(view, R.id.search_container, "field 'searchContainer'");
        view.setOnClickListener(new SearchActivity$$ViewBinder$1(this, target));

        view = (View) finder.findRequiredView(source, R.id.search_btn_cancel, "method 'onSearchBtnCancel'");
        view.setOnClickListener(new SearchActivity$$ViewBinder$2(this, target));

        view = (View) finder.findRequiredView(source, R.id.search_btn_remove, "method 'onBtnRemove'");
        view.setOnClickListener(new SearchActivity$$ViewBinder$3(this, target));
    }

    @Override
    public void unbind(T target) {
        target.searchEdittext = null;
        target.searchContainer = null;
    }
}
