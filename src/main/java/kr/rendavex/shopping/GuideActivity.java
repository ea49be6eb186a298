/*
 * Shows a three-page walkthrough in a ViewPager with one button that advances a page and, on the
 * last page, closes the screen. Three indicator icons mark the current page. At creation the
 * button row's top margin is scaled to match how the page image fits the content area. Sizes
 * reported through onChangeSwipeCancelArea are held until the activity is destroyed and are then
 * posted on the event bus together with a close event.
 */
package kr.rendavex.shopping;

import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import kr.rendavex.shopping.event.GuideCloseEvent;
import kr.rendavex.shopping.event.ChangeSwipeCancelAreaEvent;

public class GuideActivity extends BaseActivity {

    View.OnClickListener finishClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();
        }
    };
    View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            guideViewpager.setCurrentItem(guideViewpager.getCurrentItem() + 1, true);
        }
    };
    @Bind(R.id.guide_viewPager)
    ViewPager guideViewpager;
    @Bind(R.id.guide_navi_ico1)
    ImageView guideNaviIco1;
    @Bind(R.id.guide_navi_ico2)
    ImageView guideNaviIco2;
    @Bind(R.id.guide_navi_ico3)
    ImageView guideNaviIco3;
    @Bind(R.id.guide_button)
    ImageView guideButton;
    @Bind(R.id.guide_buttons_layout)
    View guideButtonsLayout;
    private Point screenSize;
    private Point imageSize;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.guide);
        // Binding must follow setContentView, since the views are looked up under guide_root in
        // the inflated layout.
        ButterKnife.bind(this, findViewById(R.id.guide_root));
        setUpGuidePages();
    }

    private float ratio(int screenSide, int imageSide) {
        return (float) screenSide / (float) imageSide;
    }

    private void setUpGuidePages() {
        Point contentSize = ViewUtil.getContentSize(guideButton.getContext());

        Point pageImageSize = ViewUtil.getImageSizeDp(guideButton.getResources(), R.drawable.walkthroughs_01p);
        float ratioW = ratio(contentSize.x, pageImageSize.x);
        float ratioH = ratio(contentSize.y, pageImageSize.y);
        // The smaller ratio is the scale at which the whole image fits inside the content area.
        float ratio = Math.min(ratioW, ratioH);
        int topLimit = 0;
        if (ratioW < ratioH) {
            // When width limits the scale, the image leaves equal empty bands above and below it.
            // For example, content 1080x1920 and image 360x540 give ratioW 3 and ratioH about
            // 3.56, so topLimit = (1920 - 1620) / 2 = 150.
            topLimit = (int) ((contentSize.y - pageImageSize.y * ratioW) / 2f);
        }

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) guideButtonsLayout.getLayoutParams();
        // The layout's own margin is scaled by the same ratio and pushed down by the height of the
        // top band.
        lp.topMargin = topLimit + (int) (lp.topMargin * ratio);
        guideButtonsLayout.setLayoutParams(lp);

        guideViewpager.setAdapter(new GuidePagerAdapter());
        guideViewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int selectedPosition) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // ViewPager reports the leftmost visible page as the position. The button
                // therefore switches to start only once page 2 fills the screen, and it reverts as
                // soon as a swipe back begins.
                if (position == 2) {
                    guideButton.setImageResource(R.drawable.start_btn);
                    guideButton.setOnClickListener(finishClickListener);
                } else {
                    guideButton.setImageResource(R.drawable.next_btn);
                    guideButton.setOnClickListener(nextClickListener);
                }

                ImageView[] imageViews = new ImageView[]{guideNaviIco1, guideNaviIco2, guideNaviIco3};
                for (ImageView imgView : imageViews) {
                    imgView.setAlpha(0.5f);
                }

                // Indexing assumes positions 0 to 2, one for each of the three icons. The current
                // page's icon is opaque and the others are half transparent.
                imageViews[position].setAlpha(1f);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void showProgressDialog() {
        //없어야 함
    }

    @Override
    public void onChangeSwipeCancelArea(Point screenSize, Point imageSize) {
        this.screenSize = screenSize;
        this.imageSize = imageSize;
    }

    @Override
    protected void onDestroy() {
        // The close event is posted on every destroy, but the size event only if
        // onChangeSwipeCancelArea stored two non-null values.
        EventBus.getBus().post(new GuideCloseEvent());
        if (this.screenSize != null && this.imageSize != null) {
            EventBus.getBus().post(new ChangeSwipeCancelAreaEvent(screenSize.x, screenSize.y, imageSize.x, imageSize.y));
        }
        super.onDestroy();
    }

}
