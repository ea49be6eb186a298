/*
 * Full-screen ad overlay that shows a sequence of ads from one impression request, one at a time,
 * in either a native or a web child view over a translucent black backdrop. When one ad closes and
 * a later usable ad exists, the current child is hidden and a progress bar is shown while the
 * wrapper waits for that ad's content. Three sources can then move it on, all landing on showImpl
 * or forceToClose: the global content listener, a delay timer and a timeout timer. The isEnabled
 * flag, the phase object and the progress bar's visibility are the shared state that keep these
 * paths from acting twice.
 */
package com.veldetix.sdk.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.veldetix.ads.AdInfo;
import com.veldetix.ads.AdInfo.CONTENT_STATUS;
import com.veldetix.ads.DeviceInfo;
import com.veldetix.sdk.AFException;
import com.veldetix.sdk.etc.AFConfig;
import com.veldetix.sdk.etc.AFContentRequestListener;
import com.veldetix.sdk.etc.AFExceptionCode;
import com.veldetix.sdk.etc.AFGlobal;
import com.veldetix.sdk.request.AFActiveRequest;
import com.veldetix.sdk.request.AFImpressionRequest;
import com.veldetix.sdk.request.AFRequest;
import com.veldetix.sdk.request.AFRequestManager;
import com.veldetix.sdk.reward.AFRewardManager;
import com.veldetix.sdk.util.AFLogger;
import com.veldetix.sdk.util.AFTimer;

import java.util.TimerTask;

class AFDefaultViewWrapper extends AFView {

	private AFDefaultNativeView nativeView = null;
	private AFDefaultWebView webView = null;
	private DeviceIdView deviceIdView = null;
	private ProgressBar progressBar = null;
	private AFTimer contentTimer = new AFTimer();
	private AFTimer contentDelayTimer = new AFTimer();
	private Animation showAnimation = null;
	private Animation closeAnimation = null;

