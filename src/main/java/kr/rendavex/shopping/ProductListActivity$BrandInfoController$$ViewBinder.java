/*
 * Finds the views of the brand block under source, stores them on the controller's fields, and
 * wires the zzim button to onListBtnZzimClick through a debouncing listener. bind must come before
 * the controller uses the fields; unbind nulls them again. A missing id or a view of an unexpected
 * type ends bind with an exception naming the quoted field or method.
 */
package kr.rendavex.shopping;

import android.view.View;

import butterknife.ButterKnife;

/**
 * Binds the brand block of the brand mode; all ids are required.
 */
public class ProductListActivity$BrandInfoController$$ViewBinder<T extends ProductListActivity.BrandInfoController> implements ButterKnife.ViewBinder<T> {
  /**
   * Lookups run in order, so the fields before a failing id are already set when it throws; finder
   * searches source for every id.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // Reused for every lookup; only its latest value is read.
    View view;
    // findRequiredView throws instead of returning null, so after bind returns these fields can be
    // used without null checks.
    view = finder.findRequiredView(source, R.id.list_img_brand_info_bg, "field 'listImgBrandInfoBg'");
    target.listImgBrandInfoBg = finder.castView(view, R.id.list_img_brand_info_bg, "field 'listImgBrandInfoBg'");
    view = finder.findRequiredView(source, R.id.list_img_brand_info_repeat, "field 'listImgBrandInfoRepeat'");
    target.listImgBrandInfoRepeat = finder.castView(view, R.id.list_img_brand_info_repeat, "field 'listImgBrandInfoRepeat'");
    view = finder.findRequiredView(source, R.id.list_textview_brand_name, "field 'listTextviewBrandName'");
    target.listTextviewBrandName = finder.castView(view, R.id.list_textview_brand_name, "field 'listTextviewBrandName'");
    view = finder.findRequiredView(source, R.id.list_textview_brand_name_ko, "field 'listTextviewBrandNameKo'");
    target.listTextviewBrandNameKo = finder.castView(view, R.id.list_textview_brand_name_ko, "field 'listTextviewBrandNameKo'");
    view = finder.findRequiredView(source, R.id.list_img_brand_zzim_star, "field 'listImgBrandZzimStar'");
    target.listImgBrandZzimStar = finder.castView(view, R.id.list_img_brand_zzim_star, "field 'listImgBrandZzimStar'");
    view = finder.findRequiredView(source, R.id.list_textview_brand_zzim_count, "field 'listTextviewBrandZzimCount'");
    target.listTextviewBrandZzimCount = finder.castView(view, R.id.list_textview_brand_zzim_count, "field 'listTextviewBrandZzimCount'");
    // The design layout, event layout and event button fields are plain Views and are stored
    // uncast, so any view type passes under these ids.
    view = finder.findRequiredView(source, R.id.list_layout_brand_design_is, "field 'listLayoutBrandDesignIs'");
    target.listLayoutBrandDesignIs = view;
    view = finder.findRequiredView(source, R.id.list_textview_brand_design_is_desc, "field 'listTextviewBrandDesignIsDesc'");
    target.listTextviewBrandDesignIsDesc = finder.castView(view, R.id.list_textview_brand_design_is_desc, "field 'listTextviewBrandDesignIsDesc'");
    view = finder.findRequiredView(source, R.id.list_layout_event_issue, "field 'listLayoutEventIssue'");
    target.listLayoutEventIssue = view;
    view = finder.findRequiredView(source, R.id.list_textview_brand_event_issue, "field 'listTextviewBrandEventIssue'");
    target.listTextviewBrandEventIssue = finder.castView(view, R.id.list_textview_brand_event_issue, "field 'listTextviewBrandEventIssue'");
    view = finder.findRequiredView(source, R.id.list_img_brand_event_down, "field 'listImgBrandEventDown'");
    target.listImgBrandEventDown = finder.castView(view, R.id.list_img_brand_event_down, "field 'listImgBrandEventDown'");
    // The event button is only stored; no listener is set on it here, unlike the zzim button
    // below.
    view = finder.findRequiredView(source, R.id.list_btn_brand_event_down, "field 'listBtnBrandEventDown'");
    target.listBtnBrandEventDown = view;
    // The event item container is cast, so the layout's view under this id must match the field's
    // type.
    view = finder.findRequiredView(source, R.id.list_layout_brand_event_item_container, "field 'listLayoutBrandEventItemContainer'");
    target.listLayoutBrandEventItemContainer = finder.castView(view, R.id.list_layout_brand_event_item_container, "field 'listLayoutBrandEventItemContainer'");
    // The zzim button gets no field, only a click listener, so unbind has nothing of it to clear.
    view = finder.findRequiredView(source, R.id.list_btn_zzim, "method 'onListBtnZzimClick'");
    // The debouncing listener drops a click that follows too closely on another, so a fast double
    // tap calls onListBtnZzimClick once.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onListBtnZzimClick();
        }
      });
  }

  /**
   * Nulls each field that bind set; the listener stays on the zzim button, and the fields stay
   * null until the next bind.
   */
  @Override public void unbind(T target) {
    target.listImgBrandInfoBg = null;
    target.listImgBrandInfoRepeat = null;
    target.listTextviewBrandName = null;
    target.listTextviewBrandNameKo = null;
    target.listImgBrandZzimStar = null;
    target.listTextviewBrandZzimCount = null;
    target.listLayoutBrandDesignIs = null;
    target.listTextviewBrandDesignIsDesc = null;
    target.listLayoutEventIssue = null;
    target.listTextviewBrandEventIssue = null;
    target.listImgBrandEventDown = null;
    target.listBtnBrandEventDown = null;
    target.listLayoutBrandEventItemContainer = null;
  }
}
