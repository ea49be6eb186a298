/*
 * Butter Knife binder for SettingActivity. bind looks up each required view in the source by id,
 * stores six of them in the activity's fields, and attaches click listeners that call the
 * activity's handler methods; unbind clears those fields again. The terms, privacy and
 * customer-center buttons get only a listener and no field, so unbind has nothing to clear for
 * them.
 */
package kr.rendavex.shopping;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;
import butterknife.internal.DebouncingOnClickListener;

// Generated code from Butter Knife. Do not modify!
public class SettingActivity$$ViewBinder<T extends kr.rendavex.shopping.SettingActivity> implements ViewBinder<T> {
  /**
   * Runs from ButterKnife.bind(this) in SettingActivity.onCreate, so every id below must exist in
   * the layout set before that call; findRequiredView throws when a view is missing, using the
   * quoted description in its message.
   */
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.setting_textview_login, "field 'settingTextviewLogin'");
    // castView casts the found view to the type of the target field, and reports the description
    // if the view in the layout has a different type.
    target.settingTextviewLogin = finder.castView(view, R.id.setting_textview_login, "field 'settingTextviewLogin'");
    view = finder.findRequiredView(source, R.id.setting_textview_id, "field 'settingTextviewId'");
    target.settingTextviewId = finder.castView(view, R.id.setting_textview_id, "field 'settingTextviewId'");
    view = finder.findRequiredView(source, R.id.setting_btn_action, "field 'settingBtnAction' and method 'onSettingBtnActionClick'");
    target.settingBtnAction = finder.castView(view, R.id.setting_btn_action, "field 'settingBtnAction'");
    // The debouncing listener drops rapid repeat clicks, then calls the activity's handler with no
    // arguments and ignores which view was clicked.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.onSettingBtnActionClick();
        }
      });
    view = finder.findRequiredView(source, R.id.setting_img_noti_checkbox, "field 'settingImgNotiCheckbox' and method 'onSettingImgNotiCheckboxClick'");
    target.settingImgNotiCheckbox = finder.castView(view, R.id.setting_img_noti_checkbox, "field 'settingImgNotiCheckbox'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.onSettingImgNotiCheckboxClick();
        }
      });
    view = finder.findRequiredView(source, R.id.setting_textview_version, "field 'settingTextviewVersion'");
    target.settingTextviewVersion = finder.castView(view, R.id.setting_textview_version, "field 'settingTextviewVersion'");
    view = finder.findRequiredView(source, R.id.setting_textview_latest_version, "field 'settingTextviewLatestVersion'");
    target.settingTextviewLatestVersion = finder.castView(view, R.id.setting_textview_latest_version, "field 'settingTextviewLatestVersion'");
    view = finder.findRequiredView(source, R.id.setting_btn_terms, "method 'onSettingBtnTermsClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.onSettingBtnTermsClick();
        }
      });
    view = finder.findRequiredView(source, R.id.setting_btn_privacy, "method 'onSettingBtnPrivacyClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.onSettingBtnPrivacyClick();
        }
      });
    view = finder.findRequiredView(source, R.id.setting_btn_go_cscenter, "method 'onSettingBtnGoCsCenterClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.onSettingBtnGoCsCenterClick();
        }
      });
  }

  /**
   * Only the six fields are set to null; the click listeners stay attached to their views.
   */
  @Override public void unbind(T target) {
    target.settingTextviewLogin = null;
    target.settingTextviewId = null;
    target.settingBtnAction = null;
    target.settingImgNotiCheckbox = null;
    target.settingTextviewVersion = null;
    target.settingTextviewLatestVersion = null;
  }
}
