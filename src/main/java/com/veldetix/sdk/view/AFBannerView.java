package com.veldetix.sdk.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.veldetix.sdk.etc.AFGlobal;
import com.veldetix.sdk.request.AFImpressionRequest;
import com.veldetix.sdk.util.AFResourceUtil;

/**
 * VeldeTix 광고가 보여지는 View
 * <br><b>[xml 적용시 설정 변수]</b>
 * <li><b>image</b> : <i>Drawable</i><br>
 * 광고를 받기전 or 광고 요청에 실패 했을 때 보여지는 default image
 * <li><b>imageSizeIndex</b> : <i>integer</i><br>
 * 입수한  Resolution별 ad images에서 특정 index의  scale image를 사용
 * <li><b>keepAspectRatio</b> : [none, width, height]=index_(0, 1, 2) <i>option</i><br>
 * <i>NONE</i> : 이미지 Aspect ratio와 상관 없이 layout_width, layout_height의 길이를 100% 사용
 * <i>WIDTH</i> : 이미지 Aspect ratio에 의해서 높이(height)를 결정
 * <i>HEIGHT</i> : 이미지 Aspect ratio에 의해서 너비(width)를 결정
 * <br><b>[java 적용시 설정 변수]</b>
 * <li>imageSizeIndex : setImageSizeIndex(int index)
 * <li>keepAspectRatio : setKeepAspectRatio(KeepAspectRatio)<br>
 *
 * 
 */
public final class AFBannerView extends AFView {

	// 비율대로 View를 꽉차게 만드는 Setting 값
	// NONE : 기존 AFBannerView의 Spec대로 한 후 채움
	// WIDTH : Width가 기본 Value이며 height는 Image의 비율대로 설정
	// HEIGHT : Height가 기본 Value이며 Width는 Image의 비율대로 설정
	public enum KeepAspectRatio {
		NONE, WIDTH, HEIGHT;
		
		/**
		 * An out-of-range or negative index falls back to NONE instead of throwing. For example,
		 * from(5) returns NONE.
		 */
		public static KeepAspectRatio from(int index) {
			try {
				return KeepAspectRatio.values()[index];
			}
			catch(Exception e) {
				return DEFAULT();
			}
		}

		public static KeepAspectRatio DEFAULT() {
			return NONE;
		}
	}

	AdImageView adImageView = null;
	KeepAspectRatio keepAspectRatio = KeepAspectRatio.DEFAULT();
	
	/**
	 * This repeats the outer view's aspect-ratio measuring for the image view itself. That way the
	 * image fills the computed size instead of keeping its wrap-content size.
	 */
	class AdImageView extends AFAdImageView {

