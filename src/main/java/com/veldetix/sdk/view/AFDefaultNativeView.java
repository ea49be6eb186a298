/*
 * Builds the native ad view as a bar stacked above a framed ad image, and shows or hides it. The
 * constructor creates a BarLayout and an AdImageFrameLayout, both holding this view as owner, and
 * gives them fixed ids so the frame can be placed below the bar. doShowAd reads the image and
 * AdInfo from an impression request and shrinks the image to fit the screen for the current
 * orientation. It then sizes the bar and frame around the image, scales the action and close areas
 * by the same factor, and makes the view visible. The children reach the wrapper through
 * parentView when laid out or tapped, so setDefaultViewWrapper must be called before doShowAd.
 */
package com.veldetix.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;

import com.veldetix.ads.AdInfo;
import com.veldetix.ads.DeviceInfo;
import com.veldetix.sdk.request.AFImpressionRequest;
import com.veldetix.sdk.util.converter.DpToPx;

import java.util.HashMap;

/**
 * Default view class for showing ad, includes layout handling
 */
public class AFDefaultNativeView extends RelativeLayout {

    /**
     * Also used by AdImageFrameLayout as the frame color when the ad's color string cannot be
     * parsed.
     */
    static final int DEFAULT_BACKGROUND_COLOR = Color.parseColor("#f6f6f6");
    /**
     * These margins are dp amounts passed to DpToPx: WIDTH_MARGIN applies in portrait,
     * HEIGHT_MARGIN in landscape, and FRAME_MARGIN around the image.
     */
    private static final float WIDTH_MARGIN = 40;
    private static final float HEIGHT_MARGIN = 10;
    private static final float FRAME_MARGIN = 5;
    BarLayout barLayout = null;
    @SuppressWarnings("FieldCanBeLocal")
    private AdImageFrameLayout adImageFrameLayout = null;
    AFDefaultViewWrapper parentView = null;
    private static int viewIdBase = 100;
    /**
     * Static initializers run in order, so the bar gets id 100 and the image frame 101; the
     * frame's BELOW rule refers to the bar's id.
     */
    private static final int barLayoutViewId = viewIdBase++;
    private static final int adImageFrameLayoutViewId = viewIdBase++;

    /**
     * Constructor
     *
     * @param context
     *            context object
     */
    public AFDefaultNativeView(Context context) {
        super(context);

        /** bar */
        this.barLayout = new BarLayout(this, context);
        this.barLayout.setId(barLayoutViewId);
        this.addView(this.barLayout);

        /** frame */
        this.adImageFrameLayout = new AdImageFrameLayout(this, context);
        this.adImageFrameLayout.setId(adImageFrameLayoutViewId);
        this.addView(this.adImageFrameLayout);
    }

    /**
     * Needed before doShowAd, because BarLayout.setBarLayout and every click listener in the bar
     * and frame read getImpressionRequest through this field, and a null wrapper makes them throw.
     */
    public void setDefaultViewWrapper(AFDefaultViewWrapper wrapper) {
        this.parentView = wrapper;
    }

