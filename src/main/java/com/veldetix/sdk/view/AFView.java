/*
 * Base class for a RelativeLayout that shows an impression request and later closes itself. show
 * stores the listener, animation flag and request, then asks the subclass's showImpl to render. On
 * success the view fades in as SHOWING or goes straight to SHOWN, and the auto-close timer starts
 * only once it is SHOWN. close moves the shared phase to CLOSING or CLOSED and reaches the
 * subclass's closeImpl either directly or from the fade-out's end callback. onPostCloseImpl
 * requests a cache for the event, clears the request, notifies the listener and resets the click
 * flag.
 */
package com.veldetix.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.veldetix.sdk.AFShowListener;
import com.veldetix.sdk.etc.AFConfig;
import com.veldetix.sdk.etc.AFGlobal;
import com.veldetix.sdk.etc.AFPhase;
import com.veldetix.sdk.etc.AFStatuses;
import com.veldetix.sdk.request.AFImpressionRequest;
import com.veldetix.sdk.request.AFRequestManager;
import com.veldetix.sdk.util.AFResourceUtil;
import com.veldetix.sdk.util.AFTimer;

import java.util.EnumSet;
import java.util.TimerTask;

abstract public class AFView extends RelativeLayout {
	/**
	 * Starts CLOSED; show and close move it through SHOWING/SHOWN and CLOSING/CLOSED, and close
	 * reads it to ignore repeated calls.
	 */
	static class Phase extends AFPhase<AFView, Phase.PhaseEnum> {
		private static enum PhaseEnum {
			CLOSED,
			CLOSING,
			SHOWN,
			SHOWING,
		}

		public Phase(AFView parent) {
			super(parent, PhaseEnum.CLOSED);
		}

		public void closed() { setPhase(PhaseEnum.CLOSED); }

		public boolean isClosed() { return isPhase(PhaseEnum.CLOSED); }

		public void closing() { setPhase(PhaseEnum.CLOSING); }

		public boolean isClosing() { return isPhase(PhaseEnum.CLOSING); }

		public void shown() { setPhase(PhaseEnum.SHOWN); }

		public boolean isShown() { return isPhase(PhaseEnum.SHOWN); }

		public void showing() { setPhase(PhaseEnum.SHOWING); }

		public boolean isShowing() { return isPhase(PhaseEnum.SHOWING); }
	}

	/**
	 * Starts with no flags set; CLICKED stays on until onPostCloseImpl resets it.
	 */
	static class Statuses extends AFStatuses<AFView, Statuses.StatusEnum> {
		private static enum StatusEnum {
			CLICKED,
		}

		public Statuses(AFView parent) {
			super(parent, EnumSet.noneOf(StatusEnum.class));
		}

		public void clicked() { setOn(StatusEnum.CLICKED); }

		public boolean isClicked() { return isOn(StatusEnum.CLICKED); }
	}

	private AFImpressionRequest impressionRequest = null;
	private boolean useAnimation = true;
	protected AFTimer autoCloseTimer = null;
	private Animation showAnimation = null;
	private Animation closeAnimation = null;
	protected Phase phase = new Phase(this);
	protected Statuses statuses = new Statuses(this);
	private AFShowListener showListener = null;

	public AFView(Context context) {
		super(context);

		// The cast means this constructor only accepts an Activity context; any other Context
		// throws ClassCastException.
		AFActivityManager.getInstance().setActivity((Activity)context);
		init();
	}

