package kr.rendavex.shopping;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Click listener for the first product's image; DebouncingOnClickListener drops rapid repeat
 * clicks.
 */
class ProductListAdapter$ViewHolder$$ViewBinder$1 extends DebouncingOnClickListener {

  ProductListAdapter$ViewHolder$$ViewBinder$1(ProductListAdapter$ViewHolder$$ViewBinder viewBinder,
      ProductListAdapter$ViewHolder holder) {
    this.viewBinder = viewBinder;
    this.holder = holder;
  }

  final ProductListAdapter$ViewHolder$$ViewBinder viewBinder;

  final ProductListAdapter$ViewHolder holder;

  @Override
  public void doClick(View view) {
    // Opens the first product's detail page.
    holder.onProductLayoutItemClick();
  }
}
