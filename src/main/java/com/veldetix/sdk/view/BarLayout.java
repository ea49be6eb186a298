/*
 * Builds the bar drawn above the ad frame: a stretched background image, a title image at the left
 * and a close button at the right. Taps on the background or on the close button close the ad
 * through the owner's wrapper, but only when canCloseView allows it. AFDefaultNativeView.doShowAd
 * calls setBarLayout first, then the title and close-button setters. setBarLayout needs the title
 * bitmap loaded by the constructor and a wrapper set on the owner.
 */
package com.veldetix.sdk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.veldetix.ads.AdInfo;
import com.veldetix.sdk.request.AFImpressionRequest;
import com.veldetix.sdk.util.AFResourceUtil;

class BarLayout extends RelativeLayout {
    final AFDefaultNativeView owner;

    private ImageView backgroundImageView = null;
    private ImageView textImageView = null;
    private CloseButton closeButton = null;

    /**
     * Constructor
     *
     * @param context
     *            context object
     *
     * @param owner
     *            outer view
     */
    public BarLayout(AFDefaultNativeView owner, Context context) {
        super(context);

        this.owner = owner;

        // background image
        this.backgroundImageView = new ImageView(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // Added first, so the title and the close button draw above it; tapping the bare
        // background also closes the ad.
        this.addView(this.backgroundImageView, params);
        this.backgroundImageView.setImageBitmap(AFResourceUtil
                .getBitmapFromAsset(context, "fresca_top.png"));
        this.backgroundImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        this.backgroundImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BarLayout.this.canCloseView() == true) {
                    BarLayout.this.owner.parentView.close();
                }
            }
        });

        // title image
        this.textImageView = new ImageView(context);
        params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        this.textImageView.setAdjustViewBounds(true);
        this.textImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // setBarLayout later reads this bitmap back through a BitmapDrawable cast to size the
        // view, so the view must keep a bitmap drawable.
        this.textImageView.setImageBitmap(AFResourceUtil.getBitmapFromAsset(context, "fresca_logo.png"));

        this.addView(this.textImageView, params);

        // close button
        this.closeButton = new CloseButton(context);
        this.addView(this.closeButton);
        this.closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BarLayout.this.canCloseView() == true) {
                    BarLayout.this.owner.parentView.close();
                }
            }
        });
    }

    /**
     * Set bar layout parameter
     *
     * @param width
     *            bar width
     * @param height
     *            bar height
     */
    public void setBarLayout(int width, int height) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                width, height);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        this.setLayoutParams(params);

        // INVISIBLE keeps the button's space in the bar while hiding it and stopping its taps.
        if (this.canCloseView() == true) {
            this.closeButton.setVisibility(View.VISIBLE);
        } else {
            this.closeButton.setVisibility(View.INVISIBLE);
        }

        // Reuses the constructor's params object, so its vertical centering and left alignment
        // stay in place, and a left margin set by setTextImageLeft is kept.
        params = (RelativeLayout.LayoutParams) this.textImageView
                .getLayoutParams();
        Drawable textImageDrawable = this.textImageView.getDrawable();
        Bitmap textImage = ((BitmapDrawable) textImageDrawable).getBitmap();
        float widthImage = textImage.getWidth();
        float heightImage = textImage.getHeight();

        // scale the title image width to the bar height, keeping its aspect ratio
        float newImageWidth = height / heightImage * widthImage;
        params.height = height;
        params.width = (int) newImageWidth;

        this.textImageView.setLayoutParams(params);
    }

    /**
     * Set left margin of title image
     *
     * @param margin
     *            left margin in pixels
     */
    public void setTextImageLeft(int margin) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.textImageView
                .getLayoutParams();

        // Edits the existing params rather than replacing them, so the size set by setBarLayout is
        // kept.
        params.leftMargin = margin;
        this.textImageView.setLayoutParams(params);
    }

    /**
     * Set visibility of title image
     *
     * @param visible
     *            whether the title image is shown
     */
    public void setTextImageVisible(boolean visible) {
        int visibility;
        if (visible == true) {
            visibility = View.VISIBLE;
        } else {
            visibility = View.GONE;
        }
        this.textImageView.setVisibility(visibility);
    }

    /**
     * Set close button size
     *
     * @param size
     *            width and height of the button
     */
    public void setCloseButtonSize(int size) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                size, size);
        // The button is pinned to the top right of the bar; with its size equal to the bar height,
        // it fills the bar's right end.
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        this.closeButton.setLayoutParams(params);
    }

    /**
     * Checked when the bar is laid out, to set the button's visibility, and again on each tap, so
     * the answer follows the request that is current at that moment.
     */
    final boolean canCloseView() {
        boolean canClose = true;
        
        // With no impression request nothing forbids closing, so the result is true; otherwise the
        // ad's displayCloseButton flag decides.
        AFImpressionRequest request = this.owner.parentView.getImpressionRequest();
        if (request == null) {
            canClose = true;
        } else {
            AdInfo adInfo = request.getAdInfo();
            canClose = adInfo.viewData.displayCloseButton;
        }
        
        return canClose;
    }
}
