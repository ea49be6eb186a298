/*
 * Wires a ProductListAdapter.ViewHolder to the views of one two-product list row using
 * ButterKnife. bind looks up each required view by id inside source, casts it to the holder's
 * field type and stores it, then attaches click listeners to the clickable ones. Each listener is
 * a small static class that keeps the holder and, in doClick, calls one of the holder's click
 * methods. A slot's image and name share one method, as do its comment text and icon, and its wish
 * text and icon. unbind nulls the holder's view fields but leaves the listeners attached to the
 * views.
 */
package kr.rendavex.shopping;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;
import butterknife.internal.DebouncingOnClickListener;

/**
 * T is bounded by ProductListAdapter.ViewHolder so bind and unbind can write its package-private
 * view fields directly; the binder itself holds no state, so one instance can serve any number of
 * holders.
 */
public class ProductListAdapter$ViewHolder$$ViewBinder<T extends ProductListAdapter.ViewHolder>
    implements ViewBinder<T> {

  /**
   * Each findRequiredView call fails with an exception carrying the quoted description if the id
   * is missing from source, so every id listed here must exist in the row layout; castView
   * likewise fails when the view is not of the field's type, and the description strings feed
   * those error messages.
   */
  @Override
  public void bind(final Finder finder, final T target, Object source) {
    target.productLayoutItem = finder.findRequiredView(source, R.id.product_layout_item, "field 'productLayoutItem'");
    // view is reused as scratch for every view that needs a listener, so each setOnClickListener
    // must follow its own findRequiredView before view is reassigned.
    View view;
    view = finder.findRequiredView(source, R.id.product_img, "field 'productImg' and method 'onProductLayoutItemClick'");
    target.productImg = finder.castView(view, R.id.product_img, "field 'productImg'");
    // The first slot's image and name both reach onProductLayoutItemClick, but through two
    // separate listener objects.
    view.setOnClickListener(new FirstImageClickListener(this, target));
    // Sold-out image, brand and price views only get fields and no listener, so a single nested
    // find-and-cast is enough.
    target.productImgSoldout = finder.castView(finder.findRequiredView(source, R.id.product_img_soldout, "field 'productImgSoldout'"), R.id.product_img_soldout, "field 'productImgSoldout'");
    target.productTextBrand = finder.castView(finder.findRequiredView(source, R.id.product_text_brand, "field 'productTextBrand'"), R.id.product_text_brand, "field 'productTextBrand'");
    view = finder.findRequiredView(source, R.id.product_text_name, "field 'productTextName' and method 'onProductLayoutItemClick'");
    target.productTextName = finder.castView(view, R.id.product_text_name, "field 'productTextName'");
    view.setOnClickListener(new FirstNameClickListener(this, target));
    target.productTextPrice = finder.castView(finder.findRequiredView(source, R.id.product_text_price, "field 'productTextPrice'"), R.id.product_text_price, "field 'productTextPrice'");
    // Comment text and, further down, the comment icon both call onProductCommentClick; wish text
    // and wish icon likewise share onProductWishClick.
    view = finder.findRequiredView(source, R.id.product_text_comment, "field 'productTextComment' and method 'onProductCommentClick'");
    target.productTextComment = finder.castView(view, R.id.product_text_comment, "field 'productTextComment'");
    view.setOnClickListener(new FirstCommentTextClickListener(this, target));
    view = finder.findRequiredView(source, R.id.product_text_wish, "field 'productTextWish' and method 'onProductWishClick'");
    target.productTextWish = finder.castView(view, R.id.product_text_wish, "field 'productTextWish'");
    view.setOnClickListener(new FirstWishTextClickListener(this, target));
    // The second slot repeats the first slot's pattern with the 2-suffixed ids and the matching
    // 2-suffixed click methods.
    target.productLayoutItem2 = finder.findRequiredView(source, R.id.product_layout_item2, "field 'productLayoutItem2'");
    view = finder.findRequiredView(source, R.id.product_img2, "field 'productImg2' and method 'onProductLayoutItem2Click'");
    target.productImg2 = finder.castView(view, R.id.product_img2, "field 'productImg2'");
    view.setOnClickListener(new SecondImageClickListener(this, target));
    target.productImgSoldout2 = finder.castView(finder.findRequiredView(source, R.id.product_img_soldout2, "field 'productImgSoldout2'"), R.id.product_img_soldout2, "field 'productImgSoldout2'");
    target.productTextBrand2 = finder.castView(finder.findRequiredView(source, R.id.product_text_brand2, "field 'productTextBrand2'"), R.id.product_text_brand2, "field 'productTextBrand2'");
    view = finder.findRequiredView(source, R.id.product_text_name2, "field 'productTextName2' and method 'onProductLayoutItem2Click'");
    target.productTextName2 = finder.castView(view, R.id.product_text_name2, "field 'productTextName2'");
    view.setOnClickListener(new SecondNameClickListener(this, target));
    target.productTextPrice2 = finder.castView(finder.findRequiredView(source, R.id.product_text_price2, "field 'productTextPrice2'"), R.id.product_text_price2, "field 'productTextPrice2'");
    view = finder.findRequiredView(source, R.id.product_text_comment2, "field 'productTextComment2' and method 'onProductComment2Click'");
    target.productTextComment2 = finder.castView(view, R.id.product_text_comment2, "field 'productTextComment2'");
    view.setOnClickListener(new SecondCommentTextClickListener(this, target));
    view = finder.findRequiredView(source, R.id.product_text_wish2, "field 'productTextWish2' and method 'onProductWish2Click'");
    target.productTextWish2 = finder.castView(view, R.id.product_text_wish2, "field 'productTextWish2'");
    view.setOnClickListener(new SecondWishTextClickListener(this, target));
    // The border line gets a field but no listener; the holder's setTopBorderVisible toggles it
    // per row.
    target.productTopBorderLine = finder.findRequiredView(source, R.id.product_top_border_line, "field 'productTopBorderLine'");
    // The four icons are looked up only to attach listeners; the holder has no fields for them, so
    // unbind has nothing of theirs to clear.
    view = finder.findRequiredView(source, R.id.product_comment_icon, "method 'onProductCommentClick'");
    view.setOnClickListener(new FirstCommentIconClickListener(this, target));
    view = finder.findRequiredView(source, R.id.product_comment_icon2, "method 'onProductComment2Click'");
    view.setOnClickListener(new SecondCommentIconClickListener(this, target));
    view = finder.findRequiredView(source, R.id.product_wish_icon, "method 'onProductWishClick'");
    view.setOnClickListener(new FirstWishIconClickListener(this, target));
    view = finder.findRequiredView(source, R.id.product_wish_icon2, "method 'onProductWish2Click'");
    view.setOnClickListener(new SecondWishIconClickListener(this, target));
  }

  /**
   * Clears every view field that bind set, so the holder stops referencing the row's views; the
   * click listeners stay on the views and still point at the holder.
   */
  @Override public void unbind(T target) {
    target.productLayoutItem = null;
    target.productImg = null;
    target.productImgSoldout = null;
    target.productTextBrand = null;
    target.productTextName = null;
    target.productTextPrice = null;
    target.productTextComment = null;
    target.productTextWish = null;
    target.productLayoutItem2 = null;
    target.productImg2 = null;
    target.productImgSoldout2 = null;
    target.productTextBrand2 = null;
    target.productTextName2 = null;
    target.productTextPrice2 = null;
    target.productTextComment2 = null;
    target.productTextWish2 = null;
    target.productTopBorderLine = null;
  }

  /**
   * Routes a click on the first slot's image to onProductLayoutItemClick.
   * DebouncingOnClickListener calls doClick from onClick and drops clicks that arrive too soon
   * after a previous one.
   */
  static class FirstImageClickListener extends DebouncingOnClickListener {

    /**
     * Both arguments are kept as final fields without a null check.
     */
    FirstImageClickListener(ProductListAdapter$ViewHolder$$ViewBinder viewBinder,
        ProductListAdapter.ViewHolder holder) {
      this.viewBinder = viewBinder;
      this.holder = holder;
    }

    /**
     * viewBinder is only stored; doClick uses just holder.
     */
    final ProductListAdapter$ViewHolder$$ViewBinder viewBinder;

    /**
     * The holder captured at bind time; because list rows are recycled, the product a click acts
     * on is whatever bindProducts last set on this holder, not the one shown when bind ran.
     */
    final ProductListAdapter.ViewHolder holder;

    @Override
    public void doClick(View view) {
      holder.onProductLayoutItemClick();
    }
  }

  /**
   * The second slot's comment icon, which calls onProductComment2Click just as the second comment
   * text does.
   */
  static class SecondCommentIconClickListener extends DebouncingOnClickListener {

    SecondCommentIconClickListener(ProductListAdapter$ViewHolder$$ViewBinder viewBinder,
        ProductListAdapter.ViewHolder holder) {
      this.viewBinder = viewBinder;
      this.holder = holder;
    }

    final ProductListAdapter$ViewHolder$$ViewBinder viewBinder;

    final ProductListAdapter.ViewHolder holder;

    @Override
    public void doClick(View view) {
      holder.onProductComment2Click();
    }
  }

  /**
   * The first slot's wish icon; it calls onProductWishClick, the same method as the first wish
   * text.
   */
  static class FirstWishIconClickListener extends DebouncingOnClickListener {

    FirstWishIconClickListener(ProductListAdapter$ViewHolder$$ViewBinder viewBinder,
        ProductListAdapter.ViewHolder holder) {
      this.viewBinder = viewBinder;
      this.holder = holder;
    }

    final ProductListAdapter$ViewHolder$$ViewBinder viewBinder;

    final ProductListAdapter.ViewHolder holder;

    @Override
    public void doClick(View view) {
      holder.onProductWishClick();
    }
  }

  /**
   * The second slot's wish icon; it calls onProductWish2Click, like the second wish text.
   */
  static class SecondWishIconClickListener extends DebouncingOnClickListener {

    SecondWishIconClickListener(ProductListAdapter$ViewHolder$$ViewBinder viewBinder,
        ProductListAdapter.ViewHolder holder) {
      this.viewBinder = viewBinder;
      this.holder = holder;
    }

    final ProductListAdapter$ViewHolder$$ViewBinder viewBinder;

    final ProductListAdapter.ViewHolder holder;

    @Override
    public void doClick(View view) {
      holder.onProductWish2Click();
    }
  }

  /**
   * The first slot's name text; it opens the same product as the first image.
   */
  static class FirstNameClickListener extends DebouncingOnClickListener {

    FirstNameClickListener(ProductListAdapter$ViewHolder$$ViewBinder viewBinder,
        ProductListAdapter.ViewHolder holder) {
      this.viewBinder = viewBinder;
      this.holder = holder;
    }

    final ProductListAdapter$ViewHolder$$ViewBinder viewBinder;

    final ProductListAdapter.ViewHolder holder;

    @Override
    public void doClick(View view) {
      holder.onProductLayoutItemClick();
    }
  }

  /**
   * The first slot's comment text; it calls onProductCommentClick, which it shares with the first
   * comment icon.
   */
  static class FirstCommentTextClickListener extends DebouncingOnClickListener {

    FirstCommentTextClickListener(ProductListAdapter$ViewHolder$$ViewBinder viewBinder,
        ProductListAdapter.ViewHolder holder) {
      this.viewBinder = viewBinder;
      this.holder = holder;
    }

    final ProductListAdapter$ViewHolder$$ViewBinder viewBinder;

    final ProductListAdapter.ViewHolder holder;

    @Override
    public void doClick(View view) {
      holder.onProductCommentClick();
    }
  }

  /**
   * The first slot's wish text; it calls onProductWishClick, so the text and the icon act on the
   * same product.
   */
  static class FirstWishTextClickListener extends DebouncingOnClickListener {

    FirstWishTextClickListener(ProductListAdapter$ViewHolder$$ViewBinder viewBinder,
        ProductListAdapter.ViewHolder holder) {
      this.viewBinder = viewBinder;
      this.holder = holder;
    }

    final ProductListAdapter$ViewHolder$$ViewBinder viewBinder;

    final ProductListAdapter.ViewHolder holder;

    @Override
    public void doClick(View view) {
      holder.onProductWishClick();
    }
  }

  /**
   * The second slot's image; it calls onProductLayoutItem2Click, which reads the holder's
   * secondProduct.
   */
  static class SecondImageClickListener extends DebouncingOnClickListener {

    SecondImageClickListener(ProductListAdapter$ViewHolder$$ViewBinder viewBinder,
        ProductListAdapter.ViewHolder holder) {
      this.viewBinder = viewBinder;
      this.holder = holder;
    }

    final ProductListAdapter$ViewHolder$$ViewBinder viewBinder;

    final ProductListAdapter.ViewHolder holder;

    @Override
    public void doClick(View view) {
      holder.onProductLayoutItem2Click();
    }
  }

  /**
   * The second slot's name text, with the same target as the second image.
   */
  static class SecondNameClickListener extends DebouncingOnClickListener {

    SecondNameClickListener(ProductListAdapter$ViewHolder$$ViewBinder viewBinder,
        ProductListAdapter.ViewHolder holder) {
      this.viewBinder = viewBinder;
      this.holder = holder;
    }

    final ProductListAdapter$ViewHolder$$ViewBinder viewBinder;

    final ProductListAdapter.ViewHolder holder;

    @Override
    public void doClick(View view) {
      holder.onProductLayoutItem2Click();
    }
  }

  /**
   * Click listener for the second product's comment text, debounced against repeat clicks.
   */
  static class SecondCommentTextClickListener extends DebouncingOnClickListener {

    SecondCommentTextClickListener(ProductListAdapter$ViewHolder$$ViewBinder viewBinder,
        ProductListAdapter.ViewHolder holder) {
      this.viewBinder = viewBinder;
      this.holder = holder;
    }

    final ProductListAdapter$ViewHolder$$ViewBinder viewBinder;

    final ProductListAdapter.ViewHolder holder;

    @Override
    public void doClick(View view) {
      // Same handler as the comment icon of the second product.
      holder.onProductComment2Click();
    }
  }

  /**
   * The second slot's wish text, paired with the second wish icon.
   */
  static class SecondWishTextClickListener extends DebouncingOnClickListener {

    SecondWishTextClickListener(ProductListAdapter$ViewHolder$$ViewBinder viewBinder,
        ProductListAdapter.ViewHolder holder) {
      this.viewBinder = viewBinder;
      this.holder = holder;
    }

    final ProductListAdapter$ViewHolder$$ViewBinder viewBinder;

    final ProductListAdapter.ViewHolder holder;

    @Override
    public void doClick(View view) {
      holder.onProductWish2Click();
    }
  }

  /**
   * The first slot's comment icon, paired with the first comment text.
   */
  static class FirstCommentIconClickListener extends DebouncingOnClickListener {

    FirstCommentIconClickListener(ProductListAdapter$ViewHolder$$ViewBinder viewBinder,
        ProductListAdapter.ViewHolder holder) {
      this.viewBinder = viewBinder;
      this.holder = holder;
    }

    final ProductListAdapter$ViewHolder$$ViewBinder viewBinder;

    final ProductListAdapter.ViewHolder holder;

    @Override
    public void doClick(View view) {
      holder.onProductCommentClick();
    }
  }
}
