/*
 * Looks up each view of the product list layout inside source, stores it on the matching field of
 * the activity, and attaches click listeners that call the activity's handlers for the filter,
 * search, top and category buttons. bind must run before the activity touches any of these fields,
 * and unbind sets every stored field back to null, so code running after unbind sees nulls. Any
 * missing id, or a view of the wrong type, stops bind with an exception whose message carries the
 * quoted description.
 */
package kr.rendavex.shopping;

import android.view.View;

import butterknife.ButterKnife;

/**
 * Binds every list, filter, banner and result view of the product list layout; all ids are required.
 */
public class ProductListActivity$$ViewBinder<T extends ProductListActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Lookups run top to bottom, so a failure partway leaves the fields before it set and those
   * after it untouched; finder searches source for every id.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local holds each looked-up view in turn and is reassigned before every use, so its
    // earlier value never matters.
    View view;
    // findRequiredView throws rather than returning null when the id is absent, so once bind
    // returns none of these fields is null.
    view = finder.findRequiredView(source, R.id.search_tabs_layout, "field 'searchTabsLayout'");
    // castView converts to the field's declared type and throws, with the same description, when
    // the view is of another type.
    target.searchTabsLayout = finder.castView(view, R.id.search_tabs_layout, "field 'searchTabsLayout'");
    view = finder.findRequiredView(source, R.id.list_product_listview, "field 'productListview'");
    target.productListview = finder.castView(view, R.id.list_product_listview, "field 'productListview'");
    view = finder.findRequiredView(source, R.id.list_layout_header, "field 'listLayoutHeader'");
    target.listLayoutHeader = finder.castView(view, R.id.list_layout_header, "field 'listLayoutHeader'");
    view = finder.findRequiredView(source, R.id.list_scrollview_categories, "field 'listScrollviewCategories'");
    target.listScrollviewCategories = finder.castView(view, R.id.list_scrollview_categories, "field 'listScrollviewCategories'");
    view = finder.findRequiredView(source, R.id.list_layout_categories, "field 'listLayoutCategories'");
    target.listLayoutCategories = finder.castView(view, R.id.list_layout_categories, "field 'listLayoutCategories'");
    // The description names both the field and the click method, so the error for a missing button
    // points at both.
    view = finder.findRequiredView(source, R.id.filter_new_button, "field 'filterNewButton' and method 'onFilterNewButtonClick'");
    // Stored without castView because the field is a plain View, so any view type under this id is
    // accepted.
    target.filterNewButton = view;
    // DebouncingOnClickListener drops a click that follows another too closely, so a fast double
    // tap calls the handler once; the clicked View is ignored because the handler takes no
    // argument.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          // target is final so the anonymous listener can capture it; the handler is called on the
          // activity that was bound.
          target.onFilterNewButtonClick();
        }
      });
    view = finder.findRequiredView(source, R.id.filter_new_textview, "field 'filterNewTextView'");
    target.filterNewTextView = finder.castView(view, R.id.filter_new_textview, "field 'filterNewTextView'");
    view = finder.findRequiredView(source, R.id.filter_best_button, "field 'filterBestButton' and method 'onFilterBestButtonClick'");
    target.filterBestButton = view;
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onFilterBestButtonClick();
        }
      });
    view = finder.findRequiredView(source, R.id.filter_best_textview, "field 'filterBestTextView'");
    target.filterBestTextView = finder.castView(view, R.id.filter_best_textview, "field 'filterBestTextView'");
    view = finder.findRequiredView(source, R.id.filter_wish_button, "field 'filterWishButton' and method 'onFilterWishButtonClick'");
    target.filterWishButton = view;
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onFilterWishButtonClick();
        }
      });
    view = finder.findRequiredView(source, R.id.filter_wish_textview, "field 'filterWishTextView'");
    target.filterWishTextView = finder.castView(view, R.id.filter_wish_textview, "field 'filterWishTextView'");
    view = finder.findRequiredView(source, R.id.filter_price_button, "field 'filterPriceButton' and method 'onFilterPriceButtonClick'");
    target.filterPriceButton = view;
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onFilterPriceButtonClick();
        }
      });
    view = finder.findRequiredView(source, R.id.filter_price_textview, "field 'filterPriceTextView'");
    target.filterPriceTextView = finder.castView(view, R.id.filter_price_textview, "field 'filterPriceTextView'");
    // Only stored; bind sets no image on it, so it shows whatever the layout gives it until the
    // activity changes it.
    view = finder.findRequiredView(source, R.id.filter_price_sort_imageview, "field 'filterPriceSortImageView'");
    target.filterPriceSortImageView = finder.castView(view, R.id.filter_price_sort_imageview, "field 'filterPriceSortImageView'");
    view = finder.findRequiredView(source, R.id.filter_search_button, "field 'filterSearchButton' and method 'onFilterSearchButtonClick'");
    target.filterSearchButton = view;
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onFilterSearchButtonClick();
        }
      });
    // Like the other plain View fields below, the banner root is kept uncast and accepts any view
    // type under this id.
    view = finder.findRequiredView(source, R.id.cate_banner_rootview, "field 'cateBannerRootview'");
    target.cateBannerRootview = view;
    // The pager and its indicator layout are bound separately, so each must exist under its own
    // id.
    view = finder.findRequiredView(source, R.id.cate_banner_viewpager, "field 'cateBannerViewPager'");
    target.cateBannerViewPager = finder.castView(view, R.id.cate_banner_viewpager, "field 'cateBannerViewPager'");
    view = finder.findRequiredView(source, R.id.list_layout_brand_info, "field 'listLayoutBrandInfo'");
    target.listLayoutBrandInfo = view;
    view = finder.findRequiredView(source, R.id.list_layout_keywords, "field 'listLayoutKeywords'");
    target.listLayoutKeywords = finder.castView(view, R.id.list_layout_keywords, "field 'listLayoutKeywords'");
    view = finder.findRequiredView(source, R.id.list_layout_keyword, "field 'listLayoutKeyword'");
    target.listLayoutKeyword = finder.castView(view, R.id.list_layout_keyword, "field 'listLayoutKeyword'");
    // The top button is stored as well as wired, unlike the category button at the end, which gets
    // no field.
    view = finder.findRequiredView(source, R.id.list_btn_top, "field 'listBtnTop' and method 'onListBtnTopClick'");
    target.listBtnTop = view;
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onListBtnTopClick();
        }
      });
    view = finder.findRequiredView(source, R.id.list_layout_result, "field 'listLayoutResult'");
    target.listLayoutResult = finder.castView(view, R.id.list_layout_result, "field 'listLayoutResult'");
    // The no-result page is cast like the other views; a different view type under this id fails
    // the cast.
    view = finder.findRequiredView(source, R.id.search_no_result_webview, "field 'searchNoResultWebView'");
    target.searchNoResultWebView = finder.castView(view, R.id.search_no_result_webview, "field 'searchNoResultWebView'");
    view = finder.findRequiredView(source, R.id.list_view_brand_image_shadow, "field 'listViewBrandImageShadow'");
    target.listViewBrandImageShadow = view;
    view = finder.findRequiredView(source, R.id.list_category_include, "field 'listCategory'");
    target.listCategory = view;
    view = finder.findRequiredView(source, R.id.list_filter_layout_include, "field 'listFilterLayout'");
    target.listFilterLayout = view;
    view = finder.findRequiredView(source, R.id.category_location_text, "field 'categoryLocationText'");
    target.categoryLocationText = finder.castView(view, R.id.category_location_text, "field 'categoryLocationText'");
    view = finder.findRequiredView(source, R.id.cate_banner_indicator_layout, "field 'cateBannerIndicatorLayout'");
    target.cateBannerIndicatorLayout = finder.castView(view, R.id.cate_banner_indicator_layout, "field 'cateBannerIndicatorLayout'");
    // The category button has no field: the lookup only checks that it exists and attaches the
    // listener, so unbind has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.list_btn_category, "method 'onListBtnCategoryClick'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onListBtnCategoryClick();
        }
      });
  }

  /**
   * Clears every field set by bind so the activity no longer holds these views; the click
   * listeners stay on the views, and the fields stay null until bind runs again.
   */
  @Override public void unbind(T target) {
    target.searchTabsLayout = null;
    target.productListview = null;
    target.listLayoutHeader = null;
    target.listScrollviewCategories = null;
    target.listLayoutCategories = null;
    target.filterNewButton = null;
    target.filterNewTextView = null;
    target.filterBestButton = null;
    target.filterBestTextView = null;
    target.filterWishButton = null;
    target.filterWishTextView = null;
    target.filterPriceButton = null;
    target.filterPriceTextView = null;
    target.filterPriceSortImageView = null;
    target.filterSearchButton = null;
    target.cateBannerRootview = null;
    target.cateBannerViewPager = null;
    target.listLayoutBrandInfo = null;
    target.listLayoutKeywords = null;
    target.listLayoutKeyword = null;
    target.listBtnTop = null;
    target.listLayoutResult = null;
    target.searchNoResultWebView = null;
    target.listViewBrandImageShadow = null;
    target.listCategory = null;
    target.listFilterLayout = null;
    target.categoryLocationText = null;
    target.cateBannerIndicatorLayout = null;
  }
}
