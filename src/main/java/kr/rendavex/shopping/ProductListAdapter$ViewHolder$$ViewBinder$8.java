package kr.rendavex.shopping;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Click listener for the second product's image, debounced against repeat clicks.
 */
class ProductListAdapter$ViewHolder$$ViewBinder$8 extends DebouncingOnClickListener {

  ProductListAdapter$ViewHolder$$ViewBinder$8(ProductListAdapter$ViewHolder$$ViewBinder viewBinder,
      ProductListAdapter$ViewHolder holder) {
    this.viewBinder = viewBinder;
    this.holder = holder;
  }

  final ProductListAdapter$ViewHolder$$ViewBinder viewBinder;

  final ProductListAdapter$ViewHolder holder;

  @Override
  public void doClick(View view) {
    // Opens the second product's detail page.
    holder.onProductLayoutItem2Click();
  }
}
