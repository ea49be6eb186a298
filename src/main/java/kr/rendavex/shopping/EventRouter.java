/*
 * Turns events posted on the Otto bus into screen changes. The one router instance registers
 * itself with the bus when it is created. Each @Subscribe method then does one of three things:
 * starts an activity from the tracked foreground activity, calls into that activity or
 * MainActivity.instance, or updates shared state such as SessionState and CategoryManager.
 * Activities must call setActivity when they come to the front and clearActivity when they leave,
 * because most handlers do nothing while no activity is tracked. Web pages open through
 * openWebViewActivity or openWebViewDetail. Screens that take animation data receive it as a JSON
 * string in the "json" extra, added by createIntent.
 */
package kr.rendavex.shopping;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import kr.rendavex.shopping.event.HideButtonEvent;
import kr.rendavex.shopping.event.ChangeMyCouponEvent;
import kr.rendavex.shopping.event.ShowNoticeEvent;
import kr.rendavex.shopping.event.ShowWaitDialogEvent;
import kr.rendavex.shopping.event.LNBDataChangeEvent;
import kr.rendavex.shopping.event.LNBOverlayWindowCloseEvent;
import kr.rendavex.shopping.event.UserChangedEvent;
import kr.rendavex.shopping.event.LogoutEvent;
import kr.rendavex.shopping.event.WebResetEvent;
import kr.rendavex.shopping.event.ShowGalleryEvent;
import kr.rendavex.shopping.event.ShowProductListCategoryEvent;
import kr.rendavex.shopping.event.ShowShareEvent;
import kr.rendavex.shopping.event.ShowSpecialShopEvent;
import kr.rendavex.shopping.event.ShowTitleEvent;
import kr.rendavex.shopping.event.ChangeTodayViewItemEvent;
import kr.rendavex.shopping.event.LNBCloseEvent;
import kr.rendavex.shopping.event.ClosePopupEvent;
import kr.rendavex.shopping.event.CloseRecommendationEvent;
import kr.rendavex.shopping.event.CloseSplashEvent;
import kr.rendavex.shopping.event.ExitAppEvent;
import kr.rendavex.shopping.event.GoHomeEvent;
import kr.rendavex.shopping.event.GuideCloseEvent;
import kr.rendavex.shopping.event.HideTitleEvent;
import kr.rendavex.shopping.event.HideWaitDialogEvent;
import kr.rendavex.shopping.event.LNBOpenEvent;
import kr.rendavex.shopping.event.ShowFilterEvent;
import kr.rendavex.shopping.event.ShowLoginEvent;
import kr.rendavex.shopping.event.ChangeCartNumberEvent;
import kr.rendavex.shopping.event.ChangeSwipeCancelAreaListEvent;
import kr.rendavex.shopping.event.LNBCloseCommandEvent;
import kr.rendavex.shopping.event.ShowMainWebViewEvent;
import kr.rendavex.shopping.event.ShowLNBCategoryEvent;
import kr.rendavex.shopping.event.ListScreenParams;
import kr.rendavex.shopping.event.ShowDeliverEvent;
import kr.rendavex.shopping.event.ShowFindIdEvent;
import kr.rendavex.shopping.event.ShowFindPwEvent;
import kr.rendavex.shopping.event.ShowJoinEvent;
import kr.rendavex.shopping.event.ShowMyShoppingEvent;
import kr.rendavex.shopping.event.ChangeMyIconEvent;
import kr.rendavex.shopping.event.ChangeGNBEvent;
import kr.rendavex.shopping.event.ShowBrandEvent;
import kr.rendavex.shopping.event.ShowRecentItemEvent;
import kr.rendavex.shopping.event.ChangeSwipeCancelAreaEvent;
import kr.rendavex.shopping.event.ScreenParams;
import kr.rendavex.shopping.event.SearchScreenParams;
import kr.rendavex.shopping.event.ChangePopupTitleEvent;
import kr.rendavex.shopping.event.AlertEvent;
import kr.rendavex.shopping.event.ShowSearchDetailEvent;
import kr.rendavex.shopping.event.ShowCartEvent;
import kr.rendavex.shopping.event.ChangeOrderCountEvent;
import kr.rendavex.shopping.event.ShowBrandDetailEvent;
import kr.rendavex.shopping.event.TrackLogEvent;
import kr.rendavex.shopping.event.ChangeMyMileEvent;
import kr.rendavex.shopping.event.ShowExternalBrowserEvent;
import kr.rendavex.shopping.event.ShowSettingEvent;
import kr.rendavex.shopping.event.WebScreenState;
import kr.rendavex.shopping.event.WebViewReadyEvent;
import kr.rendavex.shopping.event.AlertWithCommandEvent;

