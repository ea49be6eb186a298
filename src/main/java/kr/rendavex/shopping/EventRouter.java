package kr.rendavex.shopping;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import kr.rendavex.shopping.event.ProductKey;
import kr.rendavex.shopping.event.CodeHolder;
import kr.rendavex.shopping.event.CartScreenParams;
import kr.rendavex.shopping.event.ContextHolder;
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
import kr.rendavex.shopping.event.LNBCategoryChangeEvent;
import kr.rendavex.shopping.event.FilterPopup;
import kr.rendavex.shopping.event.HomeScreenParams;
import kr.rendavex.shopping.event.IndexHolder;
import kr.rendavex.shopping.event.ItemList;
import kr.rendavex.shopping.event.Job;
import kr.rendavex.shopping.event.KeyValuePair;
import kr.rendavex.shopping.event.LinkEntry;
import kr.rendavex.shopping.event.ListScreenParams;
import kr.rendavex.shopping.event.OrderDeliveryPage;
import kr.rendavex.shopping.event.FindIdPasswordPage;
import kr.rendavex.shopping.event.FindIdPasswordAltPage;
import kr.rendavex.shopping.event.SignUpPage;
import kr.rendavex.shopping.event.MyPage;
import kr.rendavex.shopping.event.NameHolder;
import kr.rendavex.shopping.event.PairHolder;
import kr.rendavex.shopping.event.PromoLabel;
import kr.rendavex.shopping.event.RecentItem;
import kr.rendavex.shopping.event.RectBounds;
import kr.rendavex.shopping.event.ScreenParams;
import kr.rendavex.shopping.event.SearchScreenParams;
import kr.rendavex.shopping.event.SubtitleHolder;
import kr.rendavex.shopping.event.TextHolder;
import kr.rendavex.shopping.event.TextValue;
import kr.rendavex.shopping.event.TitleEntry;
import kr.rendavex.shopping.event.TitleHolder;
import kr.rendavex.shopping.event.TitledScreen;
import kr.rendavex.shopping.event.TripleString;
import kr.rendavex.shopping.event.UrlHolder;
import kr.rendavex.shopping.event.ValueHolder;
import kr.rendavex.shopping.event.WebScreenParams;
import kr.rendavex.shopping.event.WebScreenState;
import kr.rendavex.shopping.event.WebViewHolder;
import kr.rendavex.shopping.event.BaseItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single bus subscriber that turns app events into screen changes on whichever activity is
 * current; every handler is a no-op or fallback when no activity is set.
 */
public class EventRouter {
    private static final EventRouter instance = new EventRouter();
    private Activity currentActivity;

    public static EventRouter getInstance() {
        return instance;
    }

    @SuppressWarnings("deprecation")
    private EventRouter() {
        // Registration happens once, when the static instance is created, so handlers are live for
        // the life of the process.
        registerBus();
    }

    public void setActivity(Activity activity) {
        currentActivity = activity;
    }

    /**
     * Clears only when the caller is still the current activity, so a finishing activity cannot
     * wipe out one that has already replaced it.
     */
    public void clearActivity(Activity caller) {
        if (currentActivity == caller) {
            currentActivity = null;
        }
    }

    private void registerBus() {
        EventBus.getBus().register(this);

    }

    @com.squareup.otto.Subscribe
    public void goHomeEvent(GoHomeEvent event) {
        openMain(null, null);
    }

