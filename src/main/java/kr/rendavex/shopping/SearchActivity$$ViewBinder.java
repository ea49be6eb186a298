/*
 * Butterknife binder for SearchActivity. bind finds each required view by ID and stores the edit
 * text and the search container in the activity's fields. It also attaches debouncing click
 * listeners that forward taps to onSearchContainerClick, onSearchBtnCancel and onBtnRemove. unbind
 * nulls the two fields but leaves the listeners on the views.
 */
package kr.rendavex.shopping;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class SearchActivity$$ViewBinder<T extends SearchActivity>
        implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        // findRequiredView fails if the ID is missing from the layout. The description string is
        // only used to name the field or method in that failure.
        View view = finder.findRequiredView(source, R.id.search_edittext, "field 'searchEdittext'");
        target.searchEdittext = finder.castView(view, R.id.search_edittext, "field 'searchEdittext'");

        // The container gets both a field and a click handler, so one lookup serves both.
        view = finder.findRequiredView(source, R.id.search_container, "field 'searchContainer' and method 'onSearchContainerClick'");
        target.searchContainer = finder.castView(view, R.id.search_container, "field 'searchContainer'");
        view.setOnClickListener(new HideKeyboardClickListener(this, target));

        // The cancel and remove buttons are only looked up to attach listeners; no field holds
        // them.
        view = finder.findRequiredView(source, R.id.search_btn_cancel, "method 'onSearchBtnCancel'");
        view.setOnClickListener(new CloseClickListener(this, target));

        view = finder.findRequiredView(source, R.id.search_btn_remove, "method 'onBtnRemove'");
        view.setOnClickListener(new ClearTextClickListener(this, target));
    }

    /**
     * Only fields are cleared here, so the activity no longer holds these views after unbind.
     */
    @Override
    public void unbind(T target) {
        target.searchEdittext = null;
        target.searchContainer = null;
    }

    /**
     * Each listener keeps the binder only as a reference; the tap goes straight to the activity
     * method. DebouncingOnClickListener drops rapid repeat taps before doClick.
     */
    static class HideKeyboardClickListener extends DebouncingOnClickListener {
        final SearchActivity$$ViewBinder binder;
        final SearchActivity activity;

        HideKeyboardClickListener(SearchActivity$$ViewBinder binder, SearchActivity activity) {
            this.binder = binder;
            this.activity = activity;
        }

        @Override
        public void doClick(View view) {
            activity.onSearchContainerClick();
        }
    }

    static class CloseClickListener extends DebouncingOnClickListener {
        final SearchActivity$$ViewBinder binder;
        final SearchActivity activity;

        CloseClickListener(SearchActivity$$ViewBinder binder, SearchActivity activity) {
            this.binder = binder;
            this.activity = activity;
        }

        @Override
        public void doClick(View view) {
            activity.onSearchBtnCancel();
        }
    }

    static class ClearTextClickListener extends DebouncingOnClickListener {
        final SearchActivity$$ViewBinder binder;
        final SearchActivity activity;

        ClearTextClickListener(SearchActivity$$ViewBinder binder, SearchActivity activity) {
            this.binder = binder;
            this.activity = activity;
        }

        @Override
        public void doClick(View view) {
            activity.onBtnRemove();
        }
    }
}
