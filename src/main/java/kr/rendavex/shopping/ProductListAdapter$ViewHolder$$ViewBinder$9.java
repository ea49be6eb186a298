package kr.rendavex.shopping;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Click listener for the second product's name, debounced against repeat clicks.
 */
class ProductListAdapter$ViewHolder$$ViewBinder$9 extends DebouncingOnClickListener {

  ProductListAdapter$ViewHolder$$ViewBinder$9(ProductListAdapter$ViewHolder$$ViewBinder viewBinder,
      ProductListAdapter$ViewHolder holder) {
    this.viewBinder = viewBinder;
    this.holder = holder;
  }

  final ProductListAdapter$ViewHolder$$ViewBinder viewBinder;

  final ProductListAdapter$ViewHolder holder;

  @Override
  public void doClick(View view) {
    // Opens the second product's detail page, same as tapping its image.
    holder.onProductLayoutItem2Click();
  }
}
