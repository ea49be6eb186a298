/*
 * Binds a category row's name TextView and hot icon from the row view, throwing if either id is
 * missing, and nulls both fields on unbind.
 */
package kr.rendavex.shopping;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

public class CategoryListActivity$ItemController$$ViewBinder<T extends CategoryListActivity.ItemController> implements ViewBinder<T> {
  @Override public void bind(Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.category_list_item_text, "field 'categoryListItemText'");
    target.categoryListItemText = finder.castView(view, R.id.category_list_item_text, "field 'categoryListItemText'");
    view = finder.findRequiredView(source, R.id.category_list_item_icon_hot, "field 'categoryListItemIconHot'");
    // The hot icon field is a plain View, so it is assigned without a cast.
    target.categoryListItemIconHot = view;
  }

  @Override public void unbind(T target) {
    target.categoryListItemText = null;
    target.categoryListItemIconHot = null;
  }
}
