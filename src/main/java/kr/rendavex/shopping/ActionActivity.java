/*
 * Builds a screen with a header bar above a body area, inside a layout that can hand its content
 * over to a separate fullscreen video layout. onCreate inflates the header into nonVideoLayout and
 * wraps it in ActionHeaderController. It then applies the intent's title and the inherited
 * intentJson config to the header. Subclasses add their body below the header through setBodyView
 * or setBodyLayoutRes. Once the web view is ready, a FullscreenChromeClient switches video between
 * nonVideoLayout and videoLayout, and its listener toggles the window's fullscreen flags. Back
 * presses go first to the chrome client, then to web history, then to the default handling.
 */
package kr.rendavex.shopping;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import kr.rendavex.shopping.event.GoHomeEvent;
import kr.rendavex.shopping.event.LNBOpenEvent;
import kr.rendavex.shopping.event.WebResetEvent;
import kr.rendavex.shopping.event.SearchScreenParams;
import kr.rendavex.shopping.event.ShowShareEvent;
import kr.rendavex.shopping.event.ShowCartEvent;
import kr.rendavex.shopping.views.FullscreenChromeClient;
import kr.rendavex.shopping.views.FullscreenListener;
import kr.rendavex.shopping.views.ViewWeb;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionActivity extends BaseActivity {
    /**
     * Header bar view; setBodyView uses its id to place body views below it.
     */
    protected RelativeLayout headerLayout;
    /**
     * Holds the header and the body; given to the chrome client as the normal, non-video view.
     */
    protected RelativeLayout nonVideoLayout;
    protected RelativeLayout videoLayout;

    /**
     * Inflated in onWebViewReady and shown by the chrome client while video loads.
     */
    protected View loadingView;

    protected ActionHeaderController headerController;
    private DrawerLayout drawerLayout;
    private View lnbView;
    private ViewWeb webView;
    /**
     * Both this and webView stay null until onWebViewReady runs; until then onBackPressed falls
     * straight to the default handling.
     */
    private FullscreenChromeClient webChromeClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

        // This layout must provide nonVideoLayout, videoLayout, main_drawer and main_lnb_layout,
        // since all four ids are looked up in this class.
        setContentView(R.layout.activity_with_video);
        nonVideoLayout = (RelativeLayout) this.findViewById(R.id.nonVideoLayout);

        // Passing the parent with attachToRoot false gives the header RelativeLayout params
        // without adding it yet; it is added on the next line with an explicit size.
        headerLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.header_action, nonVideoLayout, false);
        // Full width and 40 dp high, converted to pixels by ViewUtil.dpToPx.
        nonVideoLayout.addView(headerLayout, RelativeLayout.LayoutParams.MATCH_PARENT, ViewUtil.dpToPx(this, 40.0));
        // The constructor sets allow-duplicate from the close button's layout visibility.
        // applyConfig below runs afterwards and may override that flag.
        headerController = new ActionHeaderController(this, headerLayout);

        drawerLayout = (DrawerLayout) this.findViewById(R.id.main_drawer);
        lnbView = findViewById(R.id.main_lnb_layout);

    	// A missing extra gives null, and TextView shows null as empty text. A "title" key in the
    	// config applied next replaces this title.
    	String title = getIntent().getStringExtra("title");
        headerController.setTitle(title);
        // intentJson is inherited; when it is null, applyConfig does nothing and the header keeps
        // its layout defaults.
        headerController.applyConfig(intentJson);

    	// The default is true, so the panel is removed unless the caller explicitly passes false.
    	boolean anim = getIntent().getBooleanExtra("ani", true);

        // removeLnbFromDrawer removes the drawer's side panel; with "ani" false the panel stays in
        // the drawer.
        if (anim) {
            removeLnbFromDrawer();
        }
    }

    protected void removeLnbFromDrawer() {
        // Only detaches the view from the drawer; lnbView still holds the reference.
        drawerLayout.removeView(lnbView);
    }

    @Override
    public void onWebViewReady(final ViewWeb webView) {
        // Stores the web view for onBackPressed and onDestroy, then installs a chrome client that
        // knows both layouts and the loading view.
        videoLayout = (RelativeLayout) this.findViewById(R.id.videoLayout);

        // With no parent, the layout params of the inflated root are dropped.
        loadingView = getLayoutInflater().inflate(R.layout.view_loading_video, null);
    	this.webView = webView;
        webChromeClient = new FullscreenChromeClient(nonVideoLayout, videoLayout, loadingView, webView) {

            // The empty body replaces FullscreenChromeClient's own progress handling, so progress
            // changes do nothing on this screen.
            @Override
            public void onProgressChanged(WebView view, int progress) {
            }
        };

    	webChromeClient.setOnToggledFullscreen(new FullscreenListener() {
    		
    		@Override
    		public void onFullscreenToggled(boolean isFullscreen) {
                // Entering fullscreen ORs in flags that hide the status bar and keep the screen
                // on. The changed attributes take effect only once they are passed back through
                // setAttributes.
                if(isFullscreen) {
                    WindowManager.LayoutParams attrs = getWindow().getAttributes();
                    attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    getWindow().setAttributes(attrs);
                    // SYSTEM_UI_FLAG_LOW_PROFILE only exists from API 14, so older devices skip
                    // the dimming of the system bars.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        //noinspection all
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                    }
                } else {
                    // AND with the complement clears only these two flags and leaves the window's
                    // other flags as they were.
                    WindowManager.LayoutParams attrs = getWindow().getAttributes();
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    getWindow().setAttributes(attrs);

                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        //noinspection all
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                    }
                }
            }
        });

        webView.setWebChromeClient(webChromeClient);
    }

    @Override
    public void onBackPressed() {

        // chrome client exists and did not consume the back press
        if (webChromeClient != null  && !webChromeClient.onBackPressed()) {
            // go back in the web history if possible
            if (webView != null && webView.canGoBack() && webView.getCanGoBack()) {
                webView.goBack();
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Gives the view full-size params from ViewUtil plus a RelativeLayout.BELOW rule on the
     * header's id, so the body fills the space under the header. Any params the view had are
     * replaced.
     */
    public void setBodyView(View view)
    {
        RelativeLayout.LayoutParams layoutParams = ViewUtil.createFullLayoutParams();
        layoutParams.addRule(RelativeLayout.BELOW, headerLayout.getId());
        view.setLayoutParams(layoutParams);
        nonVideoLayout.addView(view);
    }
    public void removeBodyView(View view) {
        // Counterpart of setBodyView; removes the view from nonVideoLayout.
        nonVideoLayout.removeView(view);
    }

    public void setBodyLayoutRes(int resId)
    {
        // Inflating with a null root is fine here because setBodyView replaces the layout params
        // anyway.
        View view = View.inflate(this, resId, null);
        setBodyView(view);
    }

    /**
     * Closing here means finishing this screen with a slide-down animation.
     */
    @Override
    public void closeScreen() {
        // The activity finishes first, and then the slide-down exit animation is applied.
        this.finish();
        ViewUtil.animateSlideDown(this);
    }
    /**
     * Called by the header's close button when a config was applied; the config JSON is passed on
     * to ViewUtil.applyCloseAnimation.
     */
    public void closeWithData(JSONObject dataJson)
    {
        this.finish();
        ViewUtil.applyCloseAnimation(this,dataJson);
    }
    @Override
    public void refreshCart() {
        // Each of these BaseActivity callbacks is forwarded to the header controller.
        headerController.refreshCart();
    }
    @Override
    public void onChangePopupTitle(String pageData) {
        headerController.setTitle(pageData);
    }
    @Override
    public void onShowTitle() {
        headerController.show();
    }
    @Override
    public void onHideTitle() {
        headerController.hide();
    }

    @Override
    protected void onDestroy() {
    	if (webView != null) {
    		// Loading a blank page replaces the current page before teardown, so its scripts and
    		// media stop running.
    		webView.loadUrl("about:blank");
    	}
    	
    	super.onDestroy();
    }

    /**
     * Owns the header's views, applies a JSON config that adds tool buttons and picks the button
     * set, and handles tool button clicks by their tags. Tool buttons share this object as their
     * click listener; the cart button has its own listener.
     */
    class ActionHeaderController implements View.OnClickListener
    {

        @Bind(R.id.header_title) TextView headerTitle;
        @Bind(R.id.header_btn_back) View headerBtnBack;
        @Bind(R.id.header_btn_home) View headerBtnHome;

        @Bind(R.id.header_btn_close) ImageView headerBtnClose;
        @Bind(R.id.header_layout_left_tool) LinearLayout headerLayoutLeftTool;
        @Bind(R.id.header_layout_right_tool) LinearLayout headerLayoutRightTool;
        /**
         * Set only by applyConfig with a non-null JSON object. It decides whether closing uses
         * closeScreen or closeWithData.
         */
        JSONObject headerConfig;
        ViewGroup headerContainer;
        final ActionActivity activity;

        /**
         * Null until a BTN_TYPE__CART button is added, and refreshCart does nothing while it is
         * null. A second cart entry replaces the reference, and only the latest one is refreshed.
         */
        View cartView;

        public ActionHeaderController(ActionActivity activity, View headerLayout) {
            this.activity = activity;
            this.headerContainer = (ViewGroup) headerLayout;
        	// Binding must come before any bound field is read, including headerBtnClose just
        	// below.
        	ButterKnife.bind(this, headerLayout);
            refreshCart();

            // The close button's visibility from the layout XML sets the initial allow-duplicate
            // flag; applyConfig's openType may change it later.
            if(headerBtnClose.getVisibility() == View.VISIBLE) {
                activity.setAllowDuplicate(true);
            } else {
                activity.setAllowDuplicate(false);
            }
        }

        public void setTitle(String title)
        {
            headerTitle.setText(title);
        }

        public void addHeaderView(View view){
            // Adds to the header root itself, not to the left or right tool layouts.
            headerContainer.addView(view);
        }

        @OnClick(R.id.header_btn_back)
        public void onBtnBackClick() {
        	activity.navigateBack();
        }

        @OnClick(R.id.header_btn_home)
        public void onBtnHomeClick() {
            // The home action is handled only by whatever subscribes to GoHomeEvent on the bus.
            EventBus.getBus().post(new GoHomeEvent());
        }

        @OnClick(R.id.header_btn_close)
        public void onBtnCloseClick() {
            // Without a config, the screen closes plainly. With one, the config object is passed
            // along as the close data.
            if(headerConfig == null){
                activity.closeScreen();
            }else{
                activity.closeWithData(headerConfig);
            }
        }
        public void refreshCart()
        {
            if(cartView != null)
            {
                // The badge shows the shared session cart count; ViewUtil.updateBadge writes it
                // into the cart layout's text and button views.
                int cartCount = SessionState.getInstance().cartCount;
                TextView cartItemCntText = ButterKnife.findById(cartView, R.id.header_txt_cart_num);
                View cartButtonView = ButterKnife.findById(cartView, R.id.header_btn_cart);
                ViewUtil.updateBadge(cartCount,cartItemCntText,cartButtonView);
            }
        }
        public void applyConfig(JSONObject headerJson) {
            if(headerJson != null){
                headerConfig = headerJson;
                // A single try covers every key, so a JSONException, such as "ltbs" not being an
                // array, skips all keys after it. Buttons added before the exception remain.
                try {
                    if(headerJson.has("ltbs")){
                        JSONArray ltbs = headerJson.getJSONArray("ltbs");
                        // Left buttons are appended in array order.
                        for(int i=0; i<ltbs.length(); i++){
                            String buttonType = ltbs.getString(i);
                            addToolButton(buttonType,"ltbs" , false);
                        }
                    }

                    if(headerJson.has("rtbs")){
                        JSONArray rtbs = headerJson.getJSONArray("rtbs");
                        // walked backwards and inserted at the front, which keeps the given order
                        for(int i= rtbs.length()-1; i>=0; i--){
                            String buttonType = rtbs.getString(i);
                            // Example: rtbs ["BTN_TYPE__SEARCH","BTN_TYPE__SHARE"]. SHARE goes in
                            // at index 0 first, then SEARCH goes in at index 0 in front of it,
                            // giving SEARCH, SHARE.
                            addToolButton(buttonType, "rtbs", true);
                        }
                    }
                    if(headerJson.has("title")){
                        String title = headerJson.getString("title");
                        setTitle(title);
                    }
                    if(headerJson.has("openType")){
                        // The match ignores case. "From bottom" shows only the close button and
                        // allows duplicates; any other value shows back and home. Without the key,
                        // visibility stays as it was.
                        if(headerJson.getString("openType").equalsIgnoreCase("OPEN_TYPE__FROM_BOTTOM")){
                            headerBtnClose.setVisibility(View.VISIBLE);
                            headerBtnBack.setVisibility(View.GONE);
                            headerBtnHome.setVisibility(View.GONE);
                            activity.setAllowDuplicate(true);
                        }else{
                            headerBtnClose.setVisibility(View.GONE);
                            headerBtnBack.setVisibility(View.VISIBLE);
                            headerBtnHome.setVisibility(View.VISIBLE);
                            activity.setAllowDuplicate(false);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        }
        /**
         * Builds a 2.5 dp-margined ImageView and tags it by type for onClick. An unrecognised type
         * still adds an image-less, untagged view whose clicks do nothing. For the cart, a
         * separate inflated layout is added instead and toolButton is left unused.
         */
        private void addToolButton(String buttonType, String pos, boolean isRight) {
            ImageView toolButton = new ImageView(activity);

            LinearLayout.LayoutParams linearLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            linearLp.leftMargin = ViewUtil.dpToPx(headerContainer.getContext(), 2.5);
            linearLp.rightMargin = ViewUtil.dpToPx(headerContainer.getContext(), 2.5);
            toolButton.setLayoutParams(linearLp);
            toolButton.setOnClickListener(this);


            if(buttonType.equalsIgnoreCase("BTN_TYPE__SEARCH")){
                toolButton.setImageResource(R.drawable.header_btn_search);
                toolButton.setTag("search");
            }else if(buttonType.equalsIgnoreCase("BTN_TYPE__CART")){
                cartView = View.inflate(headerContainer.getContext(), R.layout.cart, null);
                // linearLp is the same object already set on toolButton; the wider 7.5 dp right
                // margin matters only for cartView, which is the view that gets added.
                linearLp.rightMargin = ViewUtil.dpToPx(cartView.getContext(), 7.5);
                cartView.setLayoutParams(linearLp);
                // cartView is set now, so the badge is filled immediately.
                refreshCart();

                cartView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventBus.getBus().post(new ShowCartEvent());
                    }
                });

            }else if(buttonType.equalsIgnoreCase("BTN_TYPE__RESET")){
                toolButton.setImageResource(R.drawable.header_reset);
                toolButton.setTag("reset");
            }else if(buttonType.equalsIgnoreCase("BTN_TYPE__SHARE")) {
                toolButton.setImageResource(R.drawable.header_btn_share);
                toolButton.setTag("share");
            }else if(buttonType.equalsIgnoreCase("BTN_TYPE__LNB")){
                toolButton.setImageResource(R.drawable.header_btn_lnb);
                toolButton.setTag("lnb");
            }

            // "ltbs" appends to the left layout. "rtbs" goes to the right layout, at the front
            // when isRight is true, otherwise at the end. Any other pos adds nothing.
            if(!buttonType.equalsIgnoreCase("BTN_TYPE__CART")){
                if(pos.equalsIgnoreCase("ltbs")){
                    headerLayoutLeftTool.addView(toolButton);
                }else if(pos.equalsIgnoreCase("rtbs")){
                    if(isRight){
                        headerLayoutRightTool.addView(toolButton, 0);
                    }else{
                        headerLayoutRightTool.addView(toolButton);
                    }
                }
            }else{
                if(cartView != null){
                    if(pos.equalsIgnoreCase("ltbs")){
                        headerLayoutLeftTool.addView(cartView);
                    }else if(pos.equalsIgnoreCase("rtbs")){
                        if(isRight){
                            headerLayoutRightTool.addView(cartView, 0);
                        }else{
                            headerLayoutRightTool.addView(cartView);
                        }
                    }
                }
            }
        }
        @Override
        public void onClick(View v) {

            if(v.getTag() != null){
                // == compares references. This matches because setTag received these same string
                // literals, which Java interns to single instances.
                if(v.getTag() == "search"){
                    EventBus.getBus().post(new SearchScreenParams());
                }else if(v.getTag() == "reset"){
                    EventBus.getBus().post(new WebResetEvent());
                }else if(v.getTag() == "share"){
                    EventBus.getBus().post(new ShowShareEvent());
                }else if(v.getTag() == "lnb"){
                    EventBus.getBus().post(new LNBOpenEvent());
                }
            }
        }

        public void show() {
        	// GONE takes the header out of the layout, while VISIBLE restores it.
        	headerContainer.setVisibility(View.VISIBLE);
        }

        public void hide() {
        	headerContainer.setVisibility(View.GONE);
        }

        public void setBackButtonVisible(boolean flag) {
            // Only the back button changes; home and close keep their visibility.
            if (flag) {
                headerBtnBack.setVisibility(View.VISIBLE);
            } else {
                headerBtnBack.setVisibility(View.GONE);
            }
        }
    }
}
