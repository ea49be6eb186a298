package kr.rendavex.shopping;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.google.android.gcm.GCMRegistrar;
import com.veldetix.sdk.VeldeTix;

import java.util.ArrayList;
import java.util.Calendar;

import kr.rendavex.shopping.event.ChangeCartNumberEvent;
import kr.rendavex.shopping.event.LoginCompleteEvent;
import kr.rendavex.shopping.event.SearchScreenParams;
import kr.rendavex.shopping.event.SplashCompleteEvent;
import kr.rendavex.shopping.event.UserChangedEvent;
import kr.rendavex.shopping.event.WebScreenState;
import kr.rendavex.shopping.login.DeviceIdentifier;
import kr.rendavex.shopping.login.DevicePushRequest;
import kr.rendavex.shopping.login.LoginRequest;
import kr.rendavex.shopping.login.StartupRequest;
import kr.rendavex.shopping.login.BaseApiRequest;
import kr.rendavex.shopping.views.ViewWeb;

/**
 * Launcher and home screen: top menu (GNB) over a pager of web pages, the LNB drawer and the event
 * banner. It starts the splash and the guide, sends the start-up request, registers for push, logs
 * in again when auto-login is kept, starts the ad SDK's session, and holds the app-wide state the
 * other screens read.
 */
public class MainActivity extends BaseActivity {

	/**
	 * Passed to GCMRegistrar.register when no registration id is kept yet.
	 */
	static final String GCM_SENDER_ID = "rendavex-shopping";
	static final String VELDETIX_API_KEY = "rendavex-shopping-android";

	/**
	 * Set in onCreate. onDestroy clears it only while it still points to that activity, so an
	 * older activity's destroy never clears a newer one.
	 */
	public static MainActivity instance = null;
	public static String registrationId = null;
	public static String appVersionName = "";
	public static int appVersionCode = 0;
	static String latestVersionName = null; // 최신버전 명
	public static boolean useTestServer = false;
	public static boolean useDevServer = false;

	View contentContainer;
	String pendingPaymentResult; // pending payment result
	boolean adBlocked = false;
	TouchableAreaViewPager viewPager;

	private DrawerLayout drawerLayout;
	private View lnbLayout;
	private LNBController lnbController;
	private GNBController gnbController;
	private MainPagerAdapter pagerAdapter;
	private LinearLayout gnbLayout;
	private HorizontalScrollView gnbScroller;
	private ViewWeb eventBanner;
	private StartupRequest startup;
	/**
	 * One-shot: the next tryShowAd clears it and shows nothing.
	 */
	private boolean skipNextAd = false;
	/**
	 * The intent not yet handled. handleIntent clears it only on a path that reaches its end.
	 */
	private Intent pendingIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// AppConfig keeps the first Context it is given, so it gets the application context first.
		AppConfig.getInstance(getApplicationContext());
		super.onCreate(savedInstanceState);
		instance = this;
		// The HTTP client is set up before the login and start-up requests below are built.
		BaseApiRequest.initHttpClient(getApplicationContext());
		// Read before start-up, whose reply is compared with appVersionCode.
		readVersion();