	public AFDefaultViewWrapper(Context context) {
		super(context);

		// The native child stays at its content size and is centred, while the web child below
		// fills the wrapper; both are told about this wrapper so they can call back into it.
		nativeView = new AFDefaultNativeView(context);
		nativeView.setDefaultViewWrapper(this);
		LayoutParams nativeViewParams = new LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		nativeViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(nativeView, nativeViewParams);

		webView = new AFDefaultWebView(context);
		webView.setDefaultViewWrapper(this);
		LayoutParams webViewParams = new LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		addView(webView, webViewParams);

		// The device-id strip starts hidden and is pinned to the bottom edge; setDeviceIdVisible
		// toggles it.
		deviceIdView = new DeviceIdView(context);
		deviceIdView.setVisibility(GONE);
		LayoutParams deviceIdViewParams = new LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		deviceIdViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		addView(deviceIdView, deviceIdViewParams);

		// Each animation object is built once here and reused; the getters reset its duration and
		// listener on each use.
		showAnimation = new AlphaAnimation(0.0f, 1.0f);
		closeAnimation = new AlphaAnimation(1.0f, 0.0f);

		{
			// The progress bar is added last, so it draws above the children; its visibility also
			// doubles as the "waiting for next content" flag read by isLoadingUIShowing.
			progressBar = new ProgressBar(context);
			LayoutParams progressBarParams = new LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			progressBarParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			addView(progressBar, progressBarParams);
			progressBar.setVisibility(View.GONE);
		}

		configureAFContentRequestListener();

		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		// An alpha of 100 out of 255 dims whatever lies behind the overlay.
		setBackgroundColor(Color.argb(100, 0, 0, 0));

		// Taps that reach the backdrop close the ad only when the current ad's view data allows
		// it; with no current request the tap does nothing.
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AFImpressionRequest impressionRequest = getImpressionRequest();
				if (impressionRequest != null) {
					if (impressionRequest.getAdInfo().viewData.canCloseWhenClickedBg) {
						close();
					}
				}
			}
		});
	}

	@Override
	public boolean isDefaultView() {
		return true;
	}

	/**
	 * Scans forward from the current index for the first ad whose content is neither ERROR nor
	 * CANCELED, returning -1 if none. Example: current index 0, three impressions, index 1 ERROR
	 * and index 2 still loading gives 2. A current index already at the last entry skips the loop
	 * and gives -1.
	 */
	final int findNextViewIndex() {
		int nextIndex = -1;
		AFImpressionRequest impressionRequest = getImpressionRequest();
		if (impressionRequest == null) {
			return nextIndex;
		}

		if (impressionRequest.getCurrentViewIndex() < impressionRequest.getImpressions().size() - 1) {
			for (int i = impressionRequest.getCurrentViewIndex() + 1; i < impressionRequest.getImpressions().size(); i++) {
				AdInfo adInfoAtIndex = impressionRequest.getImpressions().get(i);
				if (adInfoAtIndex.content.status == CONTENT_STATUS.ERROR
						|| adInfoAtIndex.content.status == CONTENT_STATUS.CANCELED) {
					continue;
				} else {
					nextIndex = i;
					break;
				}
			}
		}
		return nextIndex;
	}

	/**
	 * Counts as the end with no request, and also when the request has no current ad (after
	 * reporting an error); only a usable later index makes it false.
	 */
	final boolean isEnd() {
		boolean isEnd = true;
		AFImpressionRequest impressionRequest = getImpressionRequest();
		if (impressionRequest != null) {
			if (impressionRequest.getAdInfo() == null) {
				AFGlobal.onExceptionCaught(new AFException(AFExceptionCode.UNKNOWN_ERROR));
			} else {
				if (findNextViewIndex() >= 0) {
					isEnd = false;
				}
			}
		}
		return isEnd;
	}

	/**
	 * Registers a single global listener for loaded content, replacing whatever was set before.
	 */
	private void configureAFContentRequestListener() {
		AFGlobal.setContentRequestListener(new AFContentRequestListener() {
			public void onLoadContent(AFRequest request, final AdInfo adInfo) {
				// An active request is unwrapped to the impression request it carries; any other
				// request is cast directly.
				AFImpressionRequest impressionRequest = request.getClass()
						.equals(AFActiveRequest.class) ? ((AFActiveRequest) request)
						.getImpressionRequest() : ((AFImpressionRequest) request);
				// Content loaded into a cache request is ignored here.
				if (!impressionRequest.isCache()) {
					AFLogger.d("requestContents DONE! index = "
							+ adInfo.content.viewIndex + ", id = "
							+ adInfo.impression.adImpressionId);
					// The first ad's content only finishes the request; later ones are acted on
					// only if they belong to the request this wrapper is showing now.
					if (adInfo.content.viewIndex == 0) {
						request.finish();
					} else if (adInfo.content.viewIndex > 0
							&& impressionRequest == getImpressionRequest()) {
						// Acts only while the wrapper is waiting with the loading UI shown and the
						// timeout has not already fired; otherwise the timers or an earlier show
						// have taken over.
						if (!isLoadingUIShowing()
								|| impressionRequest.isContentTimedout()) {
							AFLogger.d("didLoadContent! but loading at index = "
									+ adInfo.content.viewIndex);
							return;
						}

						int nextIndex = findNextViewIndex();
						if (nextIndex < 0) {
							AFLogger.d("didLoadContent! closeImpl at index = "
									+ adInfo.content.viewIndex);
							// Listener calls may arrive off the UI thread, so view work is posted
							// to the activity; with no activity the close is skipped.
							if(AFActivityManager.getInstance().getActivity() != null)
							{
								AFActivityManager
										.getInstance()
										.getActivity()
										.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												closeImpl();
											}
										});
							}
						} else if (nextIndex == adInfo.content.viewIndex
								&& adInfo.content.status == CONTENT_STATUS.DONE) {
							AFLogger.d("didLoadContent! showImpl at index = "
									+ adInfo.content.viewIndex);
							if(AFActivityManager.getInstance().getActivity() != null)
							{
								AFActivityManager.getInstance().getActivity()
										.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												showImpl(impressionRequest, adInfo);
											}
										});
							}
						} else {
							AFLogger.d("didLoadContent! ignored at index = "
									+ adInfo.content.viewIndex);
						}
					} else {
						AFLogger.d("didLoadContent! ignored at index = "
								+ adInfo.content.viewIndex);
					}
				}
			}
		});
	}

	@Override
	protected boolean showImpl(AFImpressionRequest impressionRequest) {
		boolean ok = false;
		AdInfo adInfo = impressionRequest.getAdInfo();
		AFLogger.d("showImpl() at index = " + adInfo.content.viewIndex + " / "
				+ (impressionRequest.getImpressions().size() - 1));

		stopContentTimer();
		stopContentDelayTimer();
		if (adInfo.isExpired()) {
			forceToClose();
		} else if (adInfo.hasReward()
				&& adInfo.reward.type == AdInfo.REWARD_TYPE.INCENTIVIZED
				&& AFRewardManager.checkPackage(AFActivityManager
						.getInstance().getApplicationContext(),
						adInfo.impression.installIdentifier)) {
			forceToClose();
		} else if (!adInfo.isValied()) {
			forceToClose();
		} else {
			if (isLoadingUIShowing()) {
				hideLoadingUI();
			}

			// Only one child is visible at a time: the other one is closed before this one shows.
			switch (adInfo.viewData.viewType) {
			case NATIVE:
				webView.doCloseAd();
				nativeView.doShowAd(impressionRequest);
				break;
			case WEB:
				nativeView.doCloseAd();
				webView.doShowAd(impressionRequest);
				break;
			case NO_MESSAGE:
				AFLogger.d("showImpl with NO_MESSAGE");
				forceToClose();
				return false;
			// An unknown view type is reported but still falls through to make the wrapper visible
			// and return true.
			default:
				AFGlobal.onExceptionCaught(new AFException(
						AFExceptionCode.UNKNOWN_VIEW_TYPE));
				break;
			}

			deviceIdView.setDeviceId(DeviceInfo.sharedDevice().uniqueId);

			setVisibility(VISIBLE);
			bringToFront();
			// Display is reported only outside test mode.
			if(!adInfo.isTestModeEnabled())
				AFRequestManager.getInstance().requestDisplay(impressionRequest);

			ok = true;
		}
		return ok;
	}
	
	/**
	 * Moves the request's current index to this ad before showing, so findNextViewIndex then scans
	 * past it; the fade-in runs only when the show succeeded.
	 */
	public void showImpl(AFImpressionRequest impressionRequest, final AdInfo adInfo) {
		AFLogger.d("showImpl(impressionRequest, adInfo)");
		impressionRequest.setCurrentViewIndex(adInfo.content.viewIndex);
		if (showImpl(impressionRequest)) {
			startShowAnimation();
		}
	}
	
	@Override
	protected void close() {
		close(useAnimation());
	}

	/**
	 * Re-enables first because close does nothing while disabled, which is how it stays after an
	 * earlier close or before the show animation ends.
	 */
	final void forceToClose() {
		setEnabled(true);
		hideLoadingUI();
		close(useAnimation());
	}

	@Override
	protected void close(boolean isUseAnimation) {
		// Disabling here makes repeated close calls no-ops until the show animation's end
		// re-enables the view.
		if (isEnabled()) {
			setEnabled(false);
			AFLogger.d("view.close()");
			{
				// A close already in its closing phase stops here, after the view has been
				// disabled.
				if ((phase.isClosing())) {
					return;
				}
			}

			setUseAnimation(isUseAnimation);
			autoCloseTimer.stop();

			{
				// The phase is marked closing or closed only when no later ad remains; a
				// mid-sequence close leaves it alone so the wrapper stays active for the next ad.
				if (useAnimation()) {
					if (isEnd()) {
						phase.closing();
					}
					startCloseAnimation();
				} else {
					// No animation
					if (isEnd()) {
						phase.closed();
					}
					closeImpl();
				}
			}
		}
	}

	@Override
	protected void closeImpl() {
		stopContentTimer();
		stopContentDelayTimer();
		
		AFImpressionRequest impressionRequest = getImpressionRequest();
		
		if(impressionRequest == null){
			AFGlobal.onExceptionCaught(new AFException(AFExceptionCode.UNKNOWN_ERROR));
		} else {
			
			AdInfo adInfo = impressionRequest.getAdInfo();
			if(adInfo == null) {
				AFGlobal.onExceptionCaught(new AFException(AFExceptionCode.UNKNOWN_ERROR));
			} else{
				
				boolean isEnd = findNextViewIndex() < 0;
				AFLogger.d("closeImpl() at index = " + adInfo.content.viewIndex
						+ " / " + (impressionRequest.getImpressions().size() - 1)
						+ ", isEnd = " + isEnd);
				
				// At the end, the active child is closed, the wrapper is hidden and the post-close
				// hook runs. Otherwise only the current child is hidden and both timers start
				// under the loading UI, waiting for the next ad.
				if (isEnd) {
					switch (adInfo.viewData.viewType) {
					case NATIVE:
						nativeView.doCloseAd();
						break;
					case WEB:
						webView.doCloseAd();
						break;
					default:
						AFGlobal.onExceptionCaught(new AFException(AFExceptionCode.UNKNOWN_VIEW_TYPE));
						break;
					}
					
					setVisibility(GONE);
					onPostCloseImpl();
				} else {
					switch (adInfo.viewData.viewType) {
					case NATIVE:
						nativeView.setVisibility(GONE);
						break;
					case WEB:
						webView.setVisibility(GONE);
						break;
					default:
						AFGlobal.onExceptionCaught(new AFException(AFExceptionCode.UNKNOWN_VIEW_TYPE));
						break;
					}
					
					startContentTimer();
					startContentDelayTimer();
					showLoadingUI();
				}
			}
		}
	}

	@Override
	protected Animation getShowAnimation() {
		showAnimation
				.setDuration(com.veldetix.sdk.etc.AFConfig
						.getShowAnimationDuration());

		showAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				phase.shown();
				autoClose();
				AFDefaultViewWrapper.this.setEnabled(true);
			}
		});

		return showAnimation;
	}

	@Override
	protected Animation getCloseAnimation() {
		closeAnimation
				.setDuration(com.veldetix.sdk.etc.AFConfig
						.getCloseAnimationDuration());

		closeAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (isEnd()) {
					phase.closed();
				}
				closeImpl();
			}
		});

		return closeAnimation;
	}

	@Override
	protected void startShowAnimation() {
		AFLogger.d("startShowAnimation()");
		startAnimation(getShowAnimation());
	}

	@Override
	protected void startCloseAnimation() {
		AFLogger.d("startCloseAnimation()");
		startAnimation(getCloseAnimation());
	}

	public void setDeviceIdVisible(boolean visible) {
		deviceIdView.setVisibility(visible ? VISIBLE : GONE);
	}

	/**********************************************************************************************
	 * Event
	 **********************************************************************************************/
	public void clicked() {
		// Forwards the click to the shared statuses object.
		statuses.clicked();
	}

	/**********************************************************************************************
	 * ProgressBar
	 **********************************************************************************************/
	private void showLoadingUI() {
		AFLogger.d("showLoadingUI()");
		progressBar.setVisibility(View.VISIBLE);
	}

	private void hideLoadingUI() {
		AFLogger.d("hideLoadingUI()");
		// The null check lets this be called in any state.
		if (progressBar != null)
			progressBar.setVisibility(View.GONE);
	}

	final boolean isLoadingUIShowing() {
		return progressBar != null
				&& progressBar.getVisibility() == View.VISIBLE;
	}

	/**********************************************************************************************
	 * Timer
	 **********************************************************************************************/
	private void startContentTimer() {
		contentTimer.stop();
		contentTimer.start(AFConfig.getContentTimeoutInterval(),
				new TimerTask() {
					@Override
					public void run() {
						int nextIndex = findNextViewIndex();
						boolean isEnd = nextIndex < 0;
						AFLogger.d("didContentTimeout - nextIndex = " + nextIndex);

						if (isEnd) {
							getImpressionRequest().setContentTimedout(true);
							// Unlike the listener, these posts assume the activity is present.
							AFActivityManager.getInstance().getActivity()
									.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											forceToClose();
										}
									});
						} else {
							final AdInfo adInfoAtIndex = getImpressionRequest()
									.getAdInfoAtIndex(nextIndex);
							if (adInfoAtIndex.content.status == CONTENT_STATUS.DONE) {
								AFActivityManager.getInstance().getActivity()
										.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												showImpl(
														getImpressionRequest(),
														adInfoAtIndex);
											}
										});
							} else {
								getImpressionRequest().setContentTimedout(true);
								getImpressionRequest().cancelContents();

								AFActivityManager.getInstance().getActivity()
										.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												forceToClose();
											}
										});
							}
						}
					}
				});
	}

	private void stopContentTimer() {
		contentTimer.stop();
	}

	private void startContentDelayTimer() {
		// Restarting first keeps a single pending delay.
		contentDelayTimer.stop();
		// After the delay duration it closes if nothing is left or shows the next ad if already
		// DONE. If that ad is still loading it does nothing, leaving the content listener or the
		// timeout to decide.
		contentDelayTimer.start(AFConfig.getDelayAnimationDuration(),
				new TimerTask() {
					@Override
					public void run() {
						int nextIndex = findNextViewIndex();
						boolean isEnd = nextIndex < 0;

						AFLogger.d("Delay Done - nextIndex ="
								+ nextIndex
								+ ", getDelayAnimationDuration() = "
								+ com.veldetix.sdk.etc.AFConfig
										.getDelayAnimationDuration());

						if (isEnd) {
							AFActivityManager.getInstance().getActivity()
									.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											forceToClose();
										}
									});
						} else {
							final AdInfo adInfoAtIndex = getImpressionRequest()
									.getAdInfoAtIndex(nextIndex);
							if (adInfoAtIndex.content.status == CONTENT_STATUS.DONE) {
								AFActivityManager.getInstance().getActivity()
										.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												showImpl(
														getImpressionRequest(),
														adInfoAtIndex);
											}
										});
							}
						}
					}
				});
	}

	private void stopContentDelayTimer() {
		contentDelayTimer.stop();
	}
}
