package kr.rendavex.shopping;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Click listener for the first product's comment icon, debounced against repeat clicks.
 */
class ProductListAdapter$ViewHolder$$ViewBinder$12 extends DebouncingOnClickListener {

  ProductListAdapter$ViewHolder$$ViewBinder$12(ProductListAdapter$ViewHolder$$ViewBinder viewBinder,
      ProductListAdapter$ViewHolder holder) {
    this.viewBinder = viewBinder;
    this.holder = holder;
  }

  final ProductListAdapter$ViewHolder$$ViewBinder viewBinder;

  final ProductListAdapter$ViewHolder holder;

  @Override
  public void doClick(View view) {
    // Same handler as the first product's comment text.
    holder.onProductCommentClick();
  }
}
