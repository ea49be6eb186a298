package kr.rendavex.shopping;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Click listener for the first product's wish icon, debounced against repeat clicks.
 */
class ProductListAdapter$ViewHolder$$ViewBinder$3 extends DebouncingOnClickListener {

  ProductListAdapter$ViewHolder$$ViewBinder$3(ProductListAdapter$ViewHolder$$ViewBinder viewBinder,
      ProductListAdapter$ViewHolder holder) {
    this.viewBinder = viewBinder;
    this.holder = holder;
  }

  final ProductListAdapter$ViewHolder$$ViewBinder viewBinder;

  final ProductListAdapter$ViewHolder holder;

  @Override
  public void doClick(View view) {
    // Adds the first product to the wish list.
    holder.onProductWishClick();
  }
}
