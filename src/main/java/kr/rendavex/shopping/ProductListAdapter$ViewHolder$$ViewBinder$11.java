package kr.rendavex.shopping;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Click listener for the second product's wish text, debounced against repeat clicks.
 */
class ProductListAdapter$ViewHolder$$ViewBinder$11 extends DebouncingOnClickListener {

  ProductListAdapter$ViewHolder$$ViewBinder$11(ProductListAdapter$ViewHolder$$ViewBinder viewBinder,
      ProductListAdapter$ViewHolder holder) {
    this.viewBinder = viewBinder;
    this.holder = holder;
  }

  final ProductListAdapter$ViewHolder$$ViewBinder viewBinder;

  final ProductListAdapter$ViewHolder holder;

  @Override
  public void doClick(View view) {
    // Adds the second product to the wish list.
    holder.onProductWish2Click();
  }
}
