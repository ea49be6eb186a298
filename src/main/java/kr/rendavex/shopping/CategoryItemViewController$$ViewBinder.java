/*
 * Binds CategoryItemViewController's single category-name TextView from the given root, throwing
 * if the id is missing, and nulls that field on unbind.
 */
package kr.rendavex.shopping;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

public class CategoryItemViewController$$ViewBinder<T extends CategoryItemViewController> implements ViewBinder<T> {
  @Override public void bind(Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.list_text_category_name, "field 'listTextCategoryName'");
    target.listTextCategoryName = finder.castView(view, R.id.list_text_category_name, "field 'listTextCategoryName'");
  }

  @Override public void unbind(T target) {
    target.listTextCategoryName = null;
  }
}