    @com.squareup.otto.Subscribe
    public void logoutEvent(LogoutEvent event) {
        if (currentActivity != null) {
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
    public void onShowBrandDetailEvent(TitledScreen event) {
        if (currentActivity != null) {
            Intent intent = createIntent(currentActivity, ProductListActivity.class, event);
            intent.putExtra("isBrand", "Yes");
            intent.putExtra("brandid", event.title);
            intent.putExtra("activityType", "onShowBrandDetailEvent");
            currentActivity.startActivity(intent);
            ViewUtil.applyOpenAnimation(currentActivity, event.params);
        }
    }

    @com.squareup.otto.Subscribe
    public void onShowBrandEvent(PromoLabel event) {
        openMain("브랜드", event.getLabel());
    }

    @com.squareup.otto.Subscribe
    public void onShowMainWebViewEvent(KeyValuePair event) {
        openMain(event.getKey(), event.getValue());
    }

    @com.squareup.otto.Subscribe @SuppressWarnings({"unchecked", "UnnecessaryLocalVariable"})
    public void onShowNoticeEvent(CartScreenParams event) {
        if (currentActivity != null) {
            Intent intent = createIntent(currentActivity, NoticeActivity.class, event);
            currentActivity.startActivity(intent);
            ViewUtil.animateSlideUp(currentActivity);
        }
    }

    @com.squareup.otto.Subscribe
    public void onShowLNBCategoryEvent(LinkEntry event) {
        openMain(event.getName(), event.getUrl());
    }

    @com.squareup.otto.Subscribe
    public void onShowMy10x10Event(MyPage event) { openMain(event.getTitle(), event.getLabel()); }

    public void openMain(String title, String url) {
        if (currentActivity != null) {
            Intent intent = new Intent(currentActivity, MainActivity.class);
            // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity to the front and drops the
            // activities above it, rather than stacking a new copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("home", "yes");
            // title and url may be null, as from goHomeEvent and logoutEvent.
            intent.putExtra("title", title);
            intent.putExtra("url", url);
            currentActivity.startActivity(intent);
        }
    }

    @com.squareup.otto.Subscribe
    public void onCloseRecommendationEvent(CloseRecommendationEvent event) {
        if (currentActivity instanceof SearchActivity) {
            ((SearchActivity) currentActivity).closeSuggestions();
        }

        if (currentActivity instanceof ProductListActivity) {
            ((ProductListActivity)currentActivity).closeRecommendationLayout();
        }

    }

    @com.squareup.otto.Subscribe
    public void onShowCartEvent(TitleEntry event) {
        JSONObject animationParams = null;
        try {
            // Fixed animation parameters that make the cart open from the bottom; the parse of
            // this constant literal is not expected to fail.
            animationParams = new JSONObject("{\"openType\": \"OPEN_TYPE__FROM_BOTTOM\"}");
        } catch (JSONException e) {            e.printStackTrace();        }

        openWebViewActivity("장바구니", event.title, animationParams, null, true, "");
    }

    @com.squareup.otto.Subscribe
    public void onShowSearchEvent(SearchScreenParams event) {
        if (currentActivity != null) {
            Intent intent = createIntent(currentActivity, SearchActivity.class, event);
            intent.putExtra("activityType", "onShowSearchEvent");
            currentActivity.startActivity(intent);

            ViewUtil.animateSlideUp(currentActivity);
        }
    }

    @com.squareup.otto.Subscribe
    @SuppressWarnings({"unchecked"})
    public void onShowSettingEvent(WebScreenParams event) {
        if (currentActivity != null) {
            Intent intent = createIntent(currentActivity, SettingActivity.class, event);
            intent.putExtra("title", "설정");
            intent.putExtra("activityType", "onShowSettingEvent");
            currentActivity.startActivity(intent);
            ViewUtil.animateSlideUp(currentActivity);
        }
    }

    @com.squareup.otto.Subscribe
    public void onShowWebViewEvent(WebScreenState event) {
        // The parent web view is stored before either screen opens, so the new screen can find it
        // in DataStore.
        DataStore.getInstance().put("parentWebView", event.webView);

        // useCache picks the generic web screen; otherwise the detail screen is opened with cart
        // and share flags.
        if (event.useCache) {
            openWebView(event);
        } else {
            openWebViewDetail(event);
        }
    }

    @com.squareup.otto.Subscribe
    public void onShowJoinEvent(SignUpPage event) {
        openWebViewActivity(event.getTitle(), event.getLabel(), null, null, true, "");
    }

    @com.squareup.otto.Subscribe
    public void onLoginStateChangeEvent(UserChangedEvent event) {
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
    public void onShowLoginEvent(HomeScreenParams event) {
        if (currentActivity != null) {
            Intent intent = createIntent(currentActivity, LoginActivity.class, event);
            intent.putExtra("type", 0);
            currentActivity.startActivity(intent);
            ViewUtil.animateSlideUp(currentActivity);
        }
    }

    @com.squareup.otto.Subscribe
    public void onShowDeliverEvent(OrderDeliveryPage event) { openWebViewActivity(event.getTitle(), event.getLabel(), null, null, true, ""); }

    @com.squareup.otto.Subscribe
    public void onShowRecentItemEvent(RecentItem event) {
        openWebViewActivity(event.getTitle(), event.getUrl(), null, null, true, "");
    }

    @com.squareup.otto.Subscribe @SuppressWarnings("unused")
    public void onLNBOverlayWindowCloseEvent(LNBOverlayWindowCloseEvent event) {
        if (MainActivity.instance != null) {
        }
    }

    @com.squareup.otto.Subscribe
    public void onLNBCategoryChangeEvent(LNBCategoryChangeEvent event) {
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
    public void onChangeOrderCountEvent(TitleHolder event) {
        if (MainActivity.instance != null) {
            // Integer.parseInt throws on a non-numeric title, and the exception escapes the
            // handler.
            CategoryManager.getInstance().setRecentOrderCount(Integer.parseInt((event.title)));
        }
    }

    @com.squareup.otto.Subscribe @SuppressWarnings("unused")
    public void onChangeCartNumberEvent(IndexHolder event) {
        if (currentActivity != null) {
            SessionState.getInstance().cartCount = event.index;
            if (currentActivity instanceof BaseActivity) {
                ((BaseActivity) currentActivity).onResumeHook();
            }
        }
    }

    @com.squareup.otto.Subscribe @SuppressWarnings("unused")
    public void onChangeMyIconEvent(NameHolder event) {
        if (MainActivity.instance != null) {
            MainActivity.instance.setProfileImageIndex(event.name);
        }
    }

    @com.squareup.otto.Subscribe
    public void onShowFindIdEvent(FindIdPasswordPage event) {
        openWebViewActivity(event.getTitle(), event.getLabel(), null, null, true, "");
    }

    @com.squareup.otto.Subscribe
    public void onShowFindPwEvent(FindIdPasswordAltPage event) {
        openWebViewActivity(event.getTitle(), event.getLabel(), null, null, true, "");
    }

    @com.squareup.otto.Subscribe
    public void onShowCategoriesEvent(ListScreenParams event) {
        if (currentActivity != null) {
            Intent intent = createIntent(currentActivity, ProductListActivity.class, event);
            intent.putExtra("activityType", "onShowCategoriesEvent");
            intent.putExtra("ani", event.animate);
            currentActivity.startActivity(intent);
            if (event.animate) {
                // applyOpenAnimation returns false when the parameters give no animation, and the
                // slide-in is then used as the default.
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
    public void onShowSearchDetailEvent(TextValue event) {
        if (currentActivity != null) {
            // When already on a search list, the keyword is handed to that screen instead of
            // stacking another one.
            if (currentActivity instanceof ProductListActivity
                    && ((ProductListActivity) currentActivity).isSearchMode()) {
                ((ProductListActivity) currentActivity).searchKeyword(event.text);
            } else {
                Intent intent = new Intent(currentActivity, ProductListActivity.class);
                intent.putExtra("keyword", event.text);
                intent.putExtra("isSearch", "yes");
                intent.putExtra("activityType", "onShowSearchDetailEvent");
                currentActivity.startActivity(intent);
                ViewUtil.animateSlideIn(currentActivity);
            }
        }
    }

    @com.squareup.otto.Subscribe
    public void onTrackLogEvent(TripleString event) {
        if ((currentActivity != null) && (currentActivity instanceof BaseActivity)) {
            ((BaseActivity)currentActivity).trackEvent(event);
        }
    }

    @com.squareup.otto.Subscribe
    public void onVideoInitEvent(WebViewHolder event) {
        if ((currentActivity != null) && (currentActivity instanceof BaseActivity)) {
             ((BaseActivity) currentActivity).onWebViewReady(event.webView); // video init
        }
    }

    @com.squareup.otto.Subscribe @SuppressWarnings("unused")
    public void onChangeGNBEvent(PairHolder event) {
        if (currentActivity != null) {
            Intent intent = new Intent(currentActivity, MainActivity.class);
            intent.putExtra("gnbId", event.first);
            intent.putExtra("gnbUrl", event.second);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            currentActivity.startActivity(intent);
        }
    }

    @com.squareup.otto.Subscribe
    public void onChangeMyCouponEvent(CodeHolder event) {
        if (MainActivity.instance != null) {
            // Non-numeric codes throw here, as in the other parseInt handlers.
            SessionState.getInstance().couponCount = Integer.parseInt(event.code);
            MainActivity.instance.updateProfileStats();
        }
    }

    @com.squareup.otto.Subscribe
    public void onChangeMyMileEvent(UrlHolder event) {
        if (MainActivity.instance != null) {
            SessionState.getInstance().mileage = Integer.parseInt(event.url);
            MainActivity.instance.updateProfileStats();
        }
    }

    @com.squareup.otto.Subscribe
    public void onShowSpecialShopEvent(ShowSpecialShopEvent event) {
        openWebViewActivity("우수회원샵", "http://m.shop.example/apps/appCom/wish/web2014/mypage/special_shop.asp", null, null, true, "");
    }

    @com.squareup.otto.Subscribe @SuppressWarnings("unused")
    public void onShowFilterEvent(FilterPopup event) {
        if (currentActivity != null) {
            Intent intent = new Intent(currentActivity, FilterActivity.class);
            intent.putExtra("url", event.getUrl());
            intent.putExtra("post", event.getQuery());
            currentActivity.startActivity(intent);
            ViewUtil.animateSlideUp(currentActivity);
        }
    }

    @com.squareup.otto.Subscribe
    public void onClosePopupEvent(ClosePopupEvent event) {
        if ((currentActivity != null) && !(currentActivity instanceof MainActivity)) {
            currentActivity.finish();
        }
    }

    @SuppressWarnings("unused")
    @com.squareup.otto.Subscribe
    public void onResetEvent(WebResetEvent event) {
        if ((currentActivity != null) && (currentActivity instanceof BaseActivity)) {
            ((BaseActivity) currentActivity).onPreload();
        }
    }

    @com.squareup.otto.Subscribe
    public void onShowShareEvent(ShowShareEvent event) {
        if ((currentActivity != null) && (currentActivity instanceof BaseActivity)) {
            ((BaseActivity) currentActivity).onHidden();
        }
    }

    @com.squareup.otto.Subscribe
    public void onChangePopupTitleEvent(SubtitleHolder event) {
        if ((currentActivity != null) && (currentActivity instanceof BaseActivity)) {
            ((BaseActivity) currentActivity).onPageData(event.subtitle);
        }
    }

    @com.squareup.otto.Subscribe
    public void onShowTitleEvent(ShowTitleEvent event) {
        if ((currentActivity != null) && (currentActivity instanceof BaseActivity)) {
            ((BaseActivity) currentActivity).onLoaded();
        }
    }

    @com.squareup.otto.Subscribe
    public void onHideTitleEvent(HideTitleEvent event) {
        if ((currentActivity != null) && (currentActivity instanceof BaseActivity)) {
            ((BaseActivity) currentActivity).onLoadFinished();
        }
    }

    @com.squareup.otto.Subscribe @SuppressWarnings("unused")
    public void onLNBCloseCommandEvent(final Job event) {
        // Runs the job 150 ms later on the main thread, whatever thread posted the event.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                event.execute();
            }
        }, 150);
    }

    @com.squareup.otto.Subscribe
    public void onShowWaitDialogEvent(ContextHolder event) {
        // Only the activity that asked for the dialog may toggle it, so a late event from a screen
        // that is gone is ignored.
        if ((currentActivity != null) && currentActivity.equals(event.context)) {
            if (event.enabled) {
                showWaitDialog();
            } else {
                hideWaitDialog();
            }
        }
    }

    @SuppressWarnings("unused")
    @com.squareup.otto.Subscribe
    public void onAlertEvent(TextHolder event) {
        if (currentActivity != null) {
            new AlertDialog.Builder(currentActivity)
                    .setMessage(event.text)
                    .setPositiveButton("확인", null)
                    .create()
                    .show();
        }
    }

    @SuppressWarnings("unused")
    @com.squareup.otto.Subscribe
    public void onAlertWithCommandEvent(BaseItem event) {
        event.refresh();
    }

    @com.squareup.otto.Subscribe
    public void onHideWaitDialogEvent(HideWaitDialogEvent event) {
        dismissDialog();
    }

    private void showWaitDialog() {
        if ((currentActivity != null) && (currentActivity instanceof BaseActivity)) {
            ((BaseActivity) currentActivity).showProgressDialog();
        }
    }

    /**
     * With enabled false this shows a cancelable progress dialog; it does not hide the dialog.
     */
    private void hideWaitDialog() {
        if ((currentActivity != null) && (currentActivity instanceof BaseActivity)) {
            ((BaseActivity)currentActivity).showCancelableProgressDialog();
        }
    }

    private void dismissDialog() {
        if ((currentActivity != null) && (currentActivity instanceof BaseActivity)) {
            ((BaseActivity) currentActivity).hideProgressDialog();
        }
    }

    @com.squareup.otto.Subscribe
    public void onHidingButtonEvent(ProductKey event) {
        // Only the "back" key, in any letter case, is passed on; a null key throws.
        if ((currentActivity != null) && event.key.equalsIgnoreCase("back")) {
            if (currentActivity instanceof BaseActivity) {
                ((BaseActivity) currentActivity).onExtraData("back");
            }
        }
    }

    @com.squareup.otto.Subscribe
    public void onCloseSplashEvent(CloseSplashEvent event) {
        if ((currentActivity != null) && (currentActivity instanceof SplashActivity)) {
            currentActivity.finish();
        }
    }

    @com.squareup.otto.Subscribe @SuppressWarnings("unused")
    public void onExitAppEvent(ExitAppEvent event) {
        if (currentActivity != null) {
            BaseActivity.closeAllActivities();
        }
    }

    @com.squareup.otto.Subscribe @SuppressWarnings("unused")
    public void onShowProductListCategory(ShowProductListCategoryEvent event) {
        if (currentActivity != null) {
            Intent intent = new Intent(currentActivity, CategoryListActivity.class);
            intent.putExtra("activityType", "onShowProductListCategory");
            currentActivity.startActivity(intent);
            ViewUtil.animateSlideUp(currentActivity);
        }
    }

    @com.squareup.otto.Subscribe
    public void onShowExternalBrowser(ValueHolder event) {
        if ((currentActivity != null) && (event.value != null)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(event.value));
            currentActivity.startActivity(intent);
        }
    }

    @SuppressWarnings("unused")
    @com.squareup.otto.Subscribe
    public void onShowGalleryEvent(ShowGalleryEvent event) {
        int currentapiVersion = Build.VERSION.SDK_INT;
        // Request codes 995 and 991 tell apart the two picker paths in the activity's result
        // handler.
        if (currentActivity == null) {
            return;
        }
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
        if ((currentActivity != null) && (currentActivity instanceof MainActivity)) {
            ((MainActivity) (currentActivity)).dismissGuide();
            Log.d("nudge", "onGuideClose");
        }
    }

    @com.squareup.otto.Subscribe
    public void onChangeSwipeCancelArea(RectBounds event) {
        if ((currentActivity != null) && (currentActivity instanceof BaseActivity)) {
            ((BaseActivity) (currentActivity)).onSizeChanged(event.topLeft, event.bottomRight);
        }
    }

    @com.squareup.otto.Subscribe
    public void onChangeSwipeCancelAreaList(ItemList event) {
        if ((currentActivity != null) && (currentActivity instanceof BaseActivity)) {
            ((BaseActivity) (currentActivity)).onItemsLoaded(event.items);
        }
    }

    private void openWebView(WebScreenState event) {
        openWebViewActivity(event.tag, event.getUrl(), event.params, event.pageTitle, event.visible, event.referer);
    }

    /**
     * pageTitle is sent as the activityType extra, and referer as pageType.
     */
    private void openWebViewActivity(String title, String url, final JSONObject animationParams, String pageTitle, boolean visible, String referer) {
        if (currentActivity != null) {
            final Intent intent = new Intent(currentActivity, WebViewActionActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("title", title);
            intent.putExtra("hwRender", visible);
            intent.putExtra("pageType", referer);
            if (animationParams != null) { // protocol data map to intent data
                intent.putExtra("json", animationParams.toString());
            }

            if (pageTitle != null) {
                intent.putExtra("activityType", pageTitle);
            }
            currentActivity.startActivity(intent);

            // Falls back to slide-up when no animation parameters apply, including when they are
            // null.
            if (!ViewUtil.applyOpenAnimation(currentActivity, animationParams)) {
                ViewUtil.animateSlideUp(currentActivity);
            }
        }
    }

    private void openWebViewDetail(WebScreenState event) {
        if (currentActivity != null) {
            final Intent intent = new Intent(currentActivity, WebViewDetailActivity.class);
            intent.putExtra("url", event.getUrl());
            intent.putExtra("title", event.tag);
            // failed is sent as useCart and loaded as useShare.
            intent.putExtra("useCart", event.failed);
            intent.putExtra("useShare", event.loaded);
            intent.putExtra("hwRender", event.visible);
            intent.putExtra("pageType", event.referer);
            if (event.pageTitle!=null) {
                intent.putExtra("activityType", event.pageTitle);
            }
            currentActivity.startActivity(intent);
            ViewUtil.animateSlideIn(currentActivity);
        }
    }

    private Intent createIntent(Activity src, Class<?> klass, final ScreenParams event) {
        final Intent intent = new Intent(src, klass);
        // Screen parameters travel as a JSON string under "json"; when params is null the extra is
        // omitted.
        if (event.params != null) {
            intent.putExtra("json", event.params.toString());
        }
        return intent;
    }
}
