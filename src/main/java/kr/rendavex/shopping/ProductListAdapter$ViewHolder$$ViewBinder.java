package kr.rendavex.shopping;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

public class ProductListAdapter$ViewHolder$$ViewBinder<T extends ProductListAdapter$ViewHolder>
    implements ViewBinder<T> {

  @Override
  public void bind(final Finder finder, final T target, Object source) {
    // Every lookup is required, so the row layout must contain each id or binding fails with the
    // quoted field or method name in the error.
    target.productLayoutItem = finder.findRequiredView(source, R.id.product_layout_item, "field 'productLayoutItem'");
    View view;
    // The same view is reused for the field cast and for attaching its click listener, so both
    // refer to one widget.
    view = finder.findRequiredView(source, R.id.product_img, "field 'productImg' and method 'onProductLayoutItemClick'");
    target.productImg = finder.castView(view, R.id.product_img, "field 'productImg'");
    view.setOnClickListener(new ProductListAdapter$ViewHolder$$ViewBinder$1(this, target));
    target.productImgSoldout = finder.castView(finder.findRequiredView(source, R.id.product_img_soldout, "field 'productImgSoldout'"), R.id.product_img_soldout, "field 'productImgSoldout'");
    target.productTextBrand = finder.castView(finder.findRequiredView(source, R.id.product_text_brand, "field 'productTextBrand'"), R.id.product_text_brand, "field 'productTextBrand'");
    view = finder.findRequiredView(source, R.id.product_text_name, "field 'productTextName' and method 'onProductLayoutItemClick'");
    target.productTextName = finder.castView(view, R.id.product_text_name, "field 'productTextName'");
    // The name shares the image's handler, so tapping either opens the same product page.
    view.setOnClickListener(new ProductListAdapter$ViewHolder$$ViewBinder$5(this, target));
    target.productTextPrice = finder.castView(finder.findRequiredView(source, R.id.product_text_price, "field 'productTextPrice'"), R.id.product_text_price, "field 'productTextPrice'");
    view = finder.findRequiredView(source, R.id.product_text_comment, "field 'productTextComment' and method 'onProductCommentClick'");
    target.productTextComment = finder.castView(view, R.id.product_text_comment, "field 'productTextComment'");
    view.setOnClickListener(new ProductListAdapter$ViewHolder$$ViewBinder$6(this, target));
    view = finder.findRequiredView(source, R.id.product_text_wish, "field 'productTextWish' and method 'onProductWishClick'");
    target.productTextWish = finder.castView(view, R.id.product_text_wish, "field 'productTextWish'");
    view.setOnClickListener(new ProductListAdapter$ViewHolder$$ViewBinder$7(this, target));
    target.productLayoutItem2 = finder.findRequiredView(source, R.id.product_layout_item2, "field 'productLayoutItem2'");
    view = finder.findRequiredView(source, R.id.product_img2, "field 'productImg2' and method 'onProductLayoutItem2Click'");
    target.productImg2 = finder.castView(view, R.id.product_img2, "field 'productImg2'");
    view.setOnClickListener(new ProductListAdapter$ViewHolder$$ViewBinder$8(this, target));
    target.productImgSoldout2 = finder.castView(finder.findRequiredView(source, R.id.product_img_soldout2, "field 'productImgSoldout2'"), R.id.product_img_soldout2, "field 'productImgSoldout2'");
    target.productTextBrand2 = finder.castView(finder.findRequiredView(source, R.id.product_text_brand2, "field 'productTextBrand2'"), R.id.product_text_brand2, "field 'productTextBrand2'");
    view = finder.findRequiredView(source, R.id.product_text_name2, "field 'productTextName2' and method 'onProductLayoutItem2Click'");
    target.productTextName2 = finder.castView(view, R.id.product_text_name2, "field 'productTextName2'");
    // Second-slot views get their own listeners that act on secondProduct, which is null on the
    // last row of an odd list.
    view.setOnClickListener(new ProductListAdapter$ViewHolder$$ViewBinder$9(this, target));
    target.productTextPrice2 = finder.castView(finder.findRequiredView(source, R.id.product_text_price2, "field 'productTextPrice2'"), R.id.product_text_price2, "field 'productTextPrice2'");
    view = finder.findRequiredView(source, R.id.product_text_comment2, "field 'productTextComment2' and method 'onProductComment2Click'");
    target.productTextComment2 = finder.castView(view, R.id.product_text_comment2, "field 'productTextComment2'");
    view.setOnClickListener(new ProductListAdapter$ViewHolder$$ViewBinder$10(this, target));
    view = finder.findRequiredView(source, R.id.product_text_wish2, "field 'productTextWish2' and method 'onProductWish2Click'");
    target.productTextWish2 = finder.castView(view, R.id.product_text_wish2, "field 'productTextWish2'");
    view.setOnClickListener(new ProductListAdapter$ViewHolder$$ViewBinder$11(this, target));
    target.productTopBorderLine = finder.findRequiredView(source, R.id.product_top_border_line, "field 'productTopBorderLine'");
    // The icons are only click targets and are not stored in fields, so unbind has nothing to
    // clear for them.
    view = finder.findRequiredView(source, R.id.product_comment_icon, "method 'onProductCommentClick'");
    view.setOnClickListener(new ProductListAdapter$ViewHolder$$ViewBinder$12(this, target));
    view = finder.findRequiredView(source, R.id.product_comment_icon2, "method 'onProductComment2Click'");
    view.setOnClickListener(new ProductListAdapter$ViewHolder$$ViewBinder$2(this, target));
    view = finder.findRequiredView(source, R.id.product_wish_icon, "method 'onProductWishClick'");
    view.setOnClickListener(new ProductListAdapter$ViewHolder$$ViewBinder$3(this, target));
    view = finder.findRequiredView(source, R.id.product_wish_icon2, "method 'onProductWish2Click'");
    view.setOnClickListener(new ProductListAdapter$ViewHolder$$ViewBinder$4(this, target));
  }

  /**
   * Clears only the stored view fields; listeners stay attached to the views.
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
}