		setContentView(R.layout.activity_main);
		contentContainer = findViewById(R.id.main_content);
		drawerLayout = (DrawerLayout) findViewById(R.id.main_drawer);
		lnbLayout = findViewById(R.id.main_lnb_layout);
		viewPager = (TouchableAreaViewPager) findViewById(R.id.main_viewpager);
		gnbLayout = (LinearLayout) findViewById(R.id.main_gnb);
		gnbScroller = (HorizontalScrollView) findViewById(R.id.main_gnb_scroll);
		eventBanner = (ViewWeb) findViewById(R.id.main_event_banner);
		eventBanner.isEventBanner = true;
		lnbController = new LNBController(findViewById(R.id.lnb_root));
		lnbController.refresh();
		findViewById(R.id.main_btn_lnb).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openLnb();
			}
		});
		findViewById(R.id.main_btn_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventBus.getBus().post(new SearchScreenParams());
			}
		});

		// The guide goes first so the splash covers it until start-up is done.
		if (!AppConfig.getInstance(this).isSkipGuide()) {
			startActivity(new Intent(this, GuideActivity.class));
		}
		startActivity(new Intent(this, SplashActivity.class));

		// Runs before autoLogin and requestStartup, which send registrationId. When GCM still has
		// to register, they send the empty id it returned.
		registerPush();
		VeldeTix.setApiKey(VELDETIX_API_KEY);
		VeldeTix.getInstance(this).startSession();
		autoLogin();
		RecentKeywordStore.getInstance().load(this);
		requestStartup();
		// Handled in onAfterResume or when the tabs are built, whichever finds it ready first.
		pendingIntent = getIntent();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent return the newest intent too.
		setIntent(intent);
		// Replaces any intent still pending, so only the latest one is handled.
		pendingIntent = intent;
	}

	@Override
	protected void onAfterResume() {
		// The LNB data is loaded again when stale or cleared (logout resets its load time).
		CategoryManager.getInstance().load(false);
		// Deep links and pushes are handled once this screen is current, so the router can start
		// the screens they ask for.
		if (pendingIntent != null) {
			handleIntent(pendingIntent);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (instance == this) {
			instance = null;
		}
	}

	private void readVersion() {
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			appVersionName = info.versionName;
			appVersionCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Statics outlive the activity, so a value set by an earlier start-up reply is kept.
		if (latestVersionName == null) {
			latestVersionName = appVersionName;
		}
	}

	/**
	 * Deep-link and push extras: a login command, a category, brand or search link, a scheme or
	 * push URL with its message keys, a GNB tab, or a page to show at home.
	 */
	private void handleIntent(Intent intent) {
		String deepLinkType = intent.getStringExtra("deepLinkType");
		String url = intent.getStringExtra("url");
		String ikey = intent.getStringExtra("ikey");
		// The command is compared with the class's simple name, "LoginActivity".
		if (LoginActivity.class.getSimpleName().equals(intent.getStringExtra("command"))) {
			ViewUtil.openLogin(this);
		} else if ("category".equals(deepLinkType)) {
			ViewUtil.openCategory(this, intent.getStringExtra("categoryId"));
		} else if ("brand".equals(deepLinkType)) {
			ViewUtil.openBrand(this, intent.getStringExtra("brandId"));
		} else if ("search".equals(deepLinkType)) {
			ViewUtil.openSearch(this, intent.getStringExtra("keyword"));
		} else if (intent.hasExtra("gnbId") || "yes".equals(intent.getStringExtra("home"))) {
			// Tabs exist only after the start-up reply; until then the intent stays pending.
			if (gnbController == null) {
				return;
			}
			// With gnbId, gnbUrl is loaded. With only home set to yes, url is loaded.
			showPage(intent.getStringExtra("gnbId"), intent.hasExtra("gnbId") ? intent.getStringExtra("gnbUrl") : url);
		} else {
			if (url != null && url.length() > 0) {
				EventBus.getBus().post(new WebScreenState(url, "", "", true));
			}
			if (ikey != null && ikey.length() > 0) {
				ViewUtil.connectWithRetry(this, ikey, intent.getStringExtra("pkey"));
			}
		}
		// Reached on every path except the early return, so a handled intent is never handled
		// twice.
		pendingIntent = null;
	}

	/** Selects the tab with the given id (or the one showing url), and loads url there. */
	private void showPage(String gnbId, String url) {
		// A negative position from the id lookup falls through to a case-insensitive match on top
		// URLs. When that also fails, the current tab stays.
		int position = gnbId != null ? gnbController.findPositionById(gnbId) : -1;
		for (int i = 0; position < 0 && url != null && i < gnbController.getCount(); i++) {
			if (url.equalsIgnoreCase(gnbController.getTopUrl(i))) {
				position = i;
			}
		}
		if (position < 0) {
			position = viewPager.getCurrentItem();
		}
		// false makes the pager jump without animation.
		viewPager.setCurrentItem(position, false);
		selectTab(position);
		// When the tab has no page view yet, only the tab changes and url is not loaded.
		if (url != null && url.length() > 0 && pagerAdapter.hasPageView(position)) {
			pagerAdapter.getPageView(position).loadUrl(url);
		}
	}

	private void requestStartup() {
		// The server receives Y or N from the notification setting.
		String pushEnabled = AppConfig.getInstance(this).isWishNotification() ? "Y" : "N";
		startup = new StartupRequest(registrationId, DeviceIdentifier.getDeviceUuid(this), pushEnabled,
				DeviceIdentifier.getAndroidId(this));
		startup.bindListener(contentContainer, new Callback() {
			@Override
			public void onResult(Object sender, Object result) {
				// On failure only SplashCompleteEvent is posted, so the splash still closes.
				if (startup.isSuccess()) {
					if (startup.lastVersionName != null && startup.lastVersionName.length() > 0) {
						latestVersionName = startup.lastVersionName;
					}
					// Without a top menu gnbController stays null, and intents naming a tab stay
					// pending.
					if (startup.topMenu != null) {
						buildNavigator();
					}
					showEventBanner();
					// For example, a server code of 42 over an installed 41 shows the dialog;
					// equal codes do not.
					if (startup.lastVersionCode > appVersionCode) {
						showUpdateDialog();
					}
					// Runs only after the reply, because the ad slot index comes from it.
					tryShowAd(MainActivity.this, "main");
				}
				EventBus.getBus().post(new SplashCompleteEvent());
			}
		});
		startup.requestData();
	}

	private void buildNavigator() {
		// Rebuilt from scratch on each call; the old item views are removed next.
		gnbController = new GNBController();
		gnbController.setTopItems(startup.topMenu);
		gnbLayout.removeAllViews();
		for (int i = 0; i < gnbController.getCount(); i++) {
			// Copied to a final local so each click listener keeps its own tab index.
			final int position = i;
			View itemView = GNBController.createItemView(getLayoutInflater(), gnbController.getTopName(i));
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(position, true);
				}
			});
			gnbLayout.addView(itemView);
			gnbController.addItemView(itemView);
		}
		// Must exist before the selectTab call below, which reads pagerAdapter.
		pagerAdapter = new MainPagerAdapter(this, gnbController);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		int position = gnbController.getDefaultPosition();
		viewPager.setCurrentItem(position, false);
		selectTab(position);
		// An intent that was waiting for tabs is handled now unless the activity is paused;
		// otherwise onAfterResume handles it.
		if (pendingIntent != null && !isPaused()) {
			handleIntent(pendingIntent);
		}
	}

	private void selectTab(int position) {
		gnbController.selectItem(position);
		gnbController.scrollToItem(gnbLayout, gnbScroller, position);
		viewPager.setNotTouchPointsList(gnbController.getSubItems(position));
		// When a tab has no page view yet, the pager keeps its previous web view.
		if (pagerAdapter.hasPageView(position)) {
			viewPager.setWebView(pagerAdapter.getPageView(position).getWebView());
		}
	}

	/** The main event page, unless the banner is hidden until a later date. */
	private void showEventBanner() {
		// The banner shows only once the disable date is before now; for example, a disable date
		// of tomorrow keeps it hidden today.
		if (startup.mainEventUrl != null
				&& AppConfig.getInstance(this).getBannerDisableDate().before(Calendar.getInstance())) {
			eventBanner.setVisibility(View.VISIBLE);
			eventBanner.loadUrl(startup.mainEventUrl);
		}
	}

	/** Hides the main event banner, then runs after (which may be null). */
	public static void slideBannerOut(final Runnable after) {
		// Held in a local so the end action uses this activity even if instance changes during the
		// animation.
		final MainActivity main = instance;
		// With no activity, or no visible banner, after runs at once on the calling thread.
		if (main == null || main.eventBanner.getVisibility() != View.VISIBLE) {
			if (after != null) {
				after.run();
			}
			return;
		}
		// Slides up by the banner's full height. The translation is reset after hiding, so a later
		// show starts in place.
		main.eventBanner.animate().translationY(-main.eventBanner.getHeight()).withEndAction(new Runnable() {
			@Override
			public void run() {
				main.eventBanner.setVisibility(View.GONE);
				main.eventBanner.setTranslationY(0);
				if (after != null) {
					after.run();
				}
			}
		});
	}

	private void registerPush() {
		registrationId = loadRegistrationId(this);
		// GCMRegistrar returns an empty string when the app is not registered.
		if (registrationId.length() == 0) {
			GCMRegistrar.register(this, GCM_SENDER_ID);
		} else {
			// A kept id is reported again on every launch.
			onRegistered(this, registrationId);
		}
	}

	/** A registration id from GCM: kept, and sent to the shop server and the ad SDK. */
	static void onRegistered(Context context, String pushId) {
		registrationId = pushId;
		// With notifications off the id is only kept, and neither the shop server nor the ad SDK
		// receives it.
		if (AppConfig.getInstance(context).isWishNotification()) {
			new DevicePushRequest(pushId, "regpush", DeviceIdentifier.getDeviceUuid(context),
					DeviceIdentifier.getAndroidId(context)).requestData();
			VeldeTix.handlePushRegistration(pushId);
		}
	}

	public static String getRegistrationId(Context context) {
		return loadRegistrationId(context);
	}

	static String loadRegistrationId(Context context) {
		return GCMRegistrar.getRegistrationId(context);
	}

	/** Logs in again with the kept id and signed password when auto-login is on. */
	private void autoLogin() {
		AppConfig config = AppConfig.getInstance(this);
		final String id = config.getId();
		final String pass = config.getPass();
		// SessionState.initialized prevents a second login when the activity is created again.
		if (!config.isAutoLogin() || SessionState.initialized || id == null || id.length() == 0
				|| pass == null || pass.length() == 0) {
			return;
		}
		// An unset registration id is sent as an empty string.
		final LoginRequest request = new LoginRequest(id, pass, registrationId != null ? registrationId : "",
				DeviceIdentifier.getDeviceUuid(this), DeviceIdentifier.getAndroidId(this));
		request.setListener(contentContainer, new Callback() {
			@Override
			public void onResult(Object sender, Object result) {
				if (request.isSuccess()) {
					// The ad SDK gets a case-insensitive hash of the id, not the id itself.
					VeldeTix.getInstance(MainActivity.this).signIn(ViewUtil.hashCaseInsensitive(request.id));
					SessionState.initialized = true;
					SessionState.getInstance().copyFrom(request);
					// Clearing the load time makes the next onAfterResume reload the LNB
					// categories.
					CategoryManager.getInstance().resetLoadTime();
					// Session state is filled before these events go out, so their subscribers
					// read the new user.
					EventBus.getBus().post(new LoginCompleteEvent());
					EventBus.getBus().post(new UserChangedEvent());
					EventBus.getBus().post(new ChangeCartNumberEvent(SessionState.getInstance().cartCount));
				}
			}
		});
		request.requestData();
	}

	/** Shows the ad slot the start-up reply gives for the page type, unless ads are held back. */
	public void tryShowAd(Activity activity, String pageType) {
		// The suppression is used up even when no ad would have shown.
		if (skipNextAd) {
			skipNextAd = false;
			return;
		}
		// Before the start-up reply the index is 0, so no ad is shown.
		int index = startup != null ? startup.getNgmmtIndex(pageType) : 0;
		// An index of 0 or below means this page type has no ad slot.
		if (adBlocked || index <= 0) {
			return;
		}
		VeldeTix veldeTix = VeldeTix.getInstance(activity);
		veldeTix.load(index);
		veldeTix.show();
	}

	public void suppressNextAd() {
		skipNextAd = true;
	}

	public void showUpdateDialog() {
		new AlertDialog.Builder(this)
				.setMessage("새로운 버전이 있습니다. 업데이트 후 이용해 주세요.")
				.setPositiveButton("업데이트", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Opens the store page for this app's own package.
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
					}
				})
				.setNegativeButton("닫기", null)
				.create()
				.show();
	}

	void refreshLnb() {
		lnbController.refresh();
	}

	/** Closes the LNB drawer. */
	void closeLnb() {
		drawerLayout.closeDrawer(lnbLayout);
	}

	/** Opens the LNB drawer. */
	void openLnb() {
		drawerLayout.openDrawer(lnbLayout);
	}

	/** The profile icon chosen on a web page. */
	void setProfileImageIndex(String iconIndex) {
		lnbController.setProfileImageIndex(iconIndex);
	}

	/** Coupon or mileage changed on a web page. */
	void updateProfileStats() {
		lnbController.updateProfileStats();
	}

	void dismissGuide() {
		AppConfig.getInstance(this).setSkipGuide(true);
	}

	@Override
	public void onChangeSwipeCancelArea(Point from, Point to) {
		// A single area becomes a one-element list, so both entry points share the list handler.
		PointPair pair = new PointPair();
		pair.start = from;
		pair.end = to;
		ArrayList<PointPair> pairs = new ArrayList<PointPair>();
		pairs.add(pair);
		onChangeSwipeCancelAreaList(pairs);
	}

	@Override
	public void onChangeSwipeCancelAreaList(ArrayList<PointPair> pairs) {
		// Before start-up has built the tabs, the areas go to the pager only.
		if (gnbController != null) {
			// Kept per tab so that selectTab restores them when that tab is selected again.
			gnbController.setSubItems(viewPager.getCurrentItem(), pairs);
		}
		viewPager.setNotTouchPointsList(pairs);
	}
}
