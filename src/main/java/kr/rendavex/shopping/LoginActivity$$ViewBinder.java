/*
 * Connects a LoginActivity to the views of its login layout. bind finds each view by id under the
 * given source, stores the autologin checkbox and both text inputs in the activity's fields, and
 * attaches click listeners that call the matching activity handler. Each description string passed
 * to the finder names the field or method, so an error about a required view that is absent can
 * say which one. unbind clears only the three fields, and the click listeners stay on the views.
 */
package kr.rendavex.shopping;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;
import butterknife.internal.DebouncingOnClickListener;

public class LoginActivity$$ViewBinder<T extends kr.rendavex.shopping.LoginActivity> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    // The checkbox both fills a field and gets a listener, so it is found once and the same view
    // is reused for the cast and for the listener.
    view = finder.findRequiredView(source, R.id.login_checkbox_autologin, "field 'loginCheckboxAutologin' and method 'onCheckboxAutologinClick'");
    target.loginCheckboxAutologin = finder.castView(view, R.id.login_checkbox_autologin, "field 'loginCheckboxAutologin'");
    // The debouncing base class ignores clicks on any such listener until the main thread has run
    // its posted re-enable step, so a rapid double tap runs the handler only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View v
      ) {
        target.onCheckboxAutologinClick();
      }
    });
    target.loginInputId = finder.castView(finder.findRequiredView(source, R.id.login_input_id, "field 'loginInputId'"), R.id.login_input_id, "field 'loginInputId'");
    target.loginInputPw = finder.castView(finder.findRequiredView(source, R.id.login_input_pw, "field 'loginInputPw'"), R.id.login_input_pw, "field 'loginInputPw'");
    view = finder.findRequiredView(source, R.id.login_btn_login, "method 'onBtnLoginClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View v
      ) {
        target.onBtnLoginClick();
      }
    });
    // The label next to the checkbox calls the same toggle, so a tap on either one flips autoLogin
    // exactly once.
    view = finder.findRequiredView(source, R.id.login_textview_autologin, "method 'onCheckboxAutologinClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View v
      ) {
        target.onCheckboxAutologinClick();
      }
    });
    view = finder.findRequiredView(source, R.id.login_btn_findid, "method 'onBtnFindIdClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View v
      ) {
        target.onBtnFindIdClick();
      }
    });
    view = finder.findRequiredView(source, R.id.login_btn_findpw, "method 'onBtnFindPwClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View v
      ) {
        target.onBtnFindPwClick();
      }
    });
    view = finder.findRequiredView(source, R.id.login_btn_join, "method 'onBtnJoinClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View v
      ) {
        target.onBtnJoinClick();
      }
    });
    view = finder.findRequiredView(source, R.id.login_btn_nonmember, "method 'onBtnNonmemberClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View v
      ) {
        target.onBtnNonmemberClick();
      }
    });
  }

  /**
   * The listeners set in bind are not removed here, so the views can still call back into the
   * target after unbind.
   */
  @Override public void unbind(T target) {
    target.loginCheckboxAutologin = null;
    target.loginInputId = null;
    target.loginInputPw = null;
  }
}
