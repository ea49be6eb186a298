/*
 * Stores the search box on the controller and wires the remove and cancel buttons to its handlers
 * through debouncing listeners; only the search box is kept as a field, so unbind clears just that
 * field.
 */
package kr.rendavex.shopping;

import android.view.View;

import butterknife.ButterKnife;

/**
 * Binds the search header: the keyword box and its remove and cancel buttons.
 */
public class ProductListActivity$SearchHeaderViewController$$ViewBinder<T extends ProductListActivity.SearchHeaderViewController> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The field is headerEdittext but the id is search_edittext; a missing id throws with the
    // field's name.
    view = finder.findRequiredView(source, R.id.search_edittext, "field 'headerEdittext'");
    target.headerEdittext = finder.castView(view, R.id.search_edittext, "field 'headerEdittext'");
    // The remove and cancel buttons are looked up only to attach listeners, yet a missing one
    // still fails bind.
    view = finder.findRequiredView(source, R.id.header_btn_remove, "method 'onHeaderBtnRemoveClick'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onHeaderBtnRemoveClick();
        }
      });
    view = finder.findRequiredView(source, R.id.header_btn_cancel, "method 'onHeaderBtnCancel'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onHeaderBtnCancel();
        }
      });
  }

  @Override public void unbind(T target) {
    target.headerEdittext = null;
  }
}
