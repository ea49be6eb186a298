/*
 * Hosts a detail screen built from a layout with a non-video area, a video area and a drawer
 * holding a side menu. onCreate inflates that layout, adds a 40 dp header managed by
 * DetailHeaderController, and removes the side menu from the drawer unless the caller passes "ani"
 * as false. When the base class reports a ready web view, a fullscreen chrome client is installed
 * that swaps content into the video area and toggles window fullscreen flags. Back presses go
 * first to that client, then to web history, before the default handling. Header buttons call
 * activity methods or post events on the bus.
 */
package kr.rendavex.shopping;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import kr.rendavex.shopping.event.GoHomeEvent;
import kr.rendavex.shopping.event.SearchScreenParams;
import kr.rendavex.shopping.event.ShowCartEvent;
import kr.rendavex.shopping.views.FullscreenChromeClient;
import kr.rendavex.shopping.views.FullscreenListener;
import kr.rendavex.shopping.views.ViewWeb;

public class DetailActivity extends BaseActivity {
	protected RelativeLayout videoLayout;
	protected RelativeLayout nonVideoLayout;
	private ViewWeb		 	 webView;
	
	protected View  		loadingView;
	private FullscreenChromeClient fullscreenClient;
	
	protected DrawerLayout 	drawerLayout;
	protected View            		lnbLayout;
	private LNBController lnbController;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_with_video);
		nonVideoLayout = (RelativeLayout) findViewById(R.id.nonVideoLayout);
		drawerLayout = (DrawerLayout) findViewById(R.id.main_drawer);
		lnbLayout =  findViewById(R.id.main_lnb_layout);
		
		addHeaderView(nonVideoLayout);
		// The extra defaults to true, so the drawer menu is removed both when "ani" is absent and
		// when it is true; only an explicit false keeps it.
		if(getIntent().getBooleanExtra("ani", true)) removeLnbFromDrawer();
	}
	
	@Override
	public void onWebViewReady(ViewWeb webView) {
		videoLayout = (RelativeLayout) findViewById(R.id.videoLayout);
		// The loading view is inflated with no parent and handed to the fullscreen client, which
		// places it while video content loads.
		loadingView = getLayoutInflater().inflate(R.layout.view_loading_video, null);
		this.webView = webView;
		
		// The empty onProgressChanged override means page progress updates are ignored by this
		// client.
		fullscreenClient = new FullscreenChromeClient(nonVideoLayout, videoLayout, loadingView, webView){
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// do nothing
			}
		};

		fullscreenClient.setOnToggledFullscreen(new FullscreenListener() {
			@Override
			public void onFullscreenToggled(boolean enterFullscreen) {
				if (enterFullscreen) {
					WindowManager.LayoutParams attrs = getWindow().getAttributes();
					// The |= operations set only the fullscreen and keep-screen-on bits and leave
					// the other window flags as they were; the exit branch clears the same two
					// bits with &= ~.
					attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
					attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
					getWindow().setAttributes(attrs);
					// setSystemUiVisibility is called only on Ice Cream Sandwich or later.
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						getWindow().getDecorView().setSystemUiVisibility(View.STATUS_BAR_HIDDEN);
					}
				}
				else {
					WindowManager.LayoutParams attrs = getWindow().getAttributes();
					attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
					attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
					getWindow().setAttributes(attrs);
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						getWindow().getDecorView().setSystemUiVisibility(View.STATUS_BAR_VISIBLE);
					}
				}
			}
		});
		webView.setWebChromeClient(fullscreenClient);
	}
	
	@Override
	public void onBackPressed() {
		// Web history is used only when the fullscreen client exists and its onBackPressed returns
		// false. Going back also requires webView to be non-null, with both canGoBack and
		// ViewWeb's getCanGoBack flag true; in every other case the default back handling runs.
		if (fullscreenClient != null && !fullscreenClient.onBackPressed()) {
			if(webView==null || !webView.canGoBack() || !webView.getCanGoBack()) super.onBackPressed();
			else {
				webView.goBack();
			}
		}
		else super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	
	/**
	 * After the view is removed both references are nulled, so any later headerController call on
	 * this activity hits null.
	 */
	protected void removeHeaderView(){
		nonVideoLayout.removeView(headerView);
		headerController = null;
		headerView = null;
	}
	
	protected View headerView;
	protected DetailHeaderController headerController;
	/**
	 * The header fills the width and is 40 dp tall. Building the controller binds its fields and
	 * sets the cart badge, so the header must be inflated before the controller is created.
	 */
	protected void addHeaderView(RelativeLayout root){
		headerView = View.inflate(this, R.layout.header_detail, null);
		root.addView(headerView, ViewGroup.LayoutParams.MATCH_PARENT, ViewUtil.dpToPx(this, 40.0));
		headerController = new  DetailHeaderController(this, headerView);
	}
	
	/**
	 * Body views get full-size parameters placed below the view with id header_detail_root, so the
	 * header should already be in nonVideoLayout when a body is added.
	 */
	protected void addBodyView(View bodyView){
		RelativeLayout.LayoutParams lp = ViewUtil.createFullLayoutParams();
		lp.addRule(RelativeLayout.BELOW, R.id.header_detail_root);
		bodyView.setLayoutParams(lp);
		nonVideoLayout.addView(bodyView);
	}
	
	public void removeBodyView(View bodyView){
		nonVideoLayout.removeView(bodyView);
	}

	/**
	 * Wraps the inflated header and exposes visibility, title and badge setters. Click handling is
	 * routed back to the owning activity or out through the event bus.
	 */
	class DetailHeaderController{
		final DetailActivity activity;
		private View rootView;
		@Bind(R.id.header_btn_title) TextView headerBtnTitle;
		@Bind(R.id.header_btn_cart) View headerBtnCart;
		@Bind(R.id.header_txt_cart_num) TextView headerTxtCartNum;
		@Bind(R.id.header_btn_search) View headerBtnSearch;
		@Bind(R.id.header_btn_share) View headerBtnShare;
		@Bind(R.id.header_btn_back) ImageView headerBtnBack;
		@Bind(R.id.header_btn_lnb) ImageView headerBtnLnb;
		@Bind(R.id.header_btn_home) ImageView headerBtnHome;

		public DetailHeaderController(DetailActivity activity, View rootView){
			this.activity = activity;
			this.rootView = rootView;
			ButterKnife.bind(this, rootView);
			
			// The cart badge starts from SessionState.cartCount.
			setCartCount(SessionState.getInstance().cartCount);
		}
		
		/**
		 * INVISIBLE keeps the search button's space in the header, whereas setBackVisible uses
		 * GONE so the back button's space collapses.
		 */
		public void setSearchVisible(boolean visible){
			if(visible) headerBtnSearch.setVisibility(View.VISIBLE);
			else headerBtnSearch.setVisibility(View.INVISIBLE);
		}
		
		/**
		 * Hiding the cart also hides its count text. Showing it does not bring the count back;
		 * that is left to setCartCount.
		 */
		public void setCartVisible(boolean visible){
			if(visible) headerBtnCart.setVisibility(View.VISIBLE);
			else {
				headerBtnCart.setVisibility(View.INVISIBLE);
				headerTxtCartNum.setVisibility(View.INVISIBLE);
			}
		}
		
		/**
		 * Removes search entirely with GONE and shows share and cart, unlike the individual
		 * setters, which only toggle between VISIBLE and INVISIBLE.
		 */
		public void showCartMode(){
			headerBtnSearch.setVisibility(View.GONE);
			headerBtnShare.setVisibility(View.VISIBLE);
			headerBtnCart.setVisibility(View.VISIBLE);
		}
		
		public void setShareVisible(boolean visible){
			if(visible) headerBtnShare.setVisibility(View.VISIBLE);
			else headerBtnShare.setVisibility(View.INVISIBLE);
		}

		public void setTitle(String title){
			headerBtnTitle.setText(title);
		}
		
		/**
		 * Passes the count together with both the count text and the cart button to
		 * ViewUtil.updateBadge, which decides how the badge is shown.
		 */
		public void setCartCount(int count){
			ViewUtil.updateBadge(count, headerTxtCartNum, headerBtnCart);
		}
		
		/**
		 * Share, menu and back taps call activity methods directly; home, cart and search taps
		 * post events on the shared bus for whatever subscribes to them.
		 */
		@OnClick(R.id.header_btn_share) public void onBtnShare(){activity.onShowShare();}
		@OnClick(R.id.header_btn_lnb) public void onBtnLnbClick(){activity.openLnb();}
		@OnClick(R.id.header_btn_back) public void onBtnBackClick(){activity.closeWithSlideOut();}
		@OnClick(R.id.header_btn_home) public void onBtnHomeClick(){EventBus.getBus().post(new GoHomeEvent());}
		
		@OnClick(R.id.header_btn_cart) public void onBtnCartClick(){EventBus.getBus().post(new ShowCartEvent());}
		@OnClick(R.id.header_btn_search) public void onBtnSearchClick(){EventBus.getBus().post(new SearchScreenParams());}
		
		public void setBackVisible(boolean visible) {
			if(visible) headerBtnBack.setVisibility(View.VISIBLE);
			else headerBtnBack.setVisibility(View.GONE);
		}

		/**
		 * Swaps the back and home buttons for the menu button. Each call also builds and refreshes
		 * a new LNBController through setUpLnb.
		 */
		public void showLnbMode() {
			headerBtnBack.setVisibility(View.GONE);
			headerBtnHome.setVisibility(View.GONE);
			headerBtnLnb.setVisibility(View.VISIBLE);
			activity.setUpLnb();
			
		}
	}
	protected void removeLnbFromDrawer(){
		drawerLayout.removeView(lnbLayout); 
	}
	
	private void setUpLnb(){
		// The menu root is looked up in the activity's whole view tree, not in the header.
		lnbController = new LNBController(ButterKnife.findById(this, R.id.lnb_root));
		lnbController.refresh();
	}
	
	private void openLnb(){
		drawerLayout.openDrawer(lnbLayout);
	}
	
	/**
	 * Finishes the activity first and then applies the slide-out animation.
	 */
	protected void closeWithSlideOut(){
		finish();
		ViewUtil.animateSlideOut(this);
	}
}
