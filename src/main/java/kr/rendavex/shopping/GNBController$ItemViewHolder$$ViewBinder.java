/*
 * Wires GNBController.ItemViewHolder's two fields to views found by ID under the given source: txt
 * is cast to its field type, while selector is kept as a plain View. unbind clears both
 * references.
 */
package kr.rendavex.shopping;

import android.view.View;

import butterknife.ButterKnife;

public class GNBController$ItemViewHolder$$ViewBinder<T extends GNBController.ItemViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.gnb_item_text, "field 'txt'");
    target.txt = finder.castView(view, R.id.gnb_item_text, "field 'txt'");
    view = finder.findRequiredView(source, R.id.gnb_item_selector, "field 'selector'");
    target.selector = view;
  }

  @Override public void unbind(T target) {
    target.txt = null;
    target.selector = null;
  }
}
