/*
 * Shows an ad image in a transparent relative layout, with a close button pinned to the top right
 * corner; the constructors build both children once and each impression refills them. The showImpl
 * override makes the view visible and hands the request's image and ad info to the image view. The
 * closeImpl override hides the view, restores the default image, clears the info and then calls
 * onPostCloseImpl. A click on the image records a click through the shared statuses and also
 * closes the ad unless the ad's view data overrides close mode, while the close button always
 * closes.
 */
package com.veldetix.sdk.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.veldetix.ads.AdInfo;
import com.veldetix.sdk.etc.AFGlobal;
import com.veldetix.sdk.request.AFImpressionRequest;
import com.veldetix.sdk.util.AFResourceUtil;

/**
 * Floating view which shows an ad image with a close button.
 */
public final class AFFloatingView extends AFView {

    private AFAdImageView adImageView = null;
    private CloseButton closeButton = null;

    public AFFloatingView(Context context) {
        super(context);
        init();
        initAdImageView(context);
        initCloseButton(context);
    }


    public AFFloatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The typed array is read after the children exist, because the attribute setters below
        // write into them. It is recycled only outside edit mode.
        TypedArray typedArray = getTypedArray(context, attrs);
        init();
        initAdImageView(context);
        initCloseButton(context);
        // This must follow initCloseButton, since setCloseButtonImage writes into closeButton.
        setCloseButtonImage(AFResourceUtil.getCloseButtonImageFromXml(context, typedArray));
        int sizeIndex = AFResourceUtil.getImageSizeIndex(context, typedArray);
        // An index equal to AFGlobal.INVALID_IMAGE_SIZE_INDEX leaves the image size unchanged.
        if (sizeIndex != AFGlobal.INVALID_IMAGE_SIZE_INDEX) {
            setImageSizeIndex(sizeIndex);
        }
        if (!isInEditMode()) {
            typedArray.recycle();
        }
    }

    public AFFloatingView(Context context, AttributeSet attrs, int defStyle) {
        // defStyle is ignored, so this behaves exactly like the two-argument constructor.
        this(context, attrs);
    }


    private void init() {
        setBackgroundColor(Color.TRANSPARENT);
    }

    private void initAdImageView(Context context) {
        adImageView = new AFAdImageView(context);

        adImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) { // 広告画像がクリックされた時の処理
                AFImpressionRequest impressionRequest = getImpressionRequest();
                // With no current impression request the click is ignored entirely: no click is
                // recorded and nothing closes.
                if (impressionRequest != null) {
                    AdInfo adInfo = impressionRequest.getAdInfo();
                    statuses.clicked();
                    // When isOverridingCloseMode is set the ad stays open after the click, which
                    // is still counted.
                    if (!(adInfo.viewData.isOverridingCloseMode)) {
                        close();
                    }
                }
            }
        });

        RelativeLayout.LayoutParams adImageViewParams = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        );

        // The image view is added before the close button, so the button is drawn over the image
        // where they overlap.
        addView(adImageView, adImageViewParams);
    }

    private void initCloseButton(Context context) {
        closeButton = new CloseButton(context);
        closeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    close();
                }
            }
        );

        RelativeLayout.LayoutParams closeButtonParams = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        );

        // These two rules place the button in the top right corner of the floating view.
        closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        addView(closeButton, closeButtonParams);
    }


    @Override
    protected boolean showImpl(AFImpressionRequest impressionRequest) {
        setVisibility(View.VISIBLE);

        adImageView.setAdImage(impressionRequest.getAdImage());
        adImageView.setAdInfo(impressionRequest.getAdInfo());

        super.bringToFront();
        this.bringToFront();

        // Always reports success, so showing never fails here.
        return true;
    }

    @Override
    protected void closeImpl() {
        setVisibility(View.GONE);
        // The default image and a null ad info replace the last impression's data, so the view
        // keeps nothing from the closed ad.
        adImageView.setAdImage(adImageView.getDefaultAdImage());
        adImageView.setAdInfo(null);
        onPostCloseImpl();
    }

    @Override
    protected void startShowAnimation() {
        startAnimation(getShowAnimation());
    }

    @Override
    protected void startCloseAnimation() {
        startAnimation(getCloseAnimation());
    }

    public void setCloseButtonImage(Drawable drawable) {
        closeButton.setImage(drawable);
    }
}
