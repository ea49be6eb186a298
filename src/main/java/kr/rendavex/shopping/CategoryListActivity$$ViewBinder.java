/*
 * Binds CategoryListActivity's list view from the given root, throwing when category_list_listview
 * is missing, and nulls that field on unbind.
 */
package kr.rendavex.shopping;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

public class CategoryListActivity$$ViewBinder<T extends CategoryListActivity> implements ViewBinder<T> {
  @Override public void bind(Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.category_list_listview, "field 'categoryListListview'");
    target.categoryListListview = finder.castView(view, R.id.category_list_listview, "field 'categoryListListview'");
  }

  @Override public void unbind(T target) {
    target.categoryListListview = null;
  }
}