import org.json.JSONException;
import org.json.JSONObject;

public class EventRouter {
    /**
     * Created eagerly, so the constructor and its bus registration run exactly once, when the
     * class is first initialized.
     */
    private static final EventRouter instance = new EventRouter();
    /**
     * The activity every Intent is launched from and every forwarded call goes to; null makes
     * those handlers return without effect.
     */
    private Activity currentActivity;

    public static EventRouter getInstance() {
        return instance;
    }

    @SuppressWarnings("deprecation")
    private EventRouter() {
        // Subscribers become live as soon as getInstance is first touched; events posted before
        // that never reach this router.
        registerBus();
    }

    /**
     * The last caller wins, with no check on the previous value.
     */
    public void setActivity(Activity activity) {
        currentActivity = activity;
    }

    public void clearActivity(Activity caller) {
        // Clearing only on identity keeps a newer screen tracked. Example: B calls setActivity
        // before A's clearActivity runs; A != B, so B stays current.
        if (currentActivity == caller) {
            currentActivity = null;
        }
    }

    private void registerBus() {
        EventBus.getBus().register(this);

    }

    @com.squareup.otto.Subscribe
    public void goHomeEvent(GoHomeEvent event) {
        // Null title and url take MainActivity to its home state.
        openMain(null, null);
    }

    @com.squareup.otto.Subscribe
    public void logoutEvent(LogoutEvent event) {
        if (currentActivity != null) {
            // The session is cleared before navigating, so the main screen opens already logged
            // out.
            ViewUtil.logout(currentActivity);
            openMain(null,null); // logout then, go to home
        }
    }

    @com.squareup.otto.Subscribe
    public void onLNBCloseEvent(LNBCloseEvent event) {
        if ((currentActivity != null) && (currentActivity instanceof MainActivity)) {
            ((MainActivity) currentActivity).closeLnb();
        }
    }

    @com.squareup.otto.Subscribe
    @SuppressWarnings({"unchecked"})
    public void onShowBrandDetailEvent(ShowBrandDetailEvent event) {
        if (currentActivity != null) {
            // createIntent carries event.params as "json"; the brand flag, id and activityType are
            // added on top.
            Intent intent = createIntent(currentActivity, ProductListActivity.class, event);
            intent.putExtra("isBrand", "Yes");
            intent.putExtra("brandid", event.brandId);
            intent.putExtra("activityType", "onShowBrandDetailEvent");
            currentActivity.startActivity(intent);
            ViewUtil.applyOpenAnimation(currentActivity, event.params);
        }
    }

    @com.squareup.otto.Subscribe
    public void onShowBrandEvent(ShowBrandEvent event) {
        // The page opens in the main screen under a fixed Korean title instead of in a new
        // activity.
        openMain("브랜드", event.getUrl());
    }

    @com.squareup.otto.Subscribe
    public void onShowMainWebViewEvent(ShowMainWebViewEvent event) {
        openMain(event.getTitle(), event.getUrl());
    }

