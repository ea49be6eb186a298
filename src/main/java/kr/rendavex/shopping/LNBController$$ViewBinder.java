/*
 * Connects the 23 @Bind fields and the @OnClick methods of LNBController to the inflated drawer
 * layout. bind looks up each id under source through finder. It casts the view when the field's
 * type is narrower than View. For the 9 clickable ids it installs a DebouncingOnClickListener that
 * calls the matching no-argument handler on target. unbind nulls the same 23 fields. bind must run
 * before any controller method reads these fields.
 */
package kr.rendavex.shopping;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;
import butterknife.internal.DebouncingOnClickListener;

public class LNBController$$ViewBinder<T extends LNBController> implements ViewBinder<T> {
  /**
   * findRequiredView throws with the given description if the id is not found under source, so
   * binding stops at the first missing id. Fields assigned before that point stay set.
   */
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    // Fields declared as View take the found view directly, with no cast.
    view = finder.findRequiredView(source, R.id.lnb_left_container, "field 'lnbLeftContainer'");
    target.lnbLeftContainer = view;
    view = finder.findRequiredView(source, R.id.profile_container, "field 'profileContainer'");
    target.profileContainer = view;
    view = finder.findRequiredView(source, R.id.profile_image_bg, "field 'profileImageBg'");
    // castView casts to the field's declared type and reports the id and description if the view
    // is of another class.
    target.profileImageBg = finder.castView(view, R.id.profile_image_bg, "field 'profileImageBg'");
    // The description names both the field and the handler, since this one view feeds both.
    view = finder.findRequiredView(source, R.id.profile_image, "field 'profileImage' and method 'onLnbUserImageClick'");
    target.profileImage = finder.castView(view, R.id.profile_image, "field 'profileImage'");
    // The listener goes on the found view itself. The handler takes no arguments, so p0 is
    // dropped. Debouncing drops a click that arrives before the previous one's re-enable has run
    // on the main thread, so a quick double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onLnbUserImageClick();
      }
    });
    // profileSubTextContainer and profileButtonsContainer are the two blocks that the controller
    // shows and hides when the member type changes.
    view = finder.findRequiredView(source, R.id.profile_sub_text_container, "field 'profileSubTextContainer'");
    target.profileSubTextContainer = view;
    view = finder.findRequiredView(source, R.id.profile_main_text, "field 'profileMainText'");
    target.profileMainText = finder.castView(view, R.id.profile_main_text, "field 'profileMainText'");
    view = finder.findRequiredView(source, R.id.profile_cpn_text, "field 'profileCpnText'");
    target.profileCpnText = finder.castView(view, R.id.profile_cpn_text, "field 'profileCpnText'");
    view = finder.findRequiredView(source, R.id.profile_mile, "field 'profileMile'");
    target.profileMile = finder.castView(view, R.id.profile_mile, "field 'profileMile'");
    view = finder.findRequiredView(source, R.id.profile_buttons_container, "field 'profileButtonsContainer'");
    target.profileButtonsContainer = view;
    // loginButton and joinButton stay plain Views, because only their click handlers are used.
    view = finder.findRequiredView(source, R.id.login_button, "field 'loginButton' and method 'onBtnLoginClick'");
    target.loginButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onBtnLoginClick();
      }
    });
    view = finder.findRequiredView(source, R.id.join_button, "field 'joinButton' and method 'onBtnJoinClick'");
    target.joinButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onBtnJoinClick();
      }
    });
    view = finder.findRequiredView(source, R.id.setting_button, "field 'settingButton' and method 'onBtnSetting'");
    target.settingButton = finder.castView(view, R.id.setting_button, "field 'settingButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onBtnSetting();
      }
    });
    view = finder.findRequiredView(source, R.id.quick_buttons_container, "field 'quickButtonsContainer'");
    target.quickButtonsContainer = view;
    view = finder.findRequiredView(source, R.id.mypage_button, "field 'mypageButton' and method 'onBtnMyRendavexClick'");
    target.mypageButton = finder.castView(view, R.id.mypage_button, "field 'mypageButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onBtnMyRendavexClick();
      }
    });
    view = finder.findRequiredView(source, R.id.recent_order_button, "field 'recentOrderButton' and method 'onDeliverClick'");
    target.recentOrderButton = finder.castView(view, R.id.recent_order_button, "field 'recentOrderButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onDeliverClick();
      }
    });
    // The new-item badge views are bound as plain Views because the controller only changes their
    // visibility.
    view = finder.findRequiredView(source, R.id.recent_order_new_image, "field 'recentOrderNewImage'");
    target.recentOrderNewImage = view;
    view = finder.findRequiredView(source, R.id.recent_button, "field 'recentButton' and method 'onRecentItemClick'");
    target.recentButton = finder.castView(view, R.id.recent_button, "field 'recentButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onRecentItemClick();
      }
    });
    view = finder.findRequiredView(source, R.id.recent_new_image, "field 'recentNewImage'");
    target.recentNewImage = view;
    view = finder.findRequiredView(source, R.id.noti_button, "field 'notiButton' and method 'onBtnNoticeClick'");
    target.notiButton = finder.castView(view, R.id.noti_button, "field 'notiButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onBtnNoticeClick();
      }
    });
    view = finder.findRequiredView(source, R.id.noti_new_image, "field 'notiNewImage'");
    target.notiNewImage = view;
    // categoriesContainer and lnbQuickContainer are cast to LinearLayout because the controller
    // adds rows to them and sets LinearLayout.LayoutParams.
    view = finder.findRequiredView(source, R.id.categories_container, "field 'categoriesContainer'");
    target.categoriesContainer = finder.castView(view, R.id.categories_container, "field 'categoriesContainer'");
    view = finder.findRequiredView(source, R.id.home_button, "field 'homeButton' and method 'onHomeButtonClick'");
    target.homeButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onHomeButtonClick();
      }
    });
    view = finder.findRequiredView(source, R.id.lnb_quick_container, "field 'lnbQuickContainer'");
    target.lnbQuickContainer = finder.castView(view, R.id.lnb_quick_container, "field 'lnbQuickContainer'");
  }

  /**
   * Only the fields are cleared here. The listeners set in bind stay on the views and still call
   * the target's handlers.
   */
  @Override public void unbind(T target) {
    target.lnbLeftContainer = null;
    target.profileContainer = null;
    target.profileImageBg = null;
    target.profileImage = null;
    target.profileSubTextContainer = null;
    target.profileMainText = null;
    target.profileCpnText = null;
    target.profileMile = null;
    target.profileButtonsContainer = null;
    target.loginButton = null;
    target.joinButton = null;
    target.settingButton = null;
    target.quickButtonsContainer = null;
    target.mypageButton = null;
    target.recentOrderButton = null;
    target.recentOrderNewImage = null;
    target.recentButton = null;
    target.recentNewImage = null;
    target.notiButton = null;
    target.notiNewImage = null;
    target.categoriesContainer = null;
    target.homeButton = null;
    target.lnbQuickContainer = null;
  }
}
