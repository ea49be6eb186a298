package kr.rendavex.shopping;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Click listener for the second product's comment icon, debounced against repeat clicks.
 */
class ProductListAdapter$ViewHolder$$ViewBinder$10 extends DebouncingOnClickListener {

  ProductListAdapter$ViewHolder$$ViewBinder$10(ProductListAdapter$ViewHolder$$ViewBinder viewBinder,
      ProductListAdapter$ViewHolder holder) {
    this.viewBinder = viewBinder;
    this.holder = holder;
  }

  final ProductListAdapter$ViewHolder$$ViewBinder viewBinder;

  final ProductListAdapter$ViewHolder holder;

  @Override
  public void doClick(View view) {
    // Same handler as the comment text of the second product.
    holder.onProductComment2Click();
  }
}
