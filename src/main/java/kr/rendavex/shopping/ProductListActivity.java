/*
 * Shows a pageable product list in one of three modes picked from intent extras: keyword search, a
 * brand page, or a category page. Every mode funnels into loadProducts, which sends the shared
 * SearchFilter with listState.offset. When a reply arrives for the expected offset, loadProducts
 * refills the ProductPage state, the product adapter, category chips, tabs, sort buttons and the
 * no-result web view. Sort buttons, category chips, related keywords and values left in DataStore
 * all change filter, reset the offset to 0 and call loadProducts again, while the scroll listener
 * asks for the next page at the list's end. The nested BrandInfoController fills the brand header
 * and toggles brand zzim, and SearchHeaderViewController turns the search box's IME action into
 * searchKeyword.
 */
package kr.rendavex.shopping;

import static butterknife.ButterKnife.findById;

import android.animation.ObjectAnimator;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kr.rendavex.shopping.event.ShowFilterEvent;
import kr.rendavex.shopping.event.GoHomeEvent;
import kr.rendavex.shopping.event.ShowProductListCategoryEvent;
import kr.rendavex.shopping.event.WebScreenState;
import kr.rendavex.shopping.image.BlurTransformation;
import kr.rendavex.shopping.login.BrandInfoRequest;
import kr.rendavex.shopping.login.SearchListRequest;
import kr.rendavex.shopping.login.SetZzimBrandRequest;
import kr.rendavex.shopping.views.ViewWeb;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductListActivity extends DetailActivity {
    /**
     * The query sent with every list request. Sort buttons, category chips, keywords and the
     * filter JSON read in onResume all edit this one object before reloading.
     */
    SearchFilter filter = new SearchFilter();
    /**
     * Paging and first-page data. offset counts the products already loaded and is the start of
     * the next request; hasMore allows further pages.
     */
    ProductPage listState;

    ProductListAdapter productAdapter;
    BrandListAdapter brandAdapter;
    EventListAdapter eventAdapter;

    @Bind(R.id.search_tabs_layout)
    LinearLayout searchTabsLayout;

    @Bind(R.id.list_product_listview)
    ListView productListview;

    @Bind(R.id.list_layout_header)
    LinearLayout listLayoutHeader;

    @Bind(R.id.list_scrollview_categories)
    HorizontalScrollView listScrollviewCategories;

    @Bind(R.id.list_layout_categories)
    LinearLayout listLayoutCategories;

    @Bind(R.id.filter_new_button)
    View filterNewButton;

    @Bind(R.id.filter_new_textview)
    TextView filterNewTextView;

    @Bind(R.id.filter_best_button)
    View filterBestButton;

    @Bind(R.id.filter_best_textview)
    TextView filterBestTextView;

    @Bind(R.id.filter_wish_button)
    View filterWishButton;

    @Bind(R.id.filter_wish_textview)
    TextView filterWishTextView;

    @Bind(R.id.filter_price_button)
    View filterPriceButton;

    @Bind(R.id.filter_price_textview)
    TextView filterPriceTextView;

    @Bind(R.id.filter_price_sort_imageview)
    ImageView filterPriceSortImageView;

    @Bind(R.id.filter_search_button)
    View filterSearchButton;

    @Bind(R.id.cate_banner_rootview)
    View cateBannerRootview;

    @Bind(R.id.cate_banner_viewpager)
    ViewPager cateBannerViewPager;

    @Bind(R.id.list_layout_brand_info)
    View listLayoutBrandInfo;

    @Bind(R.id.list_layout_keywords)
    ViewGroup listLayoutKeywords;

    @Bind(R.id.list_layout_keyword)
    ViewGroup listLayoutKeyword;

    @Bind(R.id.list_btn_top)
    View listBtnTop;

    @Bind(R.id.list_layout_result)
    ViewGroup listLayoutResult;

    @Bind(R.id.search_no_result_webview)
    ViewWeb searchNoResultWebView;

    /**
     * Breadcrumb of categories taken from the first-page reply's prevCategories. The chips are
     * built from it, and trimCategoryStack shortens it in place.
     */
    List<Category> categories;

    @Bind(R.id.list_view_brand_image_shadow)
    View listViewBrandImageShadow;

    /**
     * Binds the brand header views inside listLayoutBrandInfo to one BrandInfoRequest.
     * loadBrandInfo builds a new controller on each successful load, so the data lives in brand,
     * not in any long-lived controller.
     */
    class BrandInfoController {
        @Bind(R.id.list_img_brand_info_bg)
        ImageView listImgBrandInfoBg;

        @Bind(R.id.list_img_brand_info_repeat)
        ImageView listImgBrandInfoRepeat;

        @Bind(R.id.list_textview_brand_name)
        TextView listTextviewBrandName;

        @Bind(R.id.list_textview_brand_name_ko)
        TextView listTextviewBrandNameKo;

        @Bind(R.id.list_img_brand_zzim_star)
        ImageView listImgBrandZzimStar;

        @Bind(R.id.list_textview_brand_zzim_count)
        TextView listTextviewBrandZzimCount;

        @Bind(R.id.list_layout_brand_design_is)
        View listLayoutBrandDesignIs;

        @Bind(R.id.list_textview_brand_design_is_desc)
        TextView listTextviewBrandDesignIsDesc;

        @Bind(R.id.list_layout_event_issue)
        View listLayoutEventIssue;

        @Bind(R.id.list_textview_brand_event_issue)
        TextView listTextviewBrandEventIssue;

        @Bind(R.id.list_img_brand_event_down)
        ImageView listImgBrandEventDown;

        @Bind(R.id.list_btn_brand_event_down)
        View listBtnBrandEventDown;

        @Bind(R.id.list_layout_brand_event_item_container)
        ViewGroup listLayoutBrandEventItemContainer;

        BrandInfoRequest brand;
        View rootView;

        /**
         * Sends add when zzimStatus is "0" and delete otherwise. The progress dialog stays up
         * until the reply, and a successful reply also reloads the brand so the new count shows.
         */
        @OnClick(R.id.list_btn_zzim)
        public void onListBtnZzimClick() {
            AnalyticsTracker.getInstance().trackEvent("ProductList", "Zzim Click");

            showProgressDialog();
            SetZzimBrandRequest request;
            if(brand.zzimStatus.equalsIgnoreCase("0")) {
                request = new SetZzimBrandRequest(brand.requestedBrandId, "add");
            }
            else {
                request = new SetZzimBrandRequest(brand.requestedBrandId, "delete");
            }
            request.setListener(ProductListActivity.this.rootView, new Callback() {
                @Override
                public void onResult(Object sender, Object result) {
                    // The result arrives in the second argument, which is the request itself. Its
                    // kind records whether this was an add or a delete; the brand is then reloaded
                    // for its new zzim count.
                    SetZzimBrandRequest request = (SetZzimBrandRequest)result;
                    if(request.isSuccess()) {
                        if(request.kind.equalsIgnoreCase("add")) {
                            brand.zzimStatus = "1";
                        }
                        else {
                            brand.zzimStatus = "0";
                        }
                        updateZzimIcon();
                        loadBrandInfo(brand.requestedBrandId);
                    }
                    else {
                        Toast.makeText(ProductListActivity.this, "서버가 불안정합니다. 잠시후 다시 시도해주세요.", Toast.LENGTH_LONG).show();
                    }
                    hideProgressDialog();
                }
            });
            request.requestData();
        }

        /**
         * Makes rootView visible before binding, so the header area shows even before
         * bindBrandInfo runs.
         */
        public BrandInfoController(BrandInfoRequest brand, View rootView) {
            this.brand = brand;
            this.rootView = rootView;
            this.rootView.setVisibility(View.VISIBLE);
            ButterKnife.bind(this, this.rootView);
        }

        /**
         * The background image is loaded through Picasso with a blur transform. The names, star
         * icon and count come straight from the request fields.
         */
        public  void bindBrandInfo() {
            Picasso.with(rootView.getContext())
                    .load(brand.bgUrl)
                    .transform(new BlurTransformation(rootView.getContext()))
                    .into(listImgBrandInfoBg);

            listTextviewBrandName.setText(brand.englishName);
            listTextviewBrandNameKo.setText(brand.hangulName);

            updateZzimIcon();

            listTextviewBrandZzimCount.setText(brand.zzimCount);

            // With designer text, the design section and repeat image show and the shadow hides.
            // Without it, the repeat image becomes INVISIBLE, so it keeps its space, and the
            // shadow shows instead.
            if(brand.designer != null && brand.designer.length() > 0) {
                listLayoutBrandDesignIs.setVisibility(View.VISIBLE);
                listImgBrandInfoRepeat.setVisibility(View.VISIBLE);
                listViewBrandImageShadow.setVisibility(View.GONE);

                listTextviewBrandDesignIsDesc.setText(brand.designer);
            }
            else {
                listLayoutBrandDesignIs.setVisibility(View.GONE);
                listImgBrandInfoRepeat.setVisibility(View.INVISIBLE);
                listViewBrandImageShadow.setVisibility(View.VISIBLE);
            }

            // The event header shows only when there are events, and its red count is the array
            // length, so 3 events give "(3)". The item list itself stays empty until the toggle is
            // clicked.
            if(brand.eventList == null || brand.eventList.length() == 0) {
                listLayoutEventIssue.setVisibility(View.GONE);
            }
            else {
                listLayoutEventIssue.setVisibility(View.VISIBLE);

                listTextviewBrandEventIssue.setText(Html.fromHtml("<b>EVENT & ISSUE</b> <font color=\"#d60000\">(" + brand.eventList.length() + ")</font>"));

                listBtnBrandEventDown.setOnClickListener(clickListener);
                listImgBrandEventDown.setOnClickListener(clickListener);
            }
            rootView.setVisibility(View.VISIBLE);

            // Height is forced to WRAP_CONTENT so the header grows or shrinks to fit the sections
            // just shown or hidden.
            ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            rootView.setLayoutParams(layoutParams);
        }

        void clearEventItems() {
            listLayoutBrandEventItemContainer.removeAllViews();
        }

        /**
         * Builds one row per event. An entry missing evttitle or evturl throws, is logged and
         * skipped, while the rest are still added. A row click posts a WebScreenState with that
         * event's URL and title.
         */
        void addEventItems() {
            for(int i=0; i<brand.eventList.length(); i++) {
                try {
                    JSONObject jsonObject = brand.eventList.getJSONObject(i);
                    final String eventTitle = jsonObject.getString("evttitle");
                    final String eventUrl = jsonObject.getString("evturl");

                    View eventItemView = View.inflate(ProductListActivity.this, R.layout.brand_event_item, null);
                    TextView textView = findById(eventItemView, R.id.textview);
                    textView.setText(eventTitle);
                    eventItemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            EventBus.getBus().post(new WebScreenState(eventUrl, "", eventTitle, true));
                        }
                    });
                    listLayoutBrandEventItemContainer.addView(eventItemView);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // Toggles the list of brand events open or closed
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.getInstance().trackEvent("ProductList", "Brand Event Toggle Button");

                if(listLayoutBrandEventItemContainer.getChildCount() == 0) {
                    addEventItems();
                }
                else {
                    clearEventItems();
                }
            }
        };

        /**
         * A zzimStatus of "0" shows the off star; any other value shows the on star.
         */
        void updateZzimIcon() {
            if(brand.zzimStatus.equalsIgnoreCase("0")) {
                listImgBrandZzimStar.setImageResource(R.drawable.ico_zzim_off);
            }
            else {
                listImgBrandZzimStar.setImageResource(R.drawable.ico_zzim_on);
            }
        }
    }

    /**
     * Kept so animateFilterBar can refuse to start a new slide while one is still running.
     */
    private ObjectAnimator filterAnimator;

    /**
     * Binds the search EditText in the header inflated by addSearchHeader. Whether this controller
     * exists is what isSearchMode tests.
     */
    class SearchHeaderViewController implements TextView.OnEditorActionListener {
        @Bind(R.id.search_edittext)
        EditText headerEdittext;

        public SearchHeaderViewController(View header) {
            ButterKnife.bind(this, header);
            headerEdittext.setOnEditorActionListener(this);
        }

        public void setKeyword(String keyword) {
            headerEdittext.setText(keyword);
        }

        @OnClick(R.id.header_btn_remove)
        public void onHeaderBtnRemoveClick() {
            setKeyword("");
        }

        @OnClick(R.id.header_btn_cancel)
        public void onHeaderBtnCancel() {
            AnalyticsTracker.getInstance().trackEvent("ProductList", "Search Cancel");
            closeWithSlideOut();
        }

        public String getKeyword() {
            return headerEdittext.getText().toString();
        }

        /**
         * Only the IME search action is consumed. Other actions return false so the default
         * handling runs.
         */
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean handled = false;
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                submitSearch();
                handled = true;
            }
            return handled;
        }

        /**
         * An empty box shows a toast and sends nothing. Otherwise the keyword is searched and
         * stored as a recent keyword.
         */
        private void submitSearch() {
            if (getKeyword().length() <= 0) {
                Toast.makeText(ProductListActivity.this, "검색어를 입력해주세요", Toast.LENGTH_LONG).show();
            }
            else {
                searchKeyword(getKeyword());
                RecentKeywordStore.getInstance().addKeyword(ProductListActivity.this, getKeyword());
            }
        }
    }

    SearchHeaderViewController searchHeader;

    /**
     * The inflated product_list layout. ButterKnife binds the activity fields from it, and list
     * and brand requests use it as their listener view.
     */
    ViewGroup rootView;

    @Bind(R.id.list_category_include)
    View listCategory;

    @Bind(R.id.list_filter_layout_include)
    View listFilterLayout;

    @Bind(R.id.category_location_text)
    TextView categoryLocationText;

    /**
     * Suggestion list adapter, handed both to searchSuggest and to the autocomplete ListView in
     * setupMainLayout.
     */
    AutocompleteAdapter autoCompleteAdapter = new AutocompleteAdapter();
    SearchSuggestHelper searchSuggest = new SearchSuggestHelper();

    /**
     * Creates the page object if needed and rewinds paging, so the next loadProducts asks for the
     * first page and replaces the list instead of appending.
     */
    private void resetListState() {
        if(listState == null) {
            listState = new ProductPage();
        }
        listState.offset = 0;
        listState.hasMore = false;
    }

    /**
     * Order matters here. initFilter runs before any mode so filter exists, and sizeFilterButtons
     * runs last because the buttons are bound only once a mode has inflated the main layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        listState = new ProductPage();

        resetListState();

        // At this point searchHeader is still null, so applyBestSort inside initFilter leaves the
        // default as new. initSearch calls applyBestSort again once the header exists.
        initFilter();

        // The static screen size is set before any adapter is created, so product rows can size
        // themselves.
        ProductListAdapter.ViewHolder.screenSize = ViewUtil.getContentSize(this);

        if(getIntent().getStringExtra("isSearch") != null) {
            // In search mode the detail header is removed before the search header is created,
            // because isSearchMode depends on searchHeader.
            removeHeaderView();
            initSearch();
        }
        else if(getIntent().getStringExtra("isBrand") != null) {
            initBrand();
        }
        else {
            initCategoryPage();
        }
        sizeFilterButtons();

        // The scroll listener drives paging, the filter bar slide and the top button.
        productListview.setOnScrollListener(scrollListener);
    }

    /**
     * While the no-result web view is showing, releasing Back closes the activity instead of
     * passing the key on. Other keys, and Back at any other time, take the normal path.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if(searchNoResultWebView.getVisibility() == View.VISIBLE) {
                finish();
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Reacts to values left in the shared DataStore. A filter JSON reapplies the filter and
     * reloads from the top; an item id with its addcnt updates that product's wish count; a
     * clicked category reloads the list for it.
     */
    @Override
    protected void onResume() {
        super.onResume();

        JSONObject jsonObject = (JSONObject)DataStore.getInstance().get("filterJson");
        if(jsonObject != null) {
            filter.applyJson(jsonObject);
            resetListState();
            scrollToTop();
            loadProducts();
        }

        String itemid = (String)DataStore.getInstance().get("itemid");
        if(itemid != null) {
            String addcnt = (String)DataStore.getInstance().get("addcnt");
            // Integer.parseInt needs addcnt to be a numeric string; a missing or non-numeric value
            // throws here.
            productAdapter.updateWishCount(itemid, Integer.parseInt(addcnt));
        }

        Category category = (Category)DataStore.getInstance().get("category_click");
        if(category != null) {
            applyCategory(category);
        }
    }

    /**
     * Keeps the keyword and brand, replaces the category and loads the first page. loadProducts
     * scrolls to the top because offset is 0.
     */
    private void applyCategory(Category category) {
        filter.resetExceptKeywordBrand();
        filter.categoryId = category.categoryId;
        listState.offset = 0;
        listState.hasMore = false;
        loadProducts();
    }

    /**
     * Brand mode. The brand id from the intent goes into the filter, then brand info and the first
     * product page are requested one after another, each with its own callback.
     */
    private void initBrand() {
        String brandId = getIntent().getStringExtra("brandid");

        filter.brandId = brandId;

        headerController.setTitle("브랜드");

        setupMainLayout();

        loadBrandInfo(brandId);
        refreshFilterViews();

        loadProducts();
    }

    /**
     * A fresh controller binds the same listLayoutBrandInfo views each time, so each load
     * overwrites the header.
     */
    private void showBrandInfo(BrandInfoRequest request) {
        new BrandInfoController(request, listLayoutBrandInfo).bindBrandInfo();
    }

    /**
     * Shows a progress dialog and hides it on any reply. A successful reply binds the brand
     * header; a failed one shows the server's error message as a toast.
     */
    private void loadBrandInfo(final String brandId) {
        BrandInfoRequest request = new BrandInfoRequest(brandId);
        request.bindListener(rootView, new Callback() {
            @Override
            public void onResult(Object sender, Object result) {
                hideProgressDialog();

                BrandInfoRequest requestBack = (BrandInfoRequest)result;
                if(requestBack.isSuccess()) {
                    showBrandInfo(requestBack);
                }
                else {
                    Toast.makeText(ProductListActivity.this, requestBack.errorMessage, Toast.LENGTH_LONG).show();
                }
            }
        });
        showProgressDialog();

        request.requestData();
    }

    /**
     * Search mode. setupMainLayout runs inside createAdapters, then the sort defaults to best, the
     * result list is shown and the intent's keyword is searched at once.
     */
    private void initSearch() {
        addSearchHeader();
        createAdapters();
        applyBestSort();
        refreshFilterViews();
        showResultList();

        String keyword = getIntent().getStringExtra("keyword");

        searchKeyword(keyword);

        listBtnTop.setVisibility(View.INVISIBLE);
    }

    /**
     * Best sort applies only when the filter exists and the search header has already been added.
     */
    private void applyBestSort() {
        if(filter != null && isSearchMode()) {
            filter.setDefaultType("best");
        }
    }

    /**
     * Splits the content width, less a 30 dp gap, evenly among five buttons. On a 1080 wide screen
     * where dpToPx(30) gives 90, each button is (1080 - 90) / 5 = 198 wide. The null check skips
     * the sizing when no layout was bound.
     */
    private void sizeFilterButtons() {
        if(filterNewButton != null) {
            int screenWidth = ViewUtil.getContentWidth(this);
            int MARGIN = 30;
            int spacing = ViewUtil.dpToPx(this, MARGIN);

            int width = (screenWidth - spacing) / 5;

            View[] buttons = new View[] {
                filterNewButton, filterBestButton, filterWishButton, filterPriceButton, filterSearchButton
            };
            for(View button : buttons) {
                button.getLayoutParams().width = width;
            }
        }
    }

    /**
     * Inflates the main layout and creates the adapters that the brands and events tabs swap into
     * the list.
     */
    private void createAdapters() {
        setupMainLayout();
        brandAdapter = new BrandListAdapter();
        eventAdapter = new EventListAdapter();
    }

    /**
     * Inflates product_list and binds the activity fields, then moves listLayoutHeader into the
     * ListView as a header so it scrolls with the products. The 45 dp footer leaves room at the
     * end of the list, and the suggestion helper is wired to the autocomplete list.
     */
    private void setupMainLayout() {
        rootView = (ViewGroup)View.inflate(this, R.layout.product_list, null);
        addBodyView(rootView);
        ButterKnife.bind(this, rootView);


        // The header must leave its layout parent first, because a view can have only one parent.
        // It gets ListView layout params for the same move.
        rootView.removeView(listLayoutHeader);
        listLayoutHeader.setLayoutParams(new ListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        productListview.addHeaderView(listLayoutHeader);

        View listFooter = new View(this);
        listFooter.setLayoutParams(new ListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtil.dpToPx(this, 45)));
        productListview.addFooterView(listFooter);

        productAdapter = new ProductListAdapter();
        productListview.setAdapter(productAdapter);

        ListView autocompleteListView = (ListView)findViewById(R.id.autocomplete_listview);
        autocompleteListView.setAdapter(autoCompleteAdapter);

        searchSuggest.setHost(this);
        searchSuggest.setSuggestions(autoCompleteAdapter);
        searchSuggest.initListeners();

        ButterKnife.findById(this, R.id.recommendation_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRecommendationBackgroundClick();
            }
        });

        ButterKnife.findById(this, R.id.recommendation_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeRecommendationLayout();
            }
        });
    }

    public void closeRecommendationLayout() {
        hideRecommendation();
    }

    public void onRecommendationBackgroundClick() {
    }

    /**
     * Closing the recommendation layout only hides the search suggestions.
     */
    public void hideRecommendation() {
        searchSuggest.hideSuggestions();
    }

    private void showResultList() {
        listLayoutResult.setVisibility(View.VISIBLE);
    }

    /**
     * The 45 dp search header is added to nonVideoLayout. Creating its controller is what puts the
     * activity into search mode.
     */
    private void addSearchHeader() {
        View header = View.inflate(this, R.layout.header_search, null);

        nonVideoLayout.addView(header, ViewGroup.LayoutParams.MATCH_PARENT, ViewUtil.dpToPx(this, 45));

        searchHeader = new SearchHeaderViewController(header);
    }

    boolean isSearchMode() {
        return searchHeader != null;
    }

    /**
     * Category mode. When the ani extra is false, the header switches to LNB mode. The category id
     * and display type come from the intent JSON, and then the first page loads.
     */
    private void initCategoryPage() {
        setupMainLayout();

        boolean ani = getIntent().getBooleanExtra("ani", true);

        if(!ani) {
            headerController.showLnbMode();
        }

        filter.categoryId = getCategoryId();
        filter.setDefaultType(getDisplayType());
        refreshFilterViews();

        loadProducts();
    }

    private String getDisplayType() {
        // A missing key is logged and treated as an empty string, as is no json extra at all, so the
        // page loads with no category or display type.
        String displayType = "";
        try {
            if (intentJson != null) {
                displayType = intentJson.getString("displaytype");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return displayType;
    }

    /**
     * Same pattern as getDisplayType: no JSON, or no categoryid key, yields an empty id.
     */
    private String getCategoryId() {
        String categoryid = "";
        try {
            if (intentJson != null) {
                categoryid = intentJson.getString("categoryid");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return categoryid;
    }

    /**
     * Starts a fresh search. All filter fields are reset, the keyword is set, and category and
     * reserved are cleared. Paging then rewinds, the keyword is stored as recent and tracked, and
     * the first page is requested.
     */
    public void searchKeyword(String searchString) {
        filter.resetAll();

        // The box's text is set while the suggestion helper is suspended, and the helper is
        // resumed right after.
        searchSuggest.suspend();
        searchHeader.setKeyword(searchString);
        searchSuggest.resume();

        filter.keyword = searchString;
        filter.categoryId = "";
        filter.reserved = "";

        listState.offset = 0;
        listState.hasMore = false;

        RecentKeywordStore.getInstance().addKeyword(this, searchString);

        AnalyticsTracker.getInstance().trackEventWithLabel("ProductList", "Search", searchString);

        loadProducts();
        scrollToTop();

        hideRecommendation();
    }

    /**
     * Position 0 is the list header, so this shows the top of the header, and the top button
     * hides.
     */
    private void scrollToTop() {
        productListview.setSelectionFromTop(0, 0);
        listBtnTop.setVisibility(View.INVISIBLE);
    }

    /**
     * Pages through results. An offset of 0 replaces the page data and reruns renderBanner, while
     * a larger offset appends products. On a matching reply the offset grows by the number of
     * products received, and the chips, tabs, no-result view and sort buttons are refreshed.
     */
    void loadProducts() {
        if(listState.offset == 0) {
            scrollToTop();
        }

        // Each request asks for 12 products starting at the current offset.
        SearchListRequest request = new SearchListRequest(filter, listState.offset, 12);
        // The progress dialog is hidden on every reply, including dropped ones and failures.
        request.setListener(rootView, new Callback() {
            @Override
            public void onResult(Object sender, Object result) {
                hideProgressDialog();
                SearchListRequest requestBack = (SearchListRequest)result;
                if(requestBack.isSuccess()) {
                    // Ignore responses for any page other than the one currently expected
                    if(requestBack.requestOffset == listState.offset) {
                        if(requestBack.requestOffset == 0) {
                            listState.setProducts(requestBack.products);
                            listState.nextCategories = requestBack.nextCategories;
                            listState.productCount = requestBack.numOfProduct;
                            listState.relatedBrands = requestBack.relatedBrands;
                            listState.relatedKeywords = requestBack.relatedKeywords;
                            listState.relatedEvents = requestBack.relatedEvents;
                            listState.banners = requestBack.cateBanner;
                            listState.useLastCategory = requestBack.useLastCategory;
                            // The breadcrumb comes only from first-page replies; later pages keep
                            // the current one.
                            categories = requestBack.prevCategories;
                            // Resetting lastLoadedEnd lets the scroll listener trigger loading
                            // again for the new list.
                            lastLoadedEnd = 0;

                            renderBanner();
                        }
                        else {
                            listState.addProducts(requestBack.products);
                        }

                        // With 12 per request, a first reply of 12 moves offset to 12 and keeps
                        // hasMore true. A following reply of 5 moves it to 17 and sets hasMore
                        // false.
                        listState.offset += requestBack.products.size();
                        productAdapter.setItems(listState.getProducts());
                        productAdapter.notifyDataSetChanged();

                        // A page shorter than requested is the last one, so the scroll listener
                        // asks for no more.
                        listState.hasMore = requestBack.products.size() >= requestBack.requestSize;

                        if(requestBack.selectedCategory != null) {
                            showCategoryTitle(requestBack.selectedCategory);
                        }
                        renderCategories();
                        refreshTabs();
                        updateNoResult();
                        updateFilterButtons();
                    }
                }
                else {
                    // On failure, the page state is left untouched and the server's failDesc is
                    // shown.
                    Toast.makeText(ProductListActivity.this, requestBack.failDesc, Toast.LENGTH_LONG).show();
                }
            }
        });
        showProgressDialog();
        request.requestData();
    }

    /**
     * Loads the next page only when something is already listed and the last reply was a full
     * page.
     */
    void loadMoreIfNeeded() {
        if(productAdapter.getCount() > 0 && listState.hasMore) {
            loadProducts();
        }
    }

    /**
     * Replaces filter with a new one whose display type defaults to new, or to best in search
     * mode.
     */
    public void initFilter() {
        filter = new SearchFilter();
        filter.setDefaultType("new");
        applyBestSort();
    }

    private void refreshFilterViews() {
        renderCategories();
        updateFilterButtons();
    }

    /**
     * An empty product list swaps the list header and filter bar out for the no-result web view,
     * which receives the current filter as URL-encoded JSON in its query. Otherwise the web view
     * is hidden and blanked, and the header and bar come back.
     */
    void updateNoResult() {
        if(listState.getProducts().size() == 0) {
            searchNoResultWebView.setVisibility(View.VISIBLE);
            searchNoResultWebView.loadUrlWithQuery("http://m.shop.example/apps/appCom/wish/web2014/lib/util/searchNoResult.asp", "filter=" + Uri.encode(filter.toJson().toString()));
            listLayoutHeader.setVisibility(View.GONE);
            listFilterLayout.setVisibility(View.INVISIBLE);
        }
        else {
            searchNoResultWebView.setVisibility(View.GONE);
            searchNoResultWebView.loadUrl("about:blank");
            listLayoutHeader.setVisibility(View.VISIBLE);
            listFilterLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Slides the filter bar by its y; the bar counts as hidden when its y equals the root height.
     * Showing moves it up by its own height, for example from 1000 to 910 for a 90 tall bar, and
     * hiding does the reverse. Calls made during a running slide are dropped, and a show or hide
     * that is already in place does nothing.
     */
    private void animateFilterBar(boolean show) {
        if(filterAnimator != null) {
            if(filterAnimator.isRunning()) {
                return;
            }
        }
        if(show) {
            if(rootView.getHeight() == listFilterLayout.getY()) {
                filterAnimator = ObjectAnimator.ofFloat(
                        listFilterLayout, "y", rootView.getHeight(), rootView.getHeight() - listFilterLayout.getHeight());
                filterAnimator.setDuration(300);
                filterAnimator.start();
            }
        }
        else {
            if(rootView.getHeight() != listFilterLayout.getY()) {
                filterAnimator = ObjectAnimator.ofFloat(
                        listFilterLayout, "y", rootView.getHeight() - listFilterLayout.getHeight(), rootView.getHeight());
                filterAnimator.setDuration(300);
                filterAnimator.start();
            }
        }
    }

    /**
     * Turns every button off, then highlights the one matching displayType. Both price sorts light
     * the price button and pick an arrow image by direction. An unknown type leaves all buttons
     * off.
     */
    void updateFilterButtons() {
        resetFilterButtons();

        View button = null;
        TextView textview = null;

        if(filter.displayType.equalsIgnoreCase("new")) {
            button = filterNewButton;
            textview = filterNewTextView;
        }
        else if(filter.displayType.equalsIgnoreCase("best")) {
            button = filterBestButton;
            textview = filterBestTextView;
        }
        else if(filter.displayType.equalsIgnoreCase("ws")) {
            button = filterWishButton;
            textview = filterWishTextView;
        }
        else if(filter.displayType.equalsIgnoreCase("highprice")) {
            button = filterPriceButton;
            textview = filterPriceTextView;
            filterPriceSortImageView.setImageResource(R.drawable.floating_btn_sorting2);
        }
        else if(filter.displayType.equalsIgnoreCase("lowprice")) {
            button = filterPriceButton;
            textview = filterPriceTextView;
            filterPriceSortImageView.setImageResource(R.drawable.floating_btn_sorting1);
        }

        if(button != null) button.setBackgroundResource(R.drawable.filter_btn_on);
        if(textview != null) textview.setTextColor(getResources().getColor(android.R.color.white));
    }

    private void resetFilterButtons() {
        filterNewButton.setBackgroundResource(R.drawable.filter_btn_off);
        filterBestButton.setBackgroundResource(R.drawable.filter_btn_off);
        filterWishButton.setBackgroundResource(R.drawable.filter_btn_off);
        filterPriceButton.setBackgroundResource(R.drawable.filter_btn_off);

        filterNewTextView.setTextColor(getResources().getColor(R.color.box_text_color));
        filterBestTextView.setTextColor(getResources().getColor(R.color.box_text_color));
        filterWishTextView.setTextColor(getResources().getColor(R.color.box_text_color));
        filterPriceTextView.setTextColor(getResources().getColor(R.color.box_text_color));

        filterPriceSortImageView.setImageResource(R.drawable.floating_btn_sorting0);
    }

    /**
     * Rebuilds the breadcrumb chips from categories. Clicking the (HOME) chip outside search mode
     * posts GoHomeEvent. Any other chip keeps the keyword and brand, sets that category, trims the
     * breadcrumb after it and reloads from the first page.
     */
    void renderCategories() {
        listLayoutCategories.removeAllViews();
        if(categories != null) {
            for(int i=0; i< categories.size(); i++) {
                final Category category = categories.get(i);
                // When useLastCategory is true, the last category is not shown as a chip.
                // Its name and product count go into the location text instead.
                if(listState.useLastCategory && categories.size() - 1 == i) {
                    categoryLocationText.setText(ViewUtil.appendIndex(category.name, listState.productCount));
                }
                else {
                    // Each chip resets the location text, so it keeps the label set here unless
                    // the useLastCategory branch ran last.
                    categoryLocationText.setText("카테고리");
                    View categoryItemView = View.inflate(this, R.layout.list_category_item, null);
                    CategoryItemViewController controller = new CategoryItemViewController(categoryItemView, category, isSearchMode());

                    listLayoutCategories.addView(categoryItemView);

                    // Outside a brand page, the header title follows each chip in turn and ends on
                    // the last chip's name.
                    if(headerController != null) {
                        if(filter.brandId == null || filter.brandId.length() <= 0) {
                            headerController.setTitle(category.name);
                        }
                    }

                    // Only the last shown chip gets the product count appended.
                    if(i == categories.size() - 1) {
                        controller.updateNameWithCount(listState.productCount);
                    }

                    categoryItemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(category.categoryId.equalsIgnoreCase("(HOME)") && !isSearchMode()) {
                                EventBus.getBus().post(new GoHomeEvent());
                                AnalyticsTracker.getInstance().trackEvent("ProductList", "Home");
                            }
                            else {
                                AnalyticsTracker.getInstance().trackEventWithLabel("ProductList", "CategoryButton", category.name);
                                filter.resetExceptKeywordBrand();
                                filter.categoryId = category.categoryId;
                                listState.offset = 0;
                                listState.hasMore = false;
                                trimCategoryStack(category);
                                loadProducts();
                            }
                        }
                    });
                }
            }

            // After half a second the strip scrolls as far right as it can, so the deepest
            // category is in view.
            final HorizontalScrollView scrollView = listScrollviewCategories;
            scrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollView.smoothScrollTo(9999, 0);
                }
            }, 500);
        }
    }

    /**
     * Shows the category banner pager only when the first-page reply had banners. The pager keeps
     * a 310 by 150 ratio scaled to the root width: if dpToPx gives 930 and 450 and the root is
     * 1080 wide, the scale is about 1.16 and the height about 522. One dot is added per banner,
     * and the slide timer is started.
     */
    void renderBanner() {
        if(listState.banners != null && listState.banners.length() != 0) {
            cateBannerRootview.setVisibility(View.VISIBLE);

            bannerAdapter = new BannerPagerAdapter();
            bannerAdapter.setBanners(listState.banners);
            cateBannerViewPager.setAdapter(bannerAdapter);

            float DESIGN_WIDTH = 310;
            float DESIGN_HEIGHT = 150;

            float width = ViewUtil.dpToPx(this, DESIGN_WIDTH);
            float height = ViewUtil.dpToPx(this, DESIGN_HEIGHT);

            float scale = rootView.getWidth() / width;

            ViewGroup.LayoutParams layoutParams = cateBannerViewPager.getLayoutParams();
            layoutParams.height = (int)(height * scale);
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            cateBannerViewPager.setLayoutParams(layoutParams);

            cateBannerIndicatorLayout.removeAllViews();
            for(int i=0; i<listState.banners.length(); i++) {
                ImageView iv = new ImageView(this);
                iv.setImageResource(R.drawable.slide_paging);

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.leftMargin = ViewUtil.dpToPx(this, 3);
                lp.rightMargin = ViewUtil.dpToPx(this, 3);
                iv.setLayoutParams(lp);

                cateBannerIndicatorLayout.addView(iv);
            }

            cateBannerViewPager.setOnPageChangeListener(pageListener);

            scheduleBannerSlide();

            // The dots are marked after the pager's queued layout, with the first page active.
            cateBannerViewPager.post(new Runnable() {
                @Override
                public void run() {
                    updateBannerIndicators();
                    setActiveIndicator(0);
                }
            });
        }
        else {
            cateBannerRootview.setVisibility(View.GONE);
        }
    }

    /**
     * Runs bannerSlideTask 5.5 seconds from now, through a wrapper runnable.
     */
    private void scheduleBannerSlide() {
        cateBannerViewPager.removeCallbacks(bannerSlideTask);

        cateBannerViewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                bannerSlideTask.run();
            }
        }, 5500);
    }

    /**
     * Resets every dot to the inactive image; callers then mark one dot active.
     */
    void updateBannerIndicators() {
        if(listState.banners != null) {
            for(int i=0; i<listState.banners.length(); i++) {
                ((ImageView)cateBannerIndicatorLayout.getChildAt(i)).setImageResource(R.drawable.slide_paging);
            }
        }
    }

    /**
     * An index past the last dot is ignored.
     */
    private void setActiveIndicator(int index) {
        if(index < cateBannerIndicatorLayout.getChildCount()) {
            ((ImageView)cateBannerIndicatorLayout.getChildAt(index)).setImageResource(R.drawable.slide_paging_active);
        }
    }

    BannerPagerAdapter bannerAdapter;

    /**
     * As a page scrolls, its dot is marked active and all the others are reset.
     */
    private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            updateBannerIndicators();
            setActiveIndicator(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Bind(R.id.cate_banner_indicator_layout)
    LinearLayout cateBannerIndicatorLayout;

    // Advances the banner pager to the next page, at most once every five seconds
    Runnable bannerSlideTask = new Runnable() {
        // Time of the last page advance. Starting at 0 lets the first run advance at once.
        private long lastRunTime = 0;

        @Override
        public void run() {
            // A hidden banner stops the chain, since this returns without reposting.
            if(cateBannerRootview.getVisibility() == View.GONE) return;

            // A run within five seconds of the last advance returns without moving or reposting. A
            // second overlapping chain therefore dies out instead of doubling the slide speed.
            if(System.currentTimeMillis() - lastRunTime < 5000) {
                return;
            }

            lastRunTime = System.currentTimeMillis();

            // Wraps to the first page: with 3 banners and the pager on page 2, target 3 is not
            // less than the count, so it becomes 0.
            int targetIndex = cateBannerViewPager.getCurrentItem() + 1;
            if(targetIndex >= bannerAdapter.getCount()) {
                targetIndex = 0;
            }
            cateBannerViewPager.setCurrentItem(targetIndex, true);

            cateBannerViewPager.postDelayed(this, 5500);
        }
    };

    @OnClick(R.id.list_btn_top)
    public void onListBtnTopClick() {
        scrollToTop();
        AnalyticsTracker.getInstance().trackEvent("ProductList", "TopButton");
    }

    @OnClick(R.id.filter_wish_button)
    public void onFilterWishButtonClick() {
        setSortAndReload("ws");
    }

    /**
     * Toggles between highprice and lowprice. From any other sort, the first press picks
     * highprice.
     */
    @OnClick(R.id.filter_price_button)
    public void onFilterPriceButtonClick() {
        if(filter.displayType.equalsIgnoreCase("highprice")) {
            setSortAndReload("lowprice");
        }
        else if(filter.displayType.equalsIgnoreCase("lowprice")) {
            setSortAndReload("highprice");
        }
        else {
            setSortAndReload("highprice");
        }
    }

    @OnClick(R.id.filter_best_button)
    public void onFilterBestButtonClick() {
        setSortAndReload("best");
    }

    @OnClick(R.id.filter_new_button)
    public void onFilterNewButtonClick() {
        setSortAndReload("new");
    }

    /**
     * Hands the current filter object to the filter screen's handler through the event bus.
     */
    @OnClick(R.id.filter_search_button)
    public void onFilterSearchButtonClick() {
        EventBus.getBus().post(new ShowFilterEvent(filter));
    }

    /**
     * Shows related keywords as chips spaced 12 dp apart, and a chip click starts a new search for
     * that keyword. Entries without a keyword field are logged and skipped, and a null or empty
     * array hides the section.
     */
    void renderKeywords(JSONArray keywords) {
        listLayoutKeywords.removeAllViews();

        if(keywords != null && keywords.length() > 0) {
            listLayoutKeyword.setVisibility(View.VISIBLE);
            for(int i=0; i<keywords.length(); i++) {
                try {
                    final String keyword = keywords.getJSONObject(i).getString("keyword");
                    TextView keywordTextView = (TextView)View.inflate(this, R.layout.search_keyword_textview, null);
                    keywordTextView.setText(keyword);
                    keywordTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            searchKeyword(keyword);
                        }
                    });
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.rightMargin = ViewUtil.dpToPx(this, 12);
                    keywordTextView.setLayoutParams(params);
                    listLayoutKeywords.addView(keywordTextView);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        else {
            listLayoutKeyword.setVisibility(View.GONE);
        }
    }

    /**
     * Passes nextCategories to the category screen through the DataStore key category and an
     * event. When there are none, a toast says there is no next category.
     */
    @OnClick(R.id.list_btn_category) public void onListBtnCategoryClick() {
        if(listState != null && listState.nextCategories != null && listState.nextCategories.size() != 0) {
            AnalyticsTracker.getInstance().trackEvent("ProductList", "Next Category");
            DataStore.getInstance().put("category", listState.nextCategories);
            EventBus.getBus().post(new ShowProductListCategoryEvent());
        }
        else {
            Toast.makeText(this, "다음 카테고리가 없습니다.", Toast.LENGTH_LONG).show();
        }
    }

    void refreshTabs() {
        renderKeywords(listState.relatedKeywords);
        buildSearchTabs();
    }

    /**
     * Builds two tabs, items and brands, plus events when related events exist, each titled with
     * its count. The tabs share the content width less the 1 dp dividers: 1080 wide with a 3 px
     * divider and three tabs gives (1080 - 6) / 3 = 358 each. Dividers sit only between tabs, and
     * the items tab is selected at the end.
     */
    private void buildSearchTabs() {
        int margin = ViewUtil.dpToPx(this, 1);

        int tabCount = 2;
        if(listState.relatedEvents != null && listState.relatedEvents.length() > 0) {
            tabCount++;
        }

        int width = (ViewUtil.getContentWidth(this) - margin * (tabCount-1)) / tabCount;

        List<HashMap<String, Object>> tabs = new ArrayList<HashMap<String, Object>>();

        HashMap<String, Object> item = new HashMap<String, Object>();
        item.put("title", "아이템(" + listState.productCount + ")");
        item.put("click", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab("items");
            }
        });
        tabs.add(item);

        HashMap<String, Object> brandTab = new HashMap<String, Object>();
        // listState.relatedBrands holds the related brands from the first page; a reply without
        // them counts none.
        brandTab.put("title", "브랜드(" + (listState.relatedBrands == null ? 0 : listState.relatedBrands.length()) + ")");
        brandTab.put("click", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab("brands");
                brandAdapter.setBrands(listState.relatedBrands);
            }
        });
        tabs.add(brandTab);

        if(listState.relatedEvents != null && listState.relatedEvents.length() > 0) {
            HashMap<String, Object> eventTab = new HashMap<String, Object>();
            eventTab.put("title", "이벤트(" + listState.relatedEvents.length() + ")");
            eventTab.put("click", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab("events");
                    eventAdapter.setImageWidth(productListview.getWidth());
                    eventAdapter.setItems(listState.relatedEvents);
                }
            });
            tabs.add(eventTab);
        }

        searchTabsLayout.removeAllViews();
        for(int i=0; i<tabs.size(); i++) {
            HashMap<String, Object> tabInfo = tabs.get(i);
            View tabView = View.inflate(this, R.layout.search_tab_item, null);
            searchTabsLayout.addView(tabView, width, ViewGroup.LayoutParams.WRAP_CONTENT);

            TextView textView = findById(tabView, R.id.textview);
            textView.setText((String)tabInfo.get("title"));
            tabView.setOnClickListener((View.OnClickListener)tabInfo.get("click"));

            if(i != tabs.size() - 1) {
                View divider = new View(this);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(margin, ViewGroup.LayoutParams.MATCH_PARENT);
                lp.bottomMargin = ViewUtil.dpToPx(this, 4);
                divider.setLayoutParams(lp);
                divider.setBackgroundResource(R.color.border);
                searchTabsLayout.addView(divider);
            }
        }


        selectTab("items");
    }

    /**
     * Only the items tab shows the category strip and the filter bar. The tab index 0, 1 or 2
     * follows the order in which buildSearchTabs adds the tabs, and the ListView's adapter is
     * swapped only when a different one is attached.
     */
    void selectTab(String tabName) {
        if(tabName.equalsIgnoreCase("items")) {
            listCategory.setVisibility(View.VISIBLE);
            listFilterLayout.setVisibility(View.VISIBLE);
        }
        else {
            listCategory.setVisibility(View.GONE);
            listFilterLayout.setVisibility(View.GONE);
        }

        // Tab views are the children holding a text view; dividers are skipped
        List<View> tabViews = new ArrayList<View>();
        for(int i=0; i<searchTabsLayout.getChildCount(); i++) {
            View tabView = searchTabsLayout.getChildAt(i);
            if(findById(tabView, R.id.textview) != null) {
                tabViews.add(tabView);
            }
        }
        for(int i=0; i<tabViews.size(); i++) {
            setTabSelected(tabViews.get(i), false);
        }
        int index = 0;
        if(tabName.equalsIgnoreCase("items")) {
            index = 0;
            if(!isAdapterAttached(productListview, productAdapter)) {
                productListview.setAdapter(productAdapter);
            }
        }
        else if(tabName.equalsIgnoreCase("brands")) {
            index = 1;
            if(!isAdapterAttached(productListview, brandAdapter)) {
                productListview.setAdapter(brandAdapter);
            }
        }
        else if(tabName.equalsIgnoreCase("events")) {
            index = 2;
            if(!isAdapterAttached(productListview, eventAdapter)) {
                productListview.setAdapter(eventAdapter);
            }
        }
        setTabSelected(tabViews.get(index), true);
    }

    /**
     * A ListView that has header or footer views wraps its adapter in a HeaderViewListAdapter, so
     * the wrapped adapter is compared instead. setupMainLayout always adds both a header and a
     * footer.
     */
    private boolean isAdapterAttached(ListView listView, Adapter adapter) {
        ListAdapter actual = listView.getAdapter();
        if(actual instanceof HeaderViewListAdapter) {
            HeaderViewListAdapter headerViewListAdapter = (HeaderViewListAdapter)actual;
            return headerViewListAdapter.getWrappedAdapter() == adapter;
        }
        else {
            return actual == adapter;
        }
    }

    /**
     * A selected tab gets a white background, 12 dip black text and the red bar. Other tabs get
     * the box colors, 11 dip text and an INVISIBLE bar that keeps its space.
     */
    private void setTabSelected(View tab, boolean selected) {
        TextView textView = findById(tab, R.id.textview);

        View button = findById(tab, R.id.button);

        View redBar = findById(tab, R.id.red_bar);

        if(selected) {
            button.setBackgroundColor(getResources().getColor(android.R.color.white));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            textView.setTextColor(getResources().getColor(android.R.color.black));
            redBar.setVisibility(View.VISIBLE);
        }
        else {
            button.setBackgroundColor(getResources().getColor(R.color.box_bg));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
            textView.setTextColor(getResources().getColor(R.color.box_text_color));
            redBar.setVisibility(View.INVISIBLE);
        }
    }

    // Drops the categories after the given one, keeping at least the first
    private void trimCategoryStack(Category category) {
        // Walks from the end and stops at the clicked id, never removing index 0. [A, B, C, D]
        // with B clicked becomes [A, B]; with A or an absent id clicked, only [A] remains.
        for(int i = categories.size() - 1; i > 0; i--) {
            Category tempCategory = categories.get(i);
            if(!tempCategory.categoryId.equalsIgnoreCase(category.categoryId)) {
                categories.remove(tempCategory);
            }
            else {
                break;
            }
        }
    }

    private void showCategoryTitle(Category category) {
        headerController.setTitle(category.name);
    }

    /**
     * Only the display type changes; keyword, category and brand stay, and the list reloads from
     * the first page.
     */
    private void setSortAndReload(String sortType) {
        filter.displayType = sortType;

        listState.offset = 0;
        listState.hasMore = false;

        updateFilterButtons();
        loadProducts();
    }

    /**
     * Acts only while the product adapter is attached, so the brand and event tabs neither page
     * nor move the filter bar or top button.
     */
    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        // Reference top of the first visible row, and which row it belonged to, used for the top
        // button.
        private int lastFirstItem = 0;
        private int lastChildTop = 0;

        // Scroll offset seen at the previous onScroll, used to tell the filter bar's direction.
        private int lastScrollOffset = 0;

        // Approximates the scroll offset, assuming every row is as tall as the first visible one
        private int computeScrollOffset(AbsListView view) {
            View anyView = view.getChildAt(0);
            int offset = 0;

            if(anyView != null) {
                offset = -anyView.getTop();
                for(int i=0; i<view.getFirstVisiblePosition(); i++) {
                    offset += anyView.getHeight();
                }
            }

            return offset;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if(isAdapterAttached(productListview, productAdapter)) {
                // The first measurement only records an offset. A drop of more than 15 means the
                // list moved toward the top, and the filter bar slides in. A rise of more than 15
                // slides it out.
                if(lastScrollOffset != 0) {
                    int offsetDiff = lastScrollOffset - computeScrollOffset(view);

                    if(offsetDiff > 15) {
                        animateFilterBar(true);
                    }
                    else if(offsetDiff < -15) {
                        animateFilterBar(false);
                    }

                    Log.d("product", "product " + offsetDiff);
                }

                lastScrollOffset = computeScrollOffset(view);

                int lastItem = firstVisibleItem + visibleItemCount;
                // The end counts as reached when the last visible position equals the item count,
                // which includes the header and the footer.
                if(lastItem == totalItemCount) {
                    // lastLoadedEnd keeps the same list length from triggering a second load while
                    // the user stays at the bottom. A new first page resets it.
                    if(lastLoadedEnd != lastItem) {
                        lastLoadedEnd = lastItem;
                        loadMoreIfNeeded();
                    }
                }
                // The top button follows the scroll direction within one row. The first row's top
                // moving down by 2 or more shows the button, and moving up by more than 2 hides
                // it. When the first visible row changes, the reference top is reset, so two
                // different rows are never compared.
                if (view.getChildAt(0) != null) {
                    int top = view.getChildAt(0).getTop();
                    if (lastFirstItem != firstVisibleItem) {
                        lastChildTop = top;
                    }

                    if (lastChildTop > top + 2) {
                        listBtnTop.setVisibility(View.INVISIBLE);
                    }
                    if (lastChildTop + 2 <= top) {
                        listBtnTop.setVisibility(View.VISIBLE);
                    }
                    lastChildTop = top;
                }
                lastFirstItem = firstVisibleItem;
            }
        }
    };
    /**
     * List length at which the last load-more was attempted. It is set to 0 after each new first
     * page.
     */
    int lastLoadedEnd;
}
