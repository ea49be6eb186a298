/*
 * Holds the framed ad image plus two optional tap regions laid over it: an action area and a close
 * area. Each child's click listener looks up the current impression request through the owner's
 * wrapper at tap time and does nothing when there is none. AFDefaultNativeView.doShowAd sizes the
 * frame and image, sets the color, image and AdInfo, and places and shows the tap regions, which
 * start hidden. Taps are reported to the wrapper through clicked and close; after clicked, close
 * is skipped when the ad sets isOverridingCloseMode.
 */
package com.veldetix.sdk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.veldetix.ads.AFUserProfile;
import com.veldetix.ads.AdInfo;
import com.veldetix.sdk.request.AFImpressionRequest;

class AdImageFrameLayout extends RelativeLayout {
    final AFDefaultNativeView owner;

    private AFAdImageView adImageView = null;
    private ImageView actionView = null;
    private ImageView closeView = null;

    public AdImageFrameLayout(AFDefaultNativeView owner, Context context) {
        super(context);

        this.owner = owner;

        this.adImageView = new AFAdImageView(context);
        this.adImageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                AFImpressionRequest request = AdImageFrameLayout.this.owner.parentView.getImpressionRequest();
                if (request == null) {
                    return;
                }

                AdInfo adInfo = request.getAdInfo();
                // When the ad defines clickable areas, a tap on the image outside them does
                // nothing, and only the action and close views react.
                if (adInfo.hasClickableArea() == true) {
                    // clicks are handled by the clickable areas
                } else {
                    AdImageFrameLayout.this.owner.parentView.clicked();
                    if (adInfo.viewData.isOverridingCloseMode == false) {
                        AdImageFrameLayout.this.owner.parentView.close();
                    }
                }
            }
        });
        this.addView(this.adImageView);
        // This id lets the action and close areas align their left edge with the image.
        this.adImageView.setId(990);

        this.actionView = new ImageView(context);
        this.actionView.setOnClickListener(new OnClickListener() {
            // Per-listener flag that drops a tap arriving while a previous one is still being
            // handled; each return path clears it so that later taps work.
            private boolean isActionRun = false;

            @Override
            public void onClick(View v) {
                if (isActionRun == true) {
                    return;
                }
                isActionRun = true;

                // Taps made while the wrapper is closing, or after it has closed, are ignored.
                if (AdImageFrameLayout.this.owner.parentView.phase.isClosed() == true
                        || AdImageFrameLayout.this.owner.parentView.phase.isClosing() == true) {
                    isActionRun = false;
                    return;
                }

                AFImpressionRequest request = AdImageFrameLayout.this.owner.parentView.getImpressionRequest();

                if (request == null) {
                    isActionRun = false;
                    return;
                }

                AdInfo adInfo = request.getAdInfo();
                if (adInfo.hasActionButton() == false) {
                    isActionRun = false;
                    return;
                }

                // The ad's click action always runs at this point. When sign-in is required and
                // the user is not signed in, the tap stops here, without reporting a click or
                // closing.
                adInfo.implClickAction();
                if (adInfo.isSignInRequired() == true && AFUserProfile.getInstance().isSignedIn() == false) {
                    isActionRun = false;
                    return;
                }

                AdImageFrameLayout.this.owner.parentView.clicked();
                if (adInfo.viewData.isOverridingCloseMode == false) {
                    AdImageFrameLayout.this.owner.parentView.close();
                }
                isActionRun = false;
            }
        });

        // Both tap regions start hidden until doShowAd finds matching clickable-area entries.
        this.setActionVisible(false);
        this.addView(this.actionView);

        this.closeView = new ImageView(context);
        this.closeView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                AFImpressionRequest request = AdImageFrameLayout.this.owner.parentView.getImpressionRequest();

                if (request == null) {
                    return;
                }

                AdInfo adInfo = request.getAdInfo();
                // close runs only when the ad reports a close button, even while this view is
                // shown.
                if (adInfo.hasCloseButton() == true) {
                    AdImageFrameLayout.this.owner.parentView.close();
                }
            }
        });

        this.setCloseVisible(false);
        this.addView(this.closeView);
    }

    public void setFrameLayout(int width, int height) {

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                width, height);
        // With BELOW the bar's id, the frame sits under the bar; the owner's constructor sets that
        // id before any layout call.
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        params.addRule(RelativeLayout.BELOW,
                this.owner.barLayout.getId());

        this.setLayoutParams(params);
    }

    public void setFrameColor(String colorString) {
        int color = AFDefaultNativeView.DEFAULT_BACKGROUND_COLOR;
        try {
            // Any parse failure, such as an unknown or malformed color string, keeps
            // DEFAULT_BACKGROUND_COLOR.
            color = Color.parseColor(colorString);
        } catch (Exception e) {
            // keep the default color
        }
        this.setBackgroundColor(color);
    }

    public void setAdImage(Bitmap image) {
        adImageView.setAdImage(image);
    }

    public void setAdInfo(AdInfo adInfo) {
        this.adImageView.setAdInfo(adInfo);
    }

    public void setAdImageSize(int width, int height) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                width, height);
        // Because the frame is the image width plus two frame margins, the image gets one margin
        // on each side and sits at the top, and the frame's extra height shows below it.
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        this.adImageView.setLayoutParams(params);
    }

    /**
     * GONE, so a hidden region takes no layout space and gets no taps.
     */
    public void setActionVisible(boolean isVisible) {
        if (isVisible == true) {
            this.actionView.setVisibility(View.VISIBLE);
        } else {
            this.actionView.setVisibility(View.GONE);
        }
    }

    public void setCloseVisible(boolean isVisible) {
        if (isVisible == true) {
            this.closeView.setVisibility(View.VISIBLE);
        } else {
            this.closeView.setVisibility(View.GONE);
        }
    }

    public void setActionArea(int x, int y, int w, int h) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w,
                h);
        params.addRule(RelativeLayout.ALIGN_LEFT, this.adImageView.getId());
        // Margins are offsets from the image's left edge and the frame's top, in the displayed
        // image's pixels (the caller scales the clickable-area data with the image).
        params.leftMargin = x;
        params.topMargin = y;
        this.actionView.setLayoutParams(params);
    }

    public void setCloseArea(int x, int y, int w, int h) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w,
                h);
        params.addRule(RelativeLayout.ALIGN_LEFT, this.adImageView.getId());
        // Same placement rule as setActionArea: the margins are measured from the image's left
        // edge and the frame's top.
        params.leftMargin = x;
        params.topMargin = y;
        this.closeView.setLayoutParams(params);
    }
}