    @com.squareup.otto.Subscribe @SuppressWarnings({"unchecked", "UnnecessaryLocalVariable"})
    public void onShowNoticeEvent(ShowNoticeEvent event) {
        if (currentActivity != null) {
            // NoticeActivity gets only the optional "json" extra and always opens with a slide-up.
            Intent intent = createIntent(currentActivity, NoticeActivity.class, event);
            currentActivity.startActivity(intent);
            ViewUtil.animateSlideUp(currentActivity);
        }
    }

    @com.squareup.otto.Subscribe
    public void onShowLNBCategoryEvent(ShowLNBCategoryEvent event) {
        openMain(event.getName(), event.getUrl());
    }

    @com.squareup.otto.Subscribe
    public void onShowMy10x10Event(ShowMyShoppingEvent event) { openMain(event.getTitle(), event.getUrl()); }

    /**
     * CLEAR_TOP with SINGLE_TOP finishes the activities above an existing MainActivity and hands
     * it this Intent instead of creating another one. The "home" flag is always "yes"; title and
     * url may be null.
     */
    public void openMain(String title, String url) {
        if (currentActivity != null) {
            Intent intent = new Intent(currentActivity, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("home", "yes");
            intent.putExtra("title", title);
            intent.putExtra("url", url);
            currentActivity.startActivity(intent);
        }
    }

    @com.squareup.otto.Subscribe
    public void onCloseRecommendationEvent(CloseRecommendationEvent event) {
        // The two checks are independent, and instanceof is false for null, so for any other
        // activity or none this handler does nothing.
        if (currentActivity instanceof SearchActivity) {
            ((SearchActivity) currentActivity).closeSuggestions();
        }

        if (currentActivity instanceof ProductListActivity) {
            ((ProductListActivity)currentActivity).closeRecommendationLayout();
        }

    }

    @com.squareup.otto.Subscribe
    public void onShowCartEvent(ShowCartEvent event) {
        JSONObject animationParams = null;
        try {
            // The literal always parses. If it ever failed, animationParams would stay null and
            // the cart would open with no "json" extra.
            animationParams = new JSONObject("{\"openType\": \"OPEN_TYPE__FROM_BOTTOM\"}");
        } catch (JSONException e) {            e.printStackTrace();        }

        // The cart opens as a web page with a fixed title, hardware rendering on and an empty
        // pageType.
        openWebViewActivity("장바구니", event.url, animationParams, null, true, "");
    }

    @com.squareup.otto.Subscribe
    public void onShowSearchEvent(SearchScreenParams event) {
        if (currentActivity != null) {
            // The search screen keeps the event's JSON params and always slides up.
            Intent intent = createIntent(currentActivity, SearchActivity.class, event);
            intent.putExtra("activityType", "onShowSearchEvent");
            currentActivity.startActivity(intent);

            ViewUtil.animateSlideUp(currentActivity);
        }
    }

    @com.squareup.otto.Subscribe
    @SuppressWarnings({"unchecked"})
    public void onShowSettingEvent(ShowSettingEvent event) {
        if (currentActivity != null) {
            Intent intent = createIntent(currentActivity, SettingActivity.class, event);
            // The settings title is fixed here rather than taken from the event.
            intent.putExtra("title", "설정");
            intent.putExtra("activityType", "onShowSettingEvent");
            currentActivity.startActivity(intent);
            ViewUtil.animateSlideUp(currentActivity);
        }
    }

    @com.squareup.otto.Subscribe
    public void onShowWebViewEvent(WebScreenState event) {
        // The calling WebView is stored before either branch, so both kinds of web screen can look
        // it up under "parentWebView".
        DataStore.getInstance().put("parentWebView", event.webView);

        // useCache picks the screen. true goes to WebViewActionActivity with the event's animation
        // params and activityType; false goes to WebViewDetailActivity with useCart/useShare and a
        // slide-in.
        if (event.useCache) {
            openWebView(event);
        } else {
            openWebViewDetail(event);
        }
    }

    @com.squareup.otto.Subscribe
    public void onShowJoinEvent(ShowJoinEvent event) {
        openWebViewActivity(event.getTitle(), event.getUrl(), null, null, true, "");
    }

    @com.squareup.otto.Subscribe
    public void onLoginStateChangeEvent(UserChangedEvent event) {
        // Uses the static MainActivity.instance rather than currentActivity, so the side menu is
        // rebuilt even when another screen is in front. Categories are reloaded before the
        // refresh.
        if (MainActivity.instance != null) {
            CategoryManager.getInstance().load(true);
            MainActivity.instance.refreshLnb();
        }
    }

    @com.squareup.otto.Subscribe @SuppressWarnings("unused")
    public void onLNBDataChangeEvent(LNBDataChangeEvent event) {
        if (MainActivity.instance != null) {
            MainActivity.instance.refreshLnb();
        }
    }

    @com.squareup.otto.Subscribe
    public void onShowLoginEvent(ShowLoginEvent event) {
        if (currentActivity != null) {
            Intent intent = createIntent(currentActivity, LoginActivity.class, event);
            // The login screen is always opened with type 0.
            intent.putExtra("type", 0);
            currentActivity.startActivity(intent);
            ViewUtil.animateSlideUp(currentActivity);
        }
    }

    @com.squareup.otto.Subscribe
    public void onShowDeliverEvent(ShowDeliverEvent event) { openWebViewActivity(event.getTitle(), event.getUrl(), null, null, true, ""); }

    @com.squareup.otto.Subscribe
    public void onShowRecentItemEvent(ShowRecentItemEvent event) {
        openWebViewActivity(event.getTitle(), event.getUrl(), null, null, true, "");
    }

    @com.squareup.otto.Subscribe @SuppressWarnings("unused")
    public void onLNBOverlayWindowCloseEvent(LNBOverlayWindowCloseEvent event) {
        if (MainActivity.instance != null) {
        }
    }

    @com.squareup.otto.Subscribe
    public void onLNBCategoryChangeEvent(LNBOpenEvent event) {
        if (MainActivity.instance != null) {
            MainActivity.instance.openLnb();
        }
    }

    @com.squareup.otto.Subscribe @SuppressWarnings("unused")
    public void onChangeTodayViewItemEvent(ChangeTodayViewItemEvent event)  {
        if (MainActivity.instance != null) {
            // NO IMPL
        }
    }

    @com.squareup.otto.Subscribe @SuppressWarnings("unused")
    public void onChangeOrderCountEvent(ChangeOrderCountEvent event) {
        if (MainActivity.instance != null) {
            // Integer.parseInt throws on a non-numeric text, and the exception escapes the
            // handler.
            CategoryManager.getInstance().setRecentOrderCount(Integer.parseInt((event.number)));
        }
    }

    @com.squareup.otto.Subscribe @SuppressWarnings("unused")
    public void onChangeCartNumberEvent(ChangeCartNumberEvent event) {
        if (currentActivity != null) {
            // The count is stored even when the current activity is not a BaseActivity, so a later
            // screen can still read it; only a BaseActivity is told to redraw.
            SessionState.getInstance().cartCount = event.number;
            if (currentActivity instanceof BaseActivity) {
                ((BaseActivity) currentActivity).refreshCart();
            }
        }
    }

    @com.squareup.otto.Subscribe @SuppressWarnings("unused")
    public void onChangeMyIconEvent(ChangeMyIconEvent event) {
        if (MainActivity.instance != null) {
            // The icon id is passed straight to MainActivity, whichever screen is in front.
            MainActivity.instance.setProfileImageIndex(event.iconId);
        }
    }

    @com.squareup.otto.Subscribe
    public void onShowFindIdEvent(ShowFindIdEvent event) {
        openWebViewActivity(event.getTitle(), event.getUrl(), null, null, true, "");
    }

    @com.squareup.otto.Subscribe
    public void onShowFindPwEvent(ShowFindPwEvent event) {
        openWebViewActivity(event.getTitle(), event.getUrl(), null, null, true, "");
    }

    @com.squareup.otto.Subscribe
    public void onShowCategoriesEvent(ListScreenParams event) {
        if (currentActivity != null) {
            // The "ani" extra tells the list screen whether an animated open was requested.
            Intent intent = createIntent(currentActivity, ProductListActivity.class, event);
            intent.putExtra("activityType", "onShowCategoriesEvent");
            intent.putExtra("ani", event.animate);
            currentActivity.startActivity(intent);
            // animate true tries the event's own open animation and falls back to a slide-in when
            // applyOpenAnimation returns false. animate false always fades.
            if (event.animate) {
                if (!ViewUtil.applyOpenAnimation(currentActivity, event.params)) {
                    ViewUtil.animateSlideIn(currentActivity);
                }
            } else {
                ViewUtil.animateFade(currentActivity);
            }
        }
    }

    @com.squareup.otto.Subscribe
    @SuppressWarnings({"unchecked", "UnnecessaryLocalVariable"})
    public void onShowSearchDetailEvent(ShowSearchDetailEvent event) {
        if (currentActivity != null) {
            // When already on a search list, the keyword is handed to that screen instead of
            // stacking another one.
            if (currentActivity instanceof ProductListActivity
                    && ((ProductListActivity) currentActivity).isSearchMode()) {
                ((ProductListActivity) currentActivity).searchKeyword(event.keyword);
            } else {
                // A plain Intent is used here, so this list screen never gets a "json" extra.
                Intent intent = new Intent(currentActivity, ProductListActivity.class);
                intent.putExtra("keyword", event.keyword);
                intent.putExtra("isSearch", "yes");
                intent.putExtra("activityType", "onShowSearchDetailEvent");
                currentActivity.startActivity(intent);
                ViewUtil.animateSlideIn(currentActivity);
            }
        }
    }

    @com.squareup.otto.Subscribe
    public void onTrackLogEvent(TrackLogEvent event) {
        // The event object itself is handed over; activities that are not a BaseActivity drop it.
        if ((currentActivity != null) && (currentActivity instanceof BaseActivity)) {
            ((BaseActivity)currentActivity).trackEvent(event);
        }
    }

    @com.squareup.otto.Subscribe
    public void onVideoInitEvent(WebViewReadyEvent event) {
        if ((currentActivity != null) && (currentActivity instanceof BaseActivity)) {
             ((BaseActivity) currentActivity).onWebViewReady(event.webView); // video init
        }
    }

    @com.squareup.otto.Subscribe @SuppressWarnings("unused")
    public void onChangeGNBEvent(ChangeGNBEvent event) {
        // Unlike openMain, this adds only CLEAR_TOP and sends the menu id and address as "gnbId"
        // and "gnbUrl" instead of home/title/url.
        if (currentActivity != null) {
            Intent intent = new Intent(currentActivity, MainActivity.class);
            intent.putExtra("gnbId", event.menuId);
            intent.putExtra("gnbUrl", event.url);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            currentActivity.startActivity(intent);
        }
    }

    @com.squareup.otto.Subscribe
    public void onChangeMyCouponEvent(ChangeMyCouponEvent event) {
        if (MainActivity.instance != null) {
            // Non-numeric text throws here, as in the other parseInt handlers.
            SessionState.getInstance().couponCount = Integer.parseInt(event.number);
            MainActivity.instance.updateProfileStats();
        }
    }

    @com.squareup.otto.Subscribe
    public void onChangeMyMileEvent(ChangeMyMileEvent event) {
        if (MainActivity.instance != null) {
            // Same flow as the coupon handler: the parsed value goes into SessionState, then the
            // profile numbers are redrawn.
            SessionState.getInstance().mileage = Integer.parseInt(event.number);
            MainActivity.instance.updateProfileStats();
        }
    }

    @com.squareup.otto.Subscribe
    public void onShowSpecialShopEvent(ShowSpecialShopEvent event) {
        // The event carries nothing used here; title and address are fixed.
        openWebViewActivity("우수회원샵", "http://m.shop.example/apps/appCom/wish/web2014/mypage/special_shop.asp", null, null, true, "");
    }

    @com.squareup.otto.Subscribe @SuppressWarnings("unused")
    public void onShowFilterEvent(ShowFilterEvent event) {
        if (currentActivity != null) {
            Intent intent = new Intent(currentActivity, FilterActivity.class);
            intent.putExtra("url", event.getUrl());
            // The filter query travels in the "post" extra alongside the url.
            intent.putExtra("post", event.getQuery());
            currentActivity.startActivity(intent);
            ViewUtil.animateSlideUp(currentActivity);
        }
    }

    @com.squareup.otto.Subscribe
    public void onClosePopupEvent(ClosePopupEvent event) {
        // Closes whatever screen is in front except MainActivity, so this event can never finish
        // the main screen.
        if ((currentActivity != null) && !(currentActivity instanceof MainActivity)) {
            currentActivity.finish();
        }
    }

    @SuppressWarnings("unused")
    @com.squareup.otto.Subscribe
    public void onResetEvent(WebResetEvent event) {
        // This handler and the four after it follow one pattern: forward to the current activity
        // only when it is a BaseActivity.
        if ((currentActivity != null) && (currentActivity instanceof BaseActivity)) {
            ((BaseActivity) currentActivity).onWebReset();
        }
    }

    @com.squareup.otto.Subscribe
    public void onShowShareEvent(ShowShareEvent event) {
        if ((currentActivity != null) && (currentActivity instanceof BaseActivity)) {
            ((BaseActivity) currentActivity).onShowShare();
        }
    }

    @com.squareup.otto.Subscribe
    public void onChangePopupTitleEvent(ChangePopupTitleEvent event) {
        if ((currentActivity != null) && (currentActivity instanceof BaseActivity)) {
            ((BaseActivity) currentActivity).onChangePopupTitle(event.title);
        }
    }

    @com.squareup.otto.Subscribe
    public void onShowTitleEvent(ShowTitleEvent event) {
        if ((currentActivity != null) && (currentActivity instanceof BaseActivity)) {
            ((BaseActivity) currentActivity).onShowTitle();
        }
    }

    @com.squareup.otto.Subscribe
    public void onHideTitleEvent(HideTitleEvent event) {
        if ((currentActivity != null) && (currentActivity instanceof BaseActivity)) {
            ((BaseActivity) currentActivity).onHideTitle();
        }
    }

    @com.squareup.otto.Subscribe @SuppressWarnings("unused")
    public void onLNBCloseCommandEvent(final LNBCloseCommandEvent event) {
        // Runs the command 150 ms later on the main thread, whatever thread posted the event.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // The captured event runs even if the current activity has changed during the 150
                // ms, since nothing is checked here.
                event.execute();
            }
        }, 150);
    }

    @com.squareup.otto.Subscribe
    public void onShowWaitDialogEvent(ShowWaitDialogEvent event) {
        // Only the screen that asked may show a dialog; a request from an activity no longer
        // tracked is ignored.
        if ((currentActivity != null) && currentActivity.equals(event.context)) {
            if (event.enabled) {
                // enabled true shows the plain progress dialog.
                showWaitDialog();
            } else {
                showCancelableWaitDialog();
            }
        }
    }

    @SuppressWarnings("unused")
    @com.squareup.otto.Subscribe
    public void onAlertEvent(AlertEvent event) {
        if (currentActivity != null) {
            // The positive button has no listener, so tapping it just dismisses the dialog.
            new AlertDialog.Builder(currentActivity)
                    .setMessage(event.message)
                    .setPositiveButton("확인", null)
                    .create()
                    .show();
        }
    }

    @SuppressWarnings("unused")
    @com.squareup.otto.Subscribe
    public void onAlertWithCommandEvent(AlertWithCommandEvent event) {
        // Runs without any currentActivity check, unlike the plain alert.
        event.refresh();
    }

    @com.squareup.otto.Subscribe
    public void onHideWaitDialogEvent(HideWaitDialogEvent event) {
        // Hiding has no context check, so any sender can dismiss the current screen's progress
        // dialog.
        dismissDialog();
    }

    private void showWaitDialog() {
        // Non-BaseActivity screens have no progress dialog, so these helpers silently do nothing
        // for them.
        if ((currentActivity != null) && (currentActivity instanceof BaseActivity)) {
            ((BaseActivity) currentActivity).showProgressDialog();
        }
    }

    /**
     * Used when enabled is false: the progress dialog is shown cancelable.
     */
    private void showCancelableWaitDialog() {
        if ((currentActivity != null) && (currentActivity instanceof BaseActivity)) {
            ((BaseActivity)currentActivity).showCancelableProgressDialog();
        }
    }

    private void dismissDialog() {
        // Like the show helpers, this acts only on the currently tracked activity.
        if ((currentActivity != null) && (currentActivity instanceof BaseActivity)) {
            ((BaseActivity) currentActivity).hideProgressDialog();
        }
    }

    @com.squareup.otto.Subscribe
    public void onHidingButtonEvent(HideButtonEvent event) {
        // Only the "back" button, in any letter case, is passed on; a null button throws.
        if ((currentActivity != null) && event.button.equalsIgnoreCase("back")) {
            if (currentActivity instanceof BaseActivity) {
                ((BaseActivity) currentActivity).onHideButton("back");
            }
        }
    }

    @com.squareup.otto.Subscribe
    public void onCloseSplashEvent(CloseSplashEvent event) {
        // Only a splash screen in front is finished; on any other screen the event is ignored.
        if ((currentActivity != null) && (currentActivity instanceof SplashActivity)) {
            currentActivity.finish();
        }
    }

    @com.squareup.otto.Subscribe @SuppressWarnings("unused")
    public void onExitAppEvent(ExitAppEvent event) {
        if (currentActivity != null) {
            // The current activity is only a precondition; the static closeAllActivities does the
            // closing.
            BaseActivity.closeAllActivities();
        }
    }

    @com.squareup.otto.Subscribe @SuppressWarnings("unused")
    public void onShowProductListCategory(ShowProductListCategoryEvent event) {
        if (currentActivity != null) {
            // The category list gets no data from the event, just its activityType tag.
            Intent intent = new Intent(currentActivity, CategoryListActivity.class);
            intent.putExtra("activityType", "onShowProductListCategory");
            currentActivity.startActivity(intent);
            ViewUtil.animateSlideUp(currentActivity);
        }
    }

    @com.squareup.otto.Subscribe
    public void onShowExternalBrowser(ShowExternalBrowserEvent event) {
        // A null url is ignored; otherwise the address goes to whichever app handles ACTION_VIEW
        // for it.
        if ((currentActivity != null) && (event.url != null)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(event.url));
            currentActivity.startActivity(intent);
        }
    }

    @SuppressWarnings("unused")
    @com.squareup.otto.Subscribe
    public void onShowGalleryEvent(ShowGalleryEvent event) {
        int currentapiVersion = Build.VERSION.SDK_INT;
        if (currentActivity == null) {
            return;
        }
        // API 19 and later use ACTION_OPEN_DOCUMENT with request code 995. Older versions use
        // ACTION_GET_CONTENT in a chooser with code 991. The picked image comes back to
        // currentActivity's onActivityResult under the matching code.
        if (currentapiVersion >= Build.VERSION_CODES.KITKAT) {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            currentActivity.startActivityForResult(intent, 995);
        } else {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            currentActivity.startActivityForResult(Intent.createChooser(intent, "이미지 브라우저"), 991);      }
    }

    @com.squareup.otto.Subscribe
    public void onGuideCloseEvent(GuideCloseEvent event) { //가이드 닫는 메세지가 왔을때
        // Only MainActivity shows the guide, so other screens ignore this event.
        if ((currentActivity != null) && (currentActivity instanceof MainActivity)) {
            ((MainActivity) (currentActivity)).dismissGuide();
            Log.d("nudge", "onGuideClose");
        }
    }

    @com.squareup.otto.Subscribe
    public void onChangeSwipeCancelArea(ChangeSwipeCancelAreaEvent event) {
        // The two corner points are passed through unchanged to the current BaseActivity.
        if ((currentActivity != null) && (currentActivity instanceof BaseActivity)) {
            ((BaseActivity) (currentActivity)).onChangeSwipeCancelArea(event.topLeft, event.bottomRight);
        }
    }

    @com.squareup.otto.Subscribe
    public void onChangeSwipeCancelAreaList(ChangeSwipeCancelAreaListEvent event) {
        if ((currentActivity != null) && (currentActivity instanceof BaseActivity)) {
            ((BaseActivity) (currentActivity)).onChangeSwipeCancelAreaList(event.items);
        }
    }

    private void openWebView(WebScreenState event) {
        // Copies the event's fields into the shared launcher; the event's params become the
        // animation data.
        openWebViewActivity(event.title, event.getUrl(), event.params, event.activityType, event.hwRender, event.pageType);
    }

    /**
     * activityType is sent only when it is non-null.
     */
    private void openWebViewActivity(String title, String url, final JSONObject animationParams, String activityType, boolean hwRender, String pageType) {
        if (currentActivity != null) {
            final Intent intent = new Intent(currentActivity, WebViewActionActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("title", title);
            intent.putExtra("hwRender", hwRender);
            intent.putExtra("pageType", pageType);
            // Without animation params there is no "json" extra, and applyOpenAnimation below gets
            // null.
            if (animationParams != null) { // protocol data map to intent data
                intent.putExtra("json", animationParams.toString());
            }

            if (activityType != null) {
                intent.putExtra("activityType", activityType);
            }
            currentActivity.startActivity(intent);

            // The caller's animation is tried first; slide-up is the fallback whenever
            // applyOpenAnimation returns false.
            if (!ViewUtil.applyOpenAnimation(currentActivity, animationParams)) {
                ViewUtil.animateSlideUp(currentActivity);
            }
        }
    }

    private void openWebViewDetail(WebScreenState event) {
        if (currentActivity != null) {
            // The detail screen never receives "json" and always slides in, whatever params the
            // event holds.
            final Intent intent = new Intent(currentActivity, WebViewDetailActivity.class);
            intent.putExtra("url", event.getUrl());
            intent.putExtra("title", event.title);
            // useCart and useShare go to the detail screen under the same names.
            intent.putExtra("useCart", event.useCart);
            intent.putExtra("useShare", event.useShare);
            intent.putExtra("hwRender", event.hwRender);
            intent.putExtra("pageType", event.pageType);
            if (event.activityType!=null) {
                intent.putExtra("activityType", event.activityType);
            }
            currentActivity.startActivity(intent);
            ViewUtil.animateSlideIn(currentActivity);
        }
    }

    /**
     * event must be non-null; its params, when present, are sent as a JSON string under "json",
     * and null params add nothing.
     */
    private Intent createIntent(Activity src, Class<?> klass, final ScreenParams event) {
        final Intent intent = new Intent(src, klass);
        if (event.params != null) {
            intent.putExtra("json", event.params.toString());
        }
        return intent;
    }
}