    /**
     * control to show ad
     *
     * @param request AFImpressionRequest object
     */
    public void doShowAd(final AFImpressionRequest request) {

        final AdInfo adInfo = request.getAdInfo();
        Bitmap adImage = request.getAdImage();

        float adImageWidth = adImage.getWidth();
        float adImageHeight = adImage.getHeight();

        Activity activity = AFActivityManager.getInstance().getActivity();
        final Context context = activity.getApplicationContext();

        /** resize image by margin */
        final DeviceInfo deviceInfo = DeviceInfo.sharedDevice();

        // Portrait resizes only when the image leaves less than two width margins of screen; the
        // width then becomes the screen width minus one margin, and the height keeps the ratio.
        // Example: screen 1080, margin 80 px, image 1040x520 gives 40 < 160, so width 1000, scale
        // about 0.96, height 500. Other orientation values skip resizing.
        if (deviceInfo.orientation == Configuration.ORIENTATION_PORTRAIT) {
            int deltaWidth = deviceInfo.screenwidth - (int)adImageWidth;
            int widthMargin = DpToPx.convert(WIDTH_MARGIN, context);
            if(deltaWidth < (widthMargin * 2)) {
                // need to resize image
                Integer width = deviceInfo.screenwidth - DpToPx.convert(WIDTH_MARGIN, context);
                float scale = width/adImageWidth;
                adImageWidth = width;
                adImageHeight = adImageHeight * scale;
            }
        } else if (deviceInfo.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int deltaHeight = deviceInfo.screenHeight - (int)adImageHeight;
            int heightMargin = DpToPx.convert(HEIGHT_MARGIN, context);

            // Landscape resizes when less than two height margins remain, and the height becomes
            // the screen height minus six margins, keeping the ratio. Example: margin 20 px,
            // screen height 1080, image 1500x1200 gives height 960, scale 0.8, width 1200.
            if(deltaHeight < (heightMargin * 2)) {
                // need to resize image
                Integer height = deviceInfo.screenHeight - DpToPx.convert(HEIGHT_MARGIN, context) * 6;
                float scale = height / adImageHeight;
                adImageHeight = height;
                adImageWidth = adImageWidth * scale;
            }
        }


        // Clickable areas are given in the image's own pixels, so they scale with it.
        float areaScale = adImageWidth / adImage.getWidth();

        /** total frame size */
        int totalWidth = (int) (adImageWidth + DpToPx.convert(FRAME_MARGIN, context) * 2);
        // The image is aligned to the frame's top, so only one frame margin is added below it,
        // while the width gets one margin on each side.
        int totalHeight = (int) (adImageHeight + DpToPx.convert(FRAME_MARGIN, context));

        /** bar */
        this.barLayout.setBarLayout(totalWidth, adInfo.frame.bar.height);
        this.barLayout.setTextImageVisible(adInfo.frame.bar.title.visible);

        final boolean showLogo = true;

        // This call runs after the adInfo-based one, so the title image ends up visible whatever
        // the ad's title setting is.
        this.barLayout.setTextImageVisible(showLogo);
        this.barLayout.setTextImageLeft(DpToPx.convert(FRAME_MARGIN, context));
        // The close button is a square whose side is the bar height.
        this.barLayout.setCloseButtonSize(adInfo.frame.bar.height);

        /** frame */
        this.adImageFrameLayout.setFrameLayout(totalWidth, totalHeight);

        this.adImageFrameLayout.setFrameColor(adInfo.frame.frameColor);
        this.adImageFrameLayout.setAdImage(request.getAdImage());
        this.adImageFrameLayout.setAdInfo(request.getAdInfo());
        this.adImageFrameLayout.setAdImageSize((int) adImageWidth,
                (int) adImageHeight);

        // Without an "action" entry the action area is set to GONE, so it takes no space and
        // receives no taps.
        boolean existsActionButton = adInfo.viewData.clickableArea
                .containsKey("action");
        this.adImageFrameLayout.setActionVisible(existsActionButton);
        if (existsActionButton) {
            HashMap<String, Integer> range = adInfo.viewData.clickableArea
                    .get("action");
            // Continuing the portrait example, the scale is 1000/1040, so an area at x 104 lands
            // at x 100, and the int cast truncates. Each area map must hold x, y, w and h, because
            // unboxing a missing value throws.
            int x = (int) (range.get("x") * areaScale);
            int y = (int) (range.get("y") * areaScale);
            int w = (int) (range.get("w") * areaScale);
            int h = (int) (range.get("h") * areaScale);
            this.adImageFrameLayout.setActionArea(x, y, w, h);
        }

        boolean existsCloseButton = adInfo.viewData.clickableArea
                .containsKey("close");
        this.adImageFrameLayout.setCloseVisible(existsCloseButton);
        if (existsCloseButton) {
            HashMap<String, Integer> range = adInfo.viewData.clickableArea
                    .get("close");
            int x = (int) (range.get("x") * areaScale);
            int y = (int) (range.get("y") * areaScale);
            int w = (int) (range.get("w") * areaScale);
            int h = (int) (range.get("h") * areaScale);
            this.adImageFrameLayout.setCloseArea(x, y, w, h);
        }

        /** show the view */
        this.setVisibility(View.VISIBLE);
        super.bringToFront();
        bringToFront();
    }

    /**
     * control to close ad
     */
    public void doCloseAd() {
        // Only hides the view: it stays in its parent, and a later doShowAd can show it again.
        this.setVisibility(View.GONE);
    }
}
