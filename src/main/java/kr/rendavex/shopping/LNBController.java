/*
 * Drives the side drawer's content: a profile header that switches between member and non-member
 * layouts, a row of quick buttons with new-item badges, a quick navigation strip and a category
 * list, both built from CategoryManager data. refresh() redraws all of these from SessionState and
 * CategoryManager in a fixed order that ends with the theme images. Every button click becomes
 * EventBus posts through handleNavigation. It posts LNBCloseEvent unless the target is on a fixed
 * exclusion list, and for several targets it wraps the final event in an LNBCloseCommandEvent
 * whose subscriber posts it later. The bound view fields must be set by ButterKnife.bind before
 * any method here touches them.
 */
package kr.rendavex.shopping;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kr.rendavex.shopping.event.ShowNoticeEvent;
import kr.rendavex.shopping.event.LNBCloseEvent;
import kr.rendavex.shopping.event.GoHomeEvent;
import kr.rendavex.shopping.event.ShowLoginEvent;
import kr.rendavex.shopping.event.LNBCloseCommandEvent;
import kr.rendavex.shopping.event.ShowMainWebViewEvent;
import kr.rendavex.shopping.event.ShowRecentItemEvent;
import kr.rendavex.shopping.event.SearchScreenParams;
import kr.rendavex.shopping.event.ShowDeliverEvent;
import kr.rendavex.shopping.event.ShowJoinEvent;
import kr.rendavex.shopping.event.ShowMyShoppingEvent;
import kr.rendavex.shopping.event.ShowSpecialShopEvent;
import kr.rendavex.shopping.event.ShowSettingEvent;
import kr.rendavex.shopping.views.ShopUrls;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LNBController {
    @Bind(R.id.profile_container) View profileContainer;
    @Bind(R.id.profile_image_bg) ImageView profileImageBg;
    @Bind(R.id.profile_image) ImageView profileImage;
    @Bind(R.id.profile_sub_text_container) View profileSubTextContainer;
    @Bind(R.id.profile_main_text) TextView profileMainText;
    @Bind(R.id.profile_cpn_text) TextView profileCpnText;
    @Bind(R.id.profile_mile) TextView profileMile;
    @Bind(R.id.profile_buttons_container) View profileButtonsContainer;
    @Bind(R.id.login_button) View loginButton;
    @Bind(R.id.join_button) View joinButton;
    @Bind(R.id.setting_button) ImageView settingButton;

    @Bind(R.id.quick_buttons_container) View quickButtonsContainer;
    @Bind(R.id.mypage_button) ImageView mypageButton;
    @Bind(R.id.recent_order_button) ImageView recentOrderButton;
    @Bind(R.id.recent_order_new_image) View recentOrderNewImage;
    @Bind(R.id.recent_button) ImageView recentButton;
    @Bind(R.id.recent_new_image) View recentNewImage;
    @Bind(R.id.noti_button) ImageView notiButton;
    @Bind(R.id.noti_new_image) View notiNewImage;
    @Bind(R.id.categories_container) LinearLayout categoriesContainer;
    @Bind(R.id.home_button) View homeButton;
    @Bind(R.id.lnb_left_container) View lnbLeftContainer;
    @Bind(R.id.lnb_quick_container) LinearLayout lnbQuickContainer;

    private HashMap<String, Integer> imageIdMap = new HashMap<String, Integer>();
    /**
     * Set only after the categories are built from a non-empty list. From then on buildCategories
     * does nothing, so the rows are built at most once per controller.
     */
    private boolean categoriesLoaded = false;

    /**
     * The source of the Context for every inflation and resource lookup, through getContext.
     */
    private View rootView;

    /**
     * Holds the last value passed to setMemberType.
     */
    private MemberType memberType;

    /**
     * Binding must come before setMemberType, which writes to the bound profile views. A new
     * controller starts in the non-member layout until refresh() or setMemberType changes it.
     */
    public LNBController(View view) {
        this.rootView = view;
        ButterKnife.bind(this, rootView);
        setMemberType(MemberType.NON_MEMBER);
    }

    public void setMemberType(MemberType memberType) {
        this.memberType = memberType;
        // Each call redraws the header for the type, so calling it again with the same type
        // repeats the same view updates.
        switch (memberType) {
            case NON_MEMBER:
                applyNonMemberProfile();
                break;
            case MEMBER:
                applyMemberProfile();
                break;
        }
    }

    /**
     * Shows the stats line and hides the login and join buttons. It reads userId, couponCount,
     * mileage and myIconId from SessionState, so that state must be filled before this runs.
     */
    private void applyMemberProfile() {
        ViewUtil.showViews(profileSubTextContainer);
        ViewUtil.hideViews(profileButtonsContainer);
        profileMainText.setText("Hello, " + SessionState.getInstance().userId);
        updateProfileStats();
        // The thumbnail reflects whatever SessionState.myIconId holds at this moment, through
        // getProfileImageResId.
        profileImage.setImageResource(getProfileImageResId());

    }

    /**
     * Integer.parseInt throws NumberFormatException on null, an empty string or anything that is
     * not an integer, and the index is not stored then. The value is kept in
     * SessionState.myIconId, which getProfileImageResId reads later. The null check lets the index
     * be set after unbind without a crash; the image is just not updated.
     */
    public void setProfileImageIndex(String index) {
        int iconIndex = Integer.parseInt(index);
        SessionState.getInstance().myIconId = iconIndex;
        if( profileImage != null ) profileImage.setImageResource(getProfileImageResId());
    }

    /**
     * Indexes 1 to 30 map onto consecutive drawables starting at thumb_member01. Index 1 gives
     * thumb_member01 itself, index 5 gives thumb_member01 + 4 and index 30 gives thumb_member01 +
     * 29. Zero, negative values and anything above 30 fall back to thumb_member01.
     */
    private int getProfileImageResId() {
        if(SessionState.getInstance().myIconId > 0 && SessionState.getInstance().myIconId <= 30) {
            // member thumbnails are consecutive drawable ids
            return R.drawable.thumb_member01 + (SessionState.getInstance().myIconId -1);
        }
        else return R.drawable.thumb_member01;
    }


    /**
     * The non-member header shows the login and join buttons, hides the stats line and uses a
     * fixed greeting and thumbnail without reading SessionState.
     */
    private void applyNonMemberProfile() {
        ViewUtil.showViews(profileButtonsContainer);
        ViewUtil.hideViews(profileSubTextContainer);
        profileMainText.setText("Welcome 10x10");
        profileImage.setImageResource(R.drawable.thumb_nomember);
    }

    /**
     * couponCount fills the coupon count and mileage fills the mileage points. Each is formatted
     * by ViewUtil.formatNumber before the label text is added.
     */
    public void updateProfileStats() {
        profileCpnText.setText("쿠폰 : " + ViewUtil.formatNumber(SessionState.getInstance().couponCount) + "장");
        profileMile.setText("마일리지 : " + ViewUtil.formatNumber(SessionState.getInstance().mileage) + "P");
    }

    /**
     * SessionState.initialized decides the header layout. applyTheme runs last and sets the
     * quick-button and profile images. Category rows take the theme name only when they are first
     * built, so a later theme change leaves them as they were.
     */
    public void refresh() {
        if (SessionState.initialized) {
            setMemberType(MemberType.MEMBER);
        } else {
            setMemberType(MemberType.NON_MEMBER);
        }
        buildCategories();
        buildQuickMenu();
        updateNewBadges();
        applyTheme(CategoryManager.getInstance().getThemeName());
    }

    /**
     * Unlike the categories, the quick strip is rebuilt on every refresh: the existing views are
     * removed and one 63dp-high, full-width TextView is added per entry. A null array leaves the
     * strip as it was.
     */
    private void buildQuickMenu() {
        JSONArray quickArray = CategoryManager.getInstance().getLnbNavigation();
        if ( quickArray != null )
        {
            lnbQuickContainer.removeAllViews();
            for( int i = 0; i < quickArray.length(); i++ )
            {
                try {
                    // If an entry is not a JSON object, the exception is caught before anything is
                    // added, so that entry and its separator are skipped and the loop goes on.
                    final JSONObject obj = quickArray.getJSONObject( i );
                    LayoutInflater inflater = LayoutInflater.from( lnbQuickContainer.getContext() );
                    TextView navTextView = (TextView) inflater.inflate( R.layout.lnb_navi_textview, null );
                    lnbQuickContainer.addView( navTextView, LinearLayout.LayoutParams.MATCH_PARENT, ViewUtil.dpToPx( lnbQuickContainer.getContext(), 63 ) );
                    navTextView.setText( obj.getString( "navname" ) );
                    // Entries labelled "브랜드" or "이벤트" get the smaller 11dp text and
                    // lnb_ko_text_color. All other entries are 13dp and keep the layout's text
                    // color.
                    if( navTextView.getText().toString().equals( "브랜드" ) || navTextView.getText().toString().equals("이벤트") ) {
                        navTextView.setTextSize( TypedValue.COMPLEX_UNIT_DIP, 11);
                        navTextView.setTextColor(getContext().getResources().getColor(R.color.lnb_ko_text_color));
                    }
                    else {
                        navTextView.setTextSize( TypedValue.COMPLEX_UNIT_DIP, 13);
                    }
                    // obj is final and captured, so a click reads navname and navlink at click
                    // time. A missing navlink only prints a stack trace, after LNBCloseEvent has
                    // already been posted.
                    navTextView.setOnClickListener( new View.OnClickListener() {
                        @Override
                        public void onClick( View v ) {
                            try {
                                EventBus.getBus().post( new LNBCloseEvent() );
                                ShowMainWebViewEvent event = new ShowMainWebViewEvent( obj.getString( "navname" ), obj.getString( "navlink" ) );

                                // The navigation label for this entry is rewritten before posting.
                                // Only the posted event changes, and the menu text stays as it was.
                                if( event.getTitle() != null && event.getTitle().equalsIgnoreCase( "브랜드" ) ) {
                                    event.setTitle( "브랜드 스트리트" );
                                }

                                EventBus.getBus().post( event );
                            } catch( JSONException e ) {
                                e.printStackTrace();
                            }
                        }
                    } );
                    // No separator follows the last entry. For example, with 4 entries separators
                    // are added after indexes 0, 1 and 2, giving 3 in all.
                    if( i != quickArray.length()-1 ) {
                        View imageView= LayoutInflater.from( lnbQuickContainer.getContext()).inflate(R.layout.lnb_quick_line, lnbQuickContainer, false);
                        lnbQuickContainer.addView( imageView );
                        // Inflating with the container as parent, with attach false, gives
                        // LinearLayout.LayoutParams, so this cast holds.
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
                        params.gravity = Gravity.CENTER;
                        params.width = ViewUtil.dpToPx(lnbQuickContainer.getContext(), 12);
                    }
                } catch( JSONException e ) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The theme name is matched ignoring case. "winter" selects the peach drawables and the winter
     * background, and "basic" selects the basic set. Any other name leaves every value at 0, so
     * the background gets color 0 and each image gets resource 0.
     */
    private void applyTheme(String theme) {
        int bgColor = 0;
        int myImageRes = 0;
        int orderImageRes = 0;
        int recentImageRes = 0;
        int notiImageRes = 0;
        int profileBgRes = 0;
        int settingImageRes = 0;

        if(theme.equalsIgnoreCase("winter")) {
            bgColor = getContext().getResources().getColor(R.color.winter_bg_color);
            myImageRes = R.drawable.lnb_peach_nav01;
            orderImageRes = R.drawable.lnb_peach_nav02;
            recentImageRes = R.drawable.lnb_peach_nav03;
            notiImageRes = R.drawable.lnb_peach_nav04;
            profileBgRes = R.drawable.lnb_peach_profilebg;
            settingImageRes = R.drawable.lnb_peach_setting;
        }
        else if(theme.equalsIgnoreCase("basic")) {
            bgColor = getContext().getResources().getColor(R.color.basic_bg_color);
            myImageRes = R.drawable.lnb_basic_nav01;
            orderImageRes = R.drawable.lnb_basic_nav02;
            recentImageRes = R.drawable.lnb_basic_nav03;
            notiImageRes = R.drawable.lnb_basic_nav04;
            profileBgRes = R.drawable.lnb_basic_profilebg;
            settingImageRes = R.drawable.lnb_basic_setting;
        }

        profileContainer.setBackgroundColor(bgColor);
        settingButton.setImageResource(settingImageRes);
        profileImageBg.setImageResource(profileBgRes);
        mypageButton.setImageResource(myImageRes);
        recentOrderButton.setImageResource(orderImageRes);
        recentButton.setImageResource(recentImageRes);
        notiButton.setImageResource(notiImageRes);

    }

    /**
     * A value of 1 or more shows a badge. INVISIBLE keeps the badge's layout space, so the buttons
     * do not shift. The new-notification flag drives the notice badge and the recent-order count
     * drives the recent-order badge. recentNewImage is never changed here.
     */
    private void updateNewBadges() {
        int newNotificationFlag = CategoryManager.getInstance().getNewNotificationFlag();
        if(newNotificationFlag >= 1) {
            notiNewImage.setVisibility(View.VISIBLE);
        }
        else {
            notiNewImage.setVisibility(View.INVISIBLE);
        }

        int recentOrderCount = CategoryManager.getInstance().getRecentOrderCount();
        if(recentOrderCount >= 1) {
            recentOrderNewImage.setVisibility(View.VISIBLE);
        } else {
            recentOrderNewImage.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Each entry gets its own LNBCategoryController, which binds the row and attaches itself as
     * its click listener. The controller is not stored, and the row's listener keeps it reachable.
     * An empty list leaves categoriesLoaded false, so the next refresh tries again.
     */
    private void buildCategories() {
        if (!categoriesLoaded) {
            ArrayList<HashMap<String, String>> data = CategoryManager.getInstance().getCategoryList();

            if (data.size() != 0) {
                categoriesLoaded = true;
                //카테고리와 Line이 추가되는 부분.
                for(int i = 0; i < data.size(); ++i) {
                    View cv = LayoutInflater.from(getContext()).inflate(R.layout.lnb_category, categoriesContainer, false);
                    HashMap<String, String> pair = data.get(i);
                    new LNBCategoryController(cv, pair, CategoryManager.getInstance().getThemeName());
                    LinearLayout.LayoutParams cvParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Rows get 9dp above and below, and the first row has no top margin.
                    cvParams.topMargin = cvParams.bottomMargin = ViewUtil.dpToPx(getContext(), 9);
                    if (i == 0) cvParams.topMargin = 0;
                    // A separator line goes above a row only when the row has a group name and is
                    // not the first, and that row's bottom margin shrinks to 7.5dp. For example,
                    // with groupNames "", "Gifts", "": row 0 gets 0 top and 9dp bottom, row 1 gets
                    // a line above it with 9dp top and 7.5dp bottom, and row 2 gets 9dp top and
                    // bottom.
                    if (pair.get("groupName").equalsIgnoreCase("") || i == 0) {

                    } else {
                        cvParams.bottomMargin = ViewUtil.dpToPx(getContext(), 7.5);
                        View line = new View(getContext());
                        if(CategoryManager.getInstance().getThemeName().equalsIgnoreCase("basic")) {
                            line.setBackgroundColor(getContext().getResources().getColor(R.color.basic_bg_color));
                        }
                        else {
                            line.setBackgroundColor(getContext().getResources().getColor(R.color.winter_bg_color));
                        }
                        // The line is added before cv, so it sits above its row. Its height of 1
                        // is in pixels, not dp.
                        categoriesContainer.addView(line, LinearLayout.LayoutParams.MATCH_PARENT, 1);
                    }
                    // addView gives cv default params first, and setLayoutParams then replaces
                    // them with the margins computed above.
                    categoriesContainer.addView(cv);
                    cv.setLayoutParams(cvParams);
                }
            }
        }
    }

    private Context getContext() {
        return rootView.getContext();
    }

    /**
     * The targets listed here do not post LNBCloseEvent, so the drawer stays open for them. All
     * other targets post it before their own event.
     */
    private void handleNavigation(NavigationTarget target) {
        if (!target.equals(NavigationTarget.CATEGORY) &&
                !target.equals(NavigationTarget.SHOW_LOGIN) &&
                !target.equals(NavigationTarget.SHOW_JOIN) &&
                !target.equals(NavigationTarget.SHOW_DELIVER) &&
                !target.equals(NavigationTarget.SHOW_RECENT_ITEM) &&
                !target.equals(NavigationTarget.Notice) &&
                !target.equals(NavigationTarget.SHOW_SETTING)) {
            EventBus.getBus().post(new LNBCloseEvent());
        }

        switch (target) {
            case BRAND:
                EventBus.getBus().post(new ShowMainWebViewEvent("브랜드 스트리트", ShopUrls.getPageUrl(24)));
                break;
            case PLAY:
                EventBus.getBus().post(new ShowMainWebViewEvent("PLAY", ShopUrls.getPageUrl(24)));
                break;
            case WISH:
                EventBus.getBus().post(new ShowMainWebViewEvent("WISH", ShopUrls.getPageUrl(24)));
                break;
            case EVENT:
                EventBus.getBus().post(new ShowMainWebViewEvent("EVENT", ShopUrls.getPageUrl(24)));
                break;
            case GIFT:
                EventBus.getBus().post(new ShowMainWebViewEvent("GIFT", ShopUrls.getPageUrl(24)));
                break;
            // Notice is on the exclusion list, so ShowNoticeEvent is posted directly while no
            // LNBCloseEvent is sent.
            case Notice:
                EventBus.getBus().post(new ShowNoticeEvent());
                break;
            case SHOW_LOGIN:
                // These targets post an LNBCloseCommandEvent instead of the final event. The subscriber
                // decides when to run execute(), which then posts the real event.
                EventBus.getBus().post(new LNBCloseCommandEvent() {
                    @Override
                    public void execute() {
                        EventBus.getBus().post(new ShowLoginEvent());
                    }
                });
                break;
            case SHOW_JOIN:
                EventBus.getBus().post(new LNBCloseCommandEvent() {
                    @Override
                    public void execute() {
                        EventBus.getBus().post(new ShowJoinEvent());
                    }
                });
                break;
            case SHOW_SETTING:
                EventBus.getBus().post(new LNBCloseCommandEvent() {
                    @Override
                    public void execute() {
                        EventBus.getBus().post(new ShowSettingEvent());
                    }
                });
                break;
            case SHOW_DELIVER:
                EventBus.getBus().post(new LNBCloseCommandEvent() {
                    @Override
                    public void execute() {
                        EventBus.getBus().post(new ShowDeliverEvent());
                    }
                });
                break;
            case SHOW_RECENT_ITEM:
                EventBus.getBus().post(new LNBCloseCommandEvent() {
                    @Override
                    public void execute() {
                        // The recent item ids are read inside execute(), so they are current when
                        // the command runs rather than when the button was clicked.
                        String par = RecentlyViewedStore.getInstance().joinItemIds();
                        EventBus.getBus().post(new ShowRecentItemEvent(par));
                    }
                });
                break;
            // SHOW_SEARCH and SHOW_SPECIAL_SHOPE are not on the exclusion list, so LNBCloseEvent
            // is posted before their close command.
            case SHOW_SEARCH:
                EventBus.getBus().post(new LNBCloseCommandEvent() {
                    @Override
                    public void execute() {
                        EventBus.getBus().post(new SearchScreenParams());
                    }
                });
                break;
            // GO_HOME and MY10x10 post their event directly after LNBCloseEvent, with no command
            // wrapper.
            case GO_HOME:
                EventBus.getBus().post(new GoHomeEvent());
                break;
            case MY10x10:
                EventBus.getBus().post(new ShowMyShoppingEvent());
                break;
            case SHOW_SPECIAL_SHOPE:
                EventBus.getBus().post(new LNBCloseCommandEvent() {
                    @Override
                    public void execute() {
                        EventBus.getBus().post(new ShowSpecialShopEvent());
                    }
                });
                break;
            // CATEGORY posts nothing at all, not even LNBCloseEvent. Category rows post their own
            // events from LNBCategoryController.
            case CATEGORY:
                break;
        }
    }

    @OnClick(R.id.login_button) public void onBtnLoginClick() {
        handleNavigation(NavigationTarget.SHOW_LOGIN);
    }

    @OnClick(R.id.join_button) public void onBtnJoinClick() {
        handleNavigation(NavigationTarget.SHOW_JOIN);
    }

    @OnClick(R.id.setting_button) public void onBtnSetting() {
        handleNavigation(NavigationTarget.SHOW_SETTING);
    }

    @OnClick(R.id.home_button)
    public void onHomeButtonClick() {
        handleNavigation(NavigationTarget.GO_HOME);
    }

    /**
     * The order is: navigate, record the last-seen date, clear the new-notification flag, then
     * redraw the badges, so the notice badge hides right away.
     */
    @OnClick(R.id.noti_button)
    public void onBtnNoticeClick() {
        handleNavigation(NavigationTarget.Notice);
        ViewUtil.saveLastDate(rootView != null ? rootView.getContext() : null);
        CategoryManager.getInstance().setNewNotificationFlag(0);
        updateNewBadges();
    }

    /**
     * Opening the orders clears the recent-order counter, so its badge hides right away.
     */
    @OnClick(R.id.recent_order_button)
    public void onDeliverClick() {
        handleNavigation(NavigationTarget.SHOW_DELIVER);
        CategoryManager.getInstance().setRecentOrderCount(0);
        updateNewBadges();
    }

    @OnClick(R.id.recent_button)
    public void onRecentItemClick() {
        handleNavigation(NavigationTarget.SHOW_RECENT_ITEM);
        // updateNewBadges re-reads both values from CategoryManager. Nothing is reset for recent
        // items before it runs.
        updateNewBadges();
    }

    @OnClick(R.id.mypage_button)
    public void onBtnMyRendavexClick() {
        // The My page button navigates whatever the sign-in state, unlike the profile image.
        handleNavigation(NavigationTarget.MY10x10);
    }

    /**
     * A signed-in session opens the My page. Otherwise the login command is posted, based on
     * SessionState.initialized.
     */
    @OnClick(R.id.profile_image)
    public void onLnbUserImageClick() {
        if(SessionState.initialized) {
            handleNavigation(NavigationTarget.MY10x10);
        }
        else {
            handleNavigation(NavigationTarget.SHOW_LOGIN);
        }
    }
}
