/*
 * ImageView that shows a stored fallback drawable or an ad image, and runs the ad's click action
 * when tapped. It handles its own clicks, so a listener set from outside is kept separately and
 * called only after the ad action runs.
 */
package com.veldetix.sdk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.veldetix.ads.AdInfo;

/**
 * ImageView for providing default image before and after downloading real ad images.
 */
public class AFAdImageView extends ImageView implements View.OnClickListener {
    private Drawable defaultImage = null;

	private OnClickListener onClickListener = null;

    private AdInfo adInfo = null;

    public AFAdImageView(Context context) {
        super(context);
        // Calls super so the overridden setOnClickListener below does not store this view as the
        // outside listener.
        super.setOnClickListener(this);
    }

    public void setDefaultAdImage(Drawable drawable) {
    	defaultImage = drawable;
    }

    public Drawable getDefaultAdImage() {
    	return defaultImage;
    }

    public void setDefaultAdImage() {
        setImageDrawable(defaultImage);
    }

    public void setAdImage(Drawable drawable) {
        setImageDrawable(drawable);
    }

    public void setAdImage(Bitmap bm) {
        setImageBitmap(bm);
    }
    
    public void setAdInfo(AdInfo adInfo) {
    	this.adInfo = adInfo;
    }

    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
    	this.onClickListener = onClickListener;
    }

    @Override
    public void onClick(View v) {
    	// Taps are ignored when no ad is set or the ad has its own action button.
    	if(adInfo != null && !adInfo.hasActionButton()) {
        	adInfo.implClickAction();
        	if(onClickListener != null) {
        		onClickListener.onClick(v);
        	}
    	}
    }

}