		public AdImageView(Context context) {
			super(context);
		}
		
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			
			if(keepAspectRatio != KeepAspectRatio.NONE) {
				Drawable imageDrawable = AFBannerView.this.adImageView.getDrawable();
				
				if(imageDrawable != null) {
					int	widthMode = MeasureSpec.getMode(widthMeasureSpec);
					int	heightMode = MeasureSpec.getMode(heightMeasureSpec);
					int imageWidth = MeasureSpec.getSize(widthMeasureSpec);
					int imageHeight = MeasureSpec.getSize(heightMeasureSpec);
					
					switch(keepAspectRatio) {
					case WIDTH:
						if(heightMode != MeasureSpec.EXACTLY) {
							// The height follows the width times the drawable's aspect ratio,
							// rounded up. For example, a width of 320 with a 640x100 image gives
							// 50. An intrinsic width of 0 divides by zero, and a value of -1, as
							// for a colour drawable, gives a negative size.
							int calculatedImageHeight = (int)Math.ceil((float)imageWidth * imageDrawable.getIntrinsicHeight() / imageDrawable.getIntrinsicWidth());
							if(heightMode == MeasureSpec.AT_MOST) {
								// Under AT_MOST the computed height is capped by the parent's
								// limit, so the ratio may not hold.
								imageHeight = Math.min(imageHeight, calculatedImageHeight);
							}
							else {
								imageHeight = calculatedImageHeight;
							}
						}
						break;
					case HEIGHT:
						if(widthMode != MeasureSpec.EXACTLY) {
							// This mirrors the WIDTH case with the axes swapped. For example, a
							// height of 50 with a 640x100 image gives a width of 320.
							int calculatedImageWidth = (int)Math.ceil((float)imageHeight * imageDrawable.getIntrinsicWidth() / imageDrawable.getIntrinsicHeight());
							if(widthMode == MeasureSpec.AT_MOST) {
								imageWidth = Math.min(imageWidth, calculatedImageWidth);
							}
							else {
								imageWidth = calculatedImageWidth;
							}
						}
						break;
					}

					setMeasuredDimension(imageWidth, imageHeight);
				}
			}
		}
		
	}
	
	
	public AFBannerView(Context context, AttributeSet attrs, int defStyle) {
		this(context, attrs);
	}

	public AFBannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		TypedArray typedArray = getTypedArray(context, attrs);
		
		// The background is set before the image view is added. The default image from XML is
		// shown at once, before any ad arrives.
		init();

		initAdImageView(context);
		
		// load default ad image
		adImageView.setDefaultAdImage(AFResourceUtil.getDefaultAdImageFromXml(context,typedArray));
		adImageView.setAdImage(adImageView.getDefaultAdImage());

		// load imageSizeIndex
		int sizeIndex = AFResourceUtil.getImageSizeIndex(context, typedArray);
		// A value of -1 means the attribute was absent, so the inherited size index is left
		// unchanged.
		if(sizeIndex != AFGlobal.INVALID_IMAGE_SIZE_INDEX) {
			setImageSizeIndex(sizeIndex);
		}

		// load keepAspectRatio
		keepAspectRatio = AFResourceUtil.getKeepAspectRatio(context, typedArray);

		// The typed array is recycled only outside edit mode.
		if(!isInEditMode()) {
			typedArray.recycle();
		}
	}

	/**
	 * A code-built banner has no default image and uses KeepAspectRatio NONE until the setters are
	 * called.
	 */
	public AFBannerView(Context context) {
		super(context);
		
		init();
		initAdImageView(context);
	}
	
	private void init() {
		// transparent background
		setBackgroundColor(Color.TRANSPARENT);
	}

	private void initAdImageView(Context context) {
    	adImageView = new AdImageView(context);
    	adImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Clicks reach statuses only through AFAdImageView.onClick. So they are counted
				// only while an ad without an action button is shown.
				statuses.clicked();
			}
		});

    	RelativeLayout.LayoutParams adImageViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    	addView(adImageView, adImageViewParams);
	}

	@Override
	protected boolean showImpl(AFImpressionRequest request) {
		adImageView.setAdImage(request.getAdImage());
		adImageView.setAdInfo(request.getAdInfo());

		// The superclass call and the local call resolve to the same bringToFront method.
		super.bringToFront();
		
		bringToFront();
		
		return true;
	}

	@Override
	protected void closeImpl() {
		// Closing restores the default image and clears the ad info, so clicks after close are
		// ignored. onPostCloseImpl must run last.
		adImageView.setAdImage(adImageView.getDefaultAdImage());
		adImageView.setAdInfo(null);
		
		onPostCloseImpl();
	}
	
	@Override
	protected void startShowAnimation() {
		adImageView.startAnimation(getShowAnimation());
	}
	
	@Override
	protected void startCloseAnimation() {
		adImageView.startAnimation(getCloseAnimation());
	}
	
	/**
	 * adImageView 의 기본 Drawable를 설정
	 * @param drawable default Drawable of adImageView
	 */
    public void setDefaultAdImage(Drawable drawable) {
    	adImageView.setDefaultAdImage(drawable);
    }

    public void setDefaultAdImage() {
    	adImageView.setDefaultAdImage();
    }

    public Drawable getDefaultAdImage() {
    	return adImageView.getDefaultAdImage();
    }

    
    /**
     * 이미지 비율대로 Display
     * @param keepAspectRatio Selector for what standard aspect ratio should be used when showing an ad image (default is NONE)
     */
    public void setKeepAspectRatio(KeepAspectRatio keepAspectRatio) {
    	// A null value is ignored and the current setting is kept.
    	if(keepAspectRatio != null) {
    		this.keepAspectRatio = keepAspectRatio;
    	}
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    	// NONE keeps the size from the superclass. Otherwise the banner's measured size follows
    	// the image drawable's ratio along the axis that is not EXACTLY.
    	if(keepAspectRatio != KeepAspectRatio.NONE) {
    		Drawable imageDrawable = adImageView.getDrawable();
    		
    		if(imageDrawable != null) {
    			int	widthMode = MeasureSpec.getMode(widthMeasureSpec);
    			int	heightMode = MeasureSpec.getMode(heightMeasureSpec);
    			int imageWidth = MeasureSpec.getSize(widthMeasureSpec);
    			int imageHeight = MeasureSpec.getSize(heightMeasureSpec);
    			
    			switch(keepAspectRatio) {
    			case WIDTH:
    				if(heightMode != MeasureSpec.EXACTLY) {
    					int calculatedImageHeight = (int)Math.ceil((float)imageWidth * imageDrawable.getIntrinsicHeight() / imageDrawable.getIntrinsicWidth());
    					if(heightMode == MeasureSpec.AT_MOST) {
    						imageHeight = Math.min(imageHeight, calculatedImageHeight);
    					}
    					else {
    						imageHeight = calculatedImageHeight;
    					}
    				}
    				break;
    			case HEIGHT:
    				if(widthMode != MeasureSpec.EXACTLY) {
    					int calculatedImageWidth = (int)Math.ceil((float)imageHeight * imageDrawable.getIntrinsicWidth() / imageDrawable.getIntrinsicHeight());
    					if(widthMode == MeasureSpec.AT_MOST) {
    						imageWidth = Math.min(imageWidth, calculatedImageWidth);
    					}
    					else {
    						imageWidth = calculatedImageWidth;
    					}
    				}
    				break;
    			}

    			setMeasuredDimension(imageWidth, imageHeight);
    		}
    	}
    }
	
}
