/*
 * Connects the header views of a DetailHeaderController to its fields and click methods for
 * ButterKnife. bind looks up each required view by id inside source and stores it in the target
 * field, casting it when the field is typed more narrowly than View. For the cart, search, share,
 * back, menu and home buttons, it also attaches a listener that calls the matching target method.
 * unbind later nulls every field that bind set.
 */
package kr.rendavex.shopping;

import android.view.View;

import butterknife.ButterKnife;

public class DetailActivity$DetailHeaderController$$ViewBinder<T extends kr.rendavex.shopping.DetailActivity.DetailHeaderController> implements ButterKnife.ViewBinder<T> {
  /**
   * Each findRequiredView call fails with an error when the id is absent from source, and the
   * description string names the field and method it was for. Listeners are ButterKnife's
   * debouncing type, so rapid repeat taps do not fire the target method more than once at a time.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.header_btn_title, "field 'headerBtnTitle'");
    target.headerBtnTitle = finder.castView(view, R.id.header_btn_title, "field 'headerBtnTitle'");
    view = finder.findRequiredView(source, R.id.header_btn_cart, "field 'headerBtnCart' and method 'onBtnCartClick'");
    // headerBtnCart is declared as a plain View, so the found view is assigned directly without
    // castView; the same applies to search and share.
    target.headerBtnCart = view;
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onBtnCartClick();
        }
      });
    // The cart count text is bound without a click listener; taps on the cart are handled only
    // through headerBtnCart.
    view = finder.findRequiredView(source, R.id.header_txt_cart_num, "field 'headerTxtCartNum'");
    target.headerTxtCartNum = finder.castView(view, R.id.header_txt_cart_num, "field 'headerTxtCartNum'");
    view = finder.findRequiredView(source, R.id.header_btn_search, "field 'headerBtnSearch' and method 'onBtnSearchClick'");
    target.headerBtnSearch = view;
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onBtnSearchClick();
        }
      });
    view = finder.findRequiredView(source, R.id.header_btn_share, "field 'headerBtnShare' and method 'onBtnShare'");
    target.headerBtnShare = view;
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onBtnShare();
        }
      });
    view = finder.findRequiredView(source, R.id.header_btn_back, "field 'headerBtnBack' and method 'onBtnBackClick'");
    target.headerBtnBack = finder.castView(view, R.id.header_btn_back, "field 'headerBtnBack'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onBtnBackClick();
        }
      });
    view = finder.findRequiredView(source, R.id.header_btn_lnb, "field 'headerBtnLnb' and method 'onBtnLnbClick'");
    target.headerBtnLnb = finder.castView(view, R.id.header_btn_lnb, "field 'headerBtnLnb'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onBtnLnbClick();
        }
      });
    view = finder.findRequiredView(source, R.id.header_btn_home, "field 'headerBtnHome' and method 'onBtnHomeClick'");
    target.headerBtnHome = finder.castView(view, R.id.header_btn_home, "field 'headerBtnHome'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onBtnHomeClick();
        }
      });
  }

  /**
   * Clears the eight view references so the controller stops holding the header views, but it does
   * not remove the click listeners that bind attached.
   */
  @Override public void unbind(T target) {
    target.headerBtnTitle = null;
    target.headerBtnCart = null;
    target.headerTxtCartNum = null;
    target.headerBtnSearch = null;
    target.headerBtnShare = null;
    target.headerBtnBack = null;
    target.headerBtnLnb = null;
    target.headerBtnHome = null;
  }
}