	public AFView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Skipped in the layout editor's preview, where the context may not be an Activity.
		if(!isInEditMode()) {
			AFActivityManager.getInstance().setActivity((Activity)context);
		}
		init();
	}

	private void init() {
		autoCloseTimer = new AFTimer();

		showAnimation = new AlphaAnimation(0, 1);
		showAnimation.setDuration(AFConfig.getShowAnimationDuration());
		showAnimation.setAnimationListener( new Animation.AnimationListener(){
			@Override
			public void onAnimationEnd(Animation animation) {
				// The view counts as shown only after the fade-in ends, so the auto-close
				// countdown excludes the animation time.
				phase.shown();
				autoClose();
			}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationStart(Animation animation) {}
		});

		closeAnimation = new AlphaAnimation(1, 0);
		closeAnimation.setDuration(AFConfig.getCloseAnimationDuration());
		closeAnimation.setAnimationListener( new Animation.AnimationListener(){
			@Override
			public void onAnimationEnd(Animation animation) {
				// Phase becomes CLOSED before closeImpl, so a close call made during closeImpl
				// returns at once.
				phase.closed();
				closeImpl();
			}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationStart(Animation animation) {}
		});
	}

	protected void autoClose() {
		final AFImpressionRequest impressionRequest = getImpressionRequest();
		// Needs a request to be set, which show does before this can run.
		if(impressionRequest.getAdInfo().useAutoClose()) {
			// The timeout is in seconds and is multiplied into milliseconds, e.g. 5 gives 5000.
			autoCloseTimer.start(impressionRequest.getAdInfo().viewData.autoCloseTimeoutInterval * 1000, new TimerTask() {
				@Override
				public void run() {
					// post hands close to the view's UI thread, because the timer task runs
					// elsewhere.
					post(new Runnable() {
						@Override
						public void run() {
							close();
						}
					});
				}
			});
		}
	}

	protected TypedArray getTypedArray(Context context, AttributeSet attrs) {
		int[] styleableAttrs = AFResourceUtil.getResourceDeclareStyleableIntArray(context, AFGlobal.STYLEABLE_NAME);
		// Yields null when the styleable array cannot be found, so callers must check for null.
		return styleableAttrs==null ? null : context.getTheme().obtainStyledAttributes(attrs, styleableAttrs, 0, 0);
	}

	/** defaultViewかどうかを返す */
	public boolean isDefaultView(){ return false; }

	/** リクエストをセットする */
	public void setImpressionRequest(AFImpressionRequest impressionRequest){
		this.impressionRequest = impressionRequest;
	}

	/** リクエストを返す */
	public AFImpressionRequest getImpressionRequest(){
		return impressionRequest;
	}

	protected void setUseAnimation(boolean useAnimation) {
		this.useAnimation = useAnimation;
	}
	protected boolean useAnimation() { return this.useAnimation; }

	void show(AFImpressionRequest impressionRequest, boolean isNeedAnime, AFShowListener listener) {
		setShowListener(listener);
		setUseAnimation(isNeedAnime);
		setImpressionRequest(impressionRequest);
		// When showImpl returns false, the phase stays as it was and no timer starts, though the
		// listener and request are still stored.
		if(showImpl(impressionRequest)) {
			if(useAnimation()) {
				phase.showing();
				startShowAnimation();
			}else {
				phase.shown();
				autoClose();
			}
		}
	}

	abstract boolean showImpl(AFImpressionRequest impressionRequest);

	protected void onPostCloseImpl() {
		setEnabled(true);

		final AFImpressionRequest impressionRequest = getImpressionRequest();
		// Read before the request is cleared below, because both the cache request and onFinish
		// need it.
		int eventIndex = impressionRequest.getEventIndex();


		if (!impressionRequest.isDisableCache()) {
			AFRequestManager.getInstance().requestCache(eventIndex);
		}
		setImpressionRequest(null);

		// Cleared before it runs, so a show started from onFinish keeps the listener it sets.
		if (showListener != null) {
			AFShowListener listener = showListener;
			showListener = null;
			listener.onFinish(eventIndex, this);
		}

		// Reset after onFinish, so the listener can still see isUserClicked as true.
		statuses.reset();
	}

	protected void close() {
		close(useAnimation());
	}

	protected void close(boolean isNeedAnime) {
		// Stops a second close, for example from the timer and from the user, from running
		// closeImpl twice. A view that is still SHOWING can be closed.
		if (phase.isClosed() || phase.isClosing()) {
			return;
		}

		// Stored so that a later call to close() without arguments reuses this choice.
		setUseAnimation(isNeedAnime);
		// Stopped so that a pending timeout cannot fire close again.
		autoCloseTimer.stop();

		if(useAnimation()) {
			phase.closing();
			startCloseAnimation();
		} else {
			phase.closed();
			closeImpl();
		}
	}

	abstract void closeImpl();

	protected abstract void startShowAnimation();

	protected abstract void startCloseAnimation();

	/**
	 * Subclasses should start this instance so its end callback moves the phase and starts
	 * auto-close.
	 */
	protected Animation getShowAnimation() {
		return showAnimation;
	}

	protected Animation getCloseAnimation() {
		return closeAnimation;
	}

	/** AdPositionIndexからViewのサイズを調整にセット */
	public void setImageSizeIndex(int adPositionIndex){
		AFViewManager.getInstance().matchView(adPositionIndex, this);
	}

	/** ShowListenerのセット */
	private void setShowListener(AFShowListener showListener) {
		this.showListener = showListener;
	}

	/**
	 * Remains true from the click until onPostCloseImpl resets the statuses.
	 */
	public boolean isUserClicked() {
		return statuses.isClicked();
	}

}
