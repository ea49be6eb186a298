/*
 * Binds the header controller's views and click handlers from the header layout root, and clears
 * the view fields again on unbind. bind looks up each id with findRequiredView, which throws when
 * the id is missing, so the layout must contain all six views. The description strings only label
 * that failure message. Typed fields go through castView; the back and home buttons are plain View
 * fields and are assigned directly. Three buttons get debouncing listeners that forward to the
 * controller's onBtnCloseClick, onBtnBackClick and onBtnHomeClick.
 */
package kr.rendavex.shopping;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;
import butterknife.internal.DebouncingOnClickListener;

public class ActionActivity$ActionHeaderController$$ViewBinder<T extends ActionActivity.ActionHeaderController> implements ViewBinder<T> {
  @Override public void bind(Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.header_title, "field 'headerTitle'");
    target.headerTitle = finder.castView(view, R.id.header_title, "field 'headerTitle'");
    view = finder.findRequiredView(source, R.id.header_btn_close, "field 'headerBtnClose' and method 'onBtnCloseClick'");
    target.headerBtnClose = finder.castView(view, R.id.header_btn_close, "field 'headerBtnClose'");
    // The debouncing listener drops rapid repeat taps, so one burst of taps triggers a single
    // close.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onBtnCloseClick();
        }
      });
    view = finder.findRequiredView(source, R.id.header_layout_left_tool, "field 'headerLayoutLeftTool'");
    target.headerLayoutLeftTool = finder.castView(view, R.id.header_layout_left_tool, "field 'headerLayoutLeftTool'");
    view = finder.findRequiredView(source, R.id.header_layout_right_tool, "field 'headerLayoutRightTool'");
    target.headerLayoutRightTool = finder.castView(view, R.id.header_layout_right_tool, "field 'headerLayoutRightTool'");
    view = finder.findRequiredView(source, R.id.header_btn_back, "field 'headerBtnBack' and method 'onBtnBackClick'");
    // The field is typed View, so no cast is needed here.
    target.headerBtnBack = view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onBtnBackClick();
        }
      });
    view = finder.findRequiredView(source, R.id.header_btn_home, "field 'headerBtnHome' and method 'onBtnHomeClick'");
    target.headerBtnHome = view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onBtnHomeClick();
        }
      });
  }

  /**
   * Only the fields are nulled; the listeners set in bind stay on the views.
   */
  @Override public void unbind(T target) {
    target.headerTitle = null;
    target.headerBtnClose = null;
    target.headerLayoutLeftTool = null;
    target.headerLayoutRightTool = null;
    target.headerBtnBack = null;
    target.headerBtnHome = null;
  }
}
