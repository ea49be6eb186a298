/*
 * Binds the two text fields of LNBCategoryController from the row view passed as source. Each id
 * is looked up with findRequiredView and then cast to the field's type by castView. unbind sets
 * both fields back to null.
 */
package kr.rendavex.shopping;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

public class LNBCategoryController$$ViewBinder<T extends LNBCategoryController> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.meta_text, "field 'metaText'");
    target.metaText = finder.castView(view, R.id.meta_text, "field 'metaText'");
    view = finder.findRequiredView(source, R.id.text, "field 'text'");
    target.text = finder.castView(view, R.id.text, "field 'text'");
  }

  @Override public void unbind(T target) {
    target.metaText = null;
    target.text = null;
  }
}
