/*
 * Decides which on-screen view displays each loaded ad request and hands the request to it. A
 * lazily created singleton listens for activity changes and moves one shared default view wrapper
 * into each new activity; that wrapper serves the interstitial image size index. Other views are
 * registered per current activity and image size index in ViewTable. The show entry points
 * dispatch through ShowCodeFragment: a finished request goes straight to showImpl, while a request
 * still in progress gets a handler whose onFinish calls showImpl later with the same animation
 * flag and listener.
 */
package com.veldetix.sdk.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.veldetix.ads.AdInfo;
import com.veldetix.ads.AdInfo.REWARD_TYPE;
import com.veldetix.sdk.AFException;
import com.veldetix.sdk.AFShowListener;
import com.veldetix.sdk.etc.AFConfig;
import com.veldetix.sdk.etc.AFExceptionCode;
import com.veldetix.sdk.etc.AFGlobal;
import com.veldetix.sdk.request.AFActiveRequest;
import com.veldetix.sdk.request.AFImpressionRequest;
import com.veldetix.sdk.request.AFRequest;
import com.veldetix.sdk.request.AFRequestHandler;
import com.veldetix.sdk.request.AFRequestManager;
import com.veldetix.sdk.request.AFRequestManager.ForeachCodeFragment;
import com.veldetix.sdk.reward.AFRewardManager;
import com.veldetix.sdk.util.AFLogger;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

@SuppressLint("HandlerLeak")
public class AFViewManager implements AFOnChangeActivityListener {

	/**
	 * Created by the first getInstance call and reused after that.
	 */
	private static AFViewManager instance = null;

	private ViewTable viewTable = null;
	/**
	 * Stays null until the first onChangeActivity call, so closeDefaultView and setDeviceIdVisible
	 * need an activity change to have happened first.
	 */
	private AFDefaultViewWrapper defaultViewWrapper = null;

	@SuppressLint("UseSparseArrays")
	private AFViewManager() {
		viewTable = new ViewTable(this);
		// Registering here is what makes onChangeActivity attach the default wrapper to each
		// activity.
		AFActivityManager.getInstance().addChangeActivityListener(this);
	}

	public static AFViewManager getInstance() {
		if(instance == null)
			instance = new AFViewManager();

		return instance;
	}

	@Override
	public void onChangeActivity(Activity oldActivity, Activity newActivity) {
		// Built once with the first activity's context and hidden until something shows in it.
		if(defaultViewWrapper == null) {
			defaultViewWrapper = new AFDefaultViewWrapper(newActivity);
			defaultViewWrapper.setVisibility(View.GONE);
		}

		// A view may have only one parent, and Android's addView throws for a view that already
		// has one, so the wrapper is detached from the old activity before it is added to the new
		// one.
		ViewGroup parent = (ViewGroup)defaultViewWrapper.getParent();
		if(parent != null) {
			parent.removeView(defaultViewWrapper);
		}

		newActivity.addContentView(defaultViewWrapper, defaultViewWrapper.getLayoutParams());
	}

	/**
	 * Invalid and interstitial indexes are not stored, because interstitials always use the
	 * default wrapper. The view is filed under the activity that is current at call time.
	 */
	public void matchView(int imageSizeTypeIndex, AFView view) {
		if(imageSizeTypeIndex != AFGlobal.INVALID_IMAGE_SIZE_INDEX && imageSizeTypeIndex != AFGlobal.INTERSTITIAL_IMAGE_SIZE_INDEX)
			viewTable.put(imageSizeTypeIndex, view);
	}

	/**
	 * Runs the dispatch once for each request held by the request manager.
	 */
	public void show(boolean useAnimation, AFShowListener showListener) {
		AFRequestManager.getInstance().foreach(new ShowCodeFragment(this, useAnimation, showListener));
	}

	public void show(int eventIndex, boolean useAnimation, AFShowListener showListener) {
		AFRequest request = AFRequestManager.getInstance().getRequest(eventIndex);
		// Nothing loaded for this index: the listener hears the show failed, as for a failed load.
		if (request == null) {
			if (showListener != null)
				showListener.onFinish(eventIndex, null);
			return;
		}
		(new ShowCodeFragment(this, useAnimation, showListener)).run(eventIndex, request);
	}

	/**
	 * Only the first impression is used. A push campaign opens its click URL as an ACTION_VIEW
	 * intent; any exception from that is logged and swallowed, and requestDisplay is still called.
	 * An in-app campaign is shown with animation and no listener. The 0 passed as event index is
	 * not read by run.
	 */
	public void showMessageBoxCampaign(AFImpressionRequest impressionRequest) {
		if (impressionRequest.getImpressions() != null && impressionRequest.getImpressions().size() != 0) {
			AdInfo adInfo = impressionRequest.getImpressions().get(0);
			if (adInfo.isPushMessage()) {
				AFLogger.d("showMessageBoxCampaign Push");
				try {
					String deeplink = adInfo.impression.clickUrl;
					if (deeplink != null && deeplink.length() > 0) {				
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deeplink));
						AFActivityManager.getInstance().getActivity().startActivity(intent);
						if (AFConfig.isTestMode()) {
							AFLogger.i_ex("Run deep link: " + deeplink);
						}
					}
				} catch (Exception e) {
					Log.w("Nudge", e.getMessage());
				}
					
				AFRequestManager.getInstance().requestDisplay(impressionRequest);
			}
			else {
				AFLogger.d("showMessageBoxCampaign inApp");
				(new ShowCodeFragment(this, true, null)).run(0, impressionRequest);
			}
		}
	}
	
	/**
	 * An active request only wraps an impression request. On error, the listener gets the inner
	 * request's event index and a null second argument.
	 */
	void showImpl(AFActiveRequest request, boolean useAnimation, AFShowListener showListener) {
		if(request.isError()) {
			if(showListener != null)
				showListener.onFinish(request.getImpressionRequest().getEventIndex(), null);
		}
		else {
			showImpl(request.getImpressionRequest(), useAnimation, showListener);
		}
	}

	void showImpl(AFImpressionRequest impressionRequest, boolean useAnimation, AFShowListener showListener) {
		// Dropped from the pending list first, so the request leaves it on every path, shown or
		// not.
		AFRequestManager.getInstance().removePendingRequest(impressionRequest);

		if(impressionRequest.isError()) {
			impressionRequest.cancelContents();

			if(showListener != null)
				showListener.onFinish(impressionRequest.getEventIndex(), null);
		}
		else {
			int eventIndex = impressionRequest.getEventIndex();
			int imageSizeIndex = impressionRequest.getImageSizeIndex();
			AdInfo adInfo = impressionRequest.getAdInfo();

			// The expiry and reward checks apply only to nonzero indexes. A request with index 0
			// skips both checks and goes straight to the view lookup.
			if(imageSizeIndex != 0) {
				if(adInfo.isExpired()) {
					if(showListener != null)
						showListener.onFinish(impressionRequest.getEventIndex(), null);

					return;
				}

				// An incentivized reward whose install package is already present on the device is
				// reported as INVALID_REWARD_APP_INSTALLED and is not shown.
				if(adInfo.hasReward() == true
						&& adInfo.reward.type == REWARD_TYPE.INCENTIVIZED
						&& AFRewardManager.checkPackage(AFActivityManager.getInstance().getApplicationContext(), adInfo.impression.installIdentifier)) {
					AFGlobal.onExceptionCaught(new AFException(AFExceptionCode.INVALID_REWARD_APP_INSTALLED));

					if(showListener != null)
						showListener.onFinish(impressionRequest.getEventIndex(), null);

					return;
				}
			}

			AFView view = null;

			if(imageSizeIndex == AFGlobal.INTERSTITIAL_IMAGE_SIZE_INDEX)
				view = defaultViewWrapper;
			else
				view = viewTable.findByImageSizeIndex(imageSizeIndex);

			// No view has been registered for this index in the current activity, including the
			// case where no activity is current.
			if(view == null) {
				AFGlobal.onExceptionCaught(new AFException(AFExceptionCode.NO_IMAGE_SIZE_TYPE_INDEX, imageSizeIndex));

				if(showListener != null)
					showListener.onFinish(eventIndex, null);
			}
			else {
				// Keeps one view per event in the current activity. If a view already holds this
				// event, it is closed first; when that view is the chosen one, it is closed and
				// then shown again.
				AFView oldView = viewTable.findByEventIndex(eventIndex);

				if(oldView != null)
					oldView.close();

				view.show(impressionRequest, useAnimation, showListener);

				// Interstitials and test-mode ads do not trigger requestDisplay here.
				if(imageSizeIndex != AFGlobal.INTERSTITIAL_IMAGE_SIZE_INDEX && adInfo.isTestModeEnabled() == false)
					AFRequestManager.getInstance().requestDisplay(impressionRequest);
			}
		}
	}

	public void closeDefaultView(boolean isForcedAnimation) {
		defaultViewWrapper.close(isForcedAnimation);
	}

	public void setDeviceIdVisible(boolean visible) {
		defaultViewWrapper.setDeviceIdVisible(visible);
	}

	/**
	 * Reports GONE before any activity change has created the wrapper.
	 */
	public int getDefaultViewVisibility() {
		return (defaultViewWrapper == null) ? View.GONE : defaultViewWrapper.getVisibility();
	}

	/**
	 * Reports false before the wrapper exists.
	 */
	public boolean isUserClickedDefaultView() {
		return (defaultViewWrapper == null) ? false : defaultViewWrapper.isUserClicked();
	}

	/**
	 * Two-level map from activity hash code to a table of image size index to view. Every method
	 * reads the activity that is current at call time, so views registered under another activity
	 * are not found. The methods are synchronized on this object.
	 */
	static class ViewTable
	{
		final AFViewManager viewManager;
		private ActivityTable activityTable;

		ViewTable(AFViewManager viewManager)
		{
			this.viewManager = viewManager;
			activityTable = new ActivityTable(this);
		}

		public synchronized AFView findByImageSizeIndex(int imageSizeTypeIndex)
		{
			Activity activity = AFActivityManager.getInstance().getActivity();
			if(activity == null)
				return null;
			ViewTableImpl table = activityTable.get(Integer.valueOf(activity.hashCode()));
			return table != null ? table.get(imageSizeTypeIndex) : null;
		}

		public synchronized AFView findByEventIndex(int eventIndex)
		{
			Activity activity = AFActivityManager.getInstance().getActivity();
			if(activity == null)
				return null;
			ViewTableImpl table = activityTable.get(Integer.valueOf(activity.hashCode()));
			if(table == null)
				return null;
			// Linear scan that returns the first view whose current impression request carries the
			// event index. Views without a request are skipped.
			Collection<AFView> views = table.values();
			AFView result;
			for(Iterator<AFView> iterator = views.iterator(); iterator.hasNext();)
			{
				result = iterator.next();
				AFImpressionRequest request = result.getImpressionRequest();
				if(request != null && eventIndex == request.getEventIndex())
					return result;
			}

			return null;
		}

		/**
		 * Returns the view this index replaced, or null. Returns null without storing anything
		 * when no activity is current. The inner table is created on the first registration for an
		 * activity.
		 */
		public synchronized AFView put(Integer key, AFView value)
		{
			Activity activity = AFActivityManager.getInstance().getActivity();
			if(activity == null)
				return null;
			ViewTableImpl table = activityTable.get(Integer.valueOf(activity.hashCode()));
			if(table == null)
			{
				table = new ViewTableImpl(this);
				activityTable.put(Integer.valueOf(activity.hashCode()), table);
			}
			return table.put(key, value);
		}

		/**
		 * Emits one line per view as "activityHash::imageSizeIndex::view" after the table's own
		 * default string.
		 */
		@Override
		public String toString()
		{
			StringBuilder builder = new StringBuilder();
			builder.append(super.toString() + "\n");
			Set activityEntries = activityTable.entrySet();
			Iterator activityEntryIterator;
			Map.Entry activityEntry;
			for(activityEntryIterator = activityEntries.iterator(); activityEntryIterator.hasNext();)
			{
				activityEntry = (Map.Entry)activityEntryIterator.next();
				Set entries = ((ViewTableImpl)activityEntry.getValue()).entrySet();
				Iterator entryIterator = entries.iterator();
				while(entryIterator.hasNext()) 
				{
					java.util.Map.Entry entry = (java.util.Map.Entry)entryIterator.next();
					builder.append(activityEntry.getKey() + "::" + entry.getKey() + "::" + entry.getValue() + "\n");
				}
			}

			return builder.toString();
		}

		/**
		 * Outer level of the map, keyed by activity hash code. Hashtable's own methods are
		 * synchronized as well.
		 */
		static class ActivityTable extends Hashtable<Integer, ViewTableImpl>
		{
			final ViewTable viewTable;

			ActivityTable(ViewTable viewTable)
			{
				this.viewTable = viewTable;
			}

			private static final long serialVersionUID = 6370771359989753057L;
		}

		/**
		 * Inner level of the map, holding one activity's views keyed by image size index.
		 */
		static class ViewTableImpl extends Hashtable<Integer, AFView>
		{
			final ViewTable viewTable;

			ViewTableImpl(ViewTable viewTable)
			{
				this.viewTable = viewTable;
			}

			private static final long serialVersionUID = -7584199050440801737L;
		}
	}

	/**
	 * Per-request dispatch that holds the animation flag and listener for one show call.
	 */
	public static class ShowCodeFragment
		implements ForeachCodeFragment
	{

		@Override
		public void run(Integer eventIndex, AFRequest request)
		{
			// Only ACTIVE and IMPRESSION requests are handled; every other type is ignored.
			switch(request.getRequestType())
			{
			case ACTIVE:
				AFActiveRequest activeRequest = (AFActiveRequest)request;
				// An in-progress request gets a handler that shows it on completion and is parked
				// as pending. A finished request is shown now. A request that is neither is left
				// alone.
				if(activeRequest.isInProgress())
				{
					activeRequest.setRequestHandler(new InProgressActiveRequestHandler(viewManager, useAnimation, showListener));
					AFRequestManager.getInstance().addPendingRequest(request);
				} else
				if(activeRequest.isFinished())
					viewManager.showImpl(activeRequest, useAnimation, showListener);
				break;

			case IMPRESSION:
				AFImpressionRequest impressionRequest = (AFImpressionRequest)request;
				// Cache requests are never shown from here.
				if(impressionRequest.isCache())
					break;
				if(impressionRequest.isInProgress())
				{
					impressionRequest.setRequestHandler(new InProgressImpressionRequestHandler(viewManager, useAnimation, showListener));
					AFRequestManager.getInstance().addPendingRequest(request);
				} else
				if(impressionRequest.isFinished())
					viewManager.showImpl(impressionRequest, useAnimation, showListener);
				break;

			default:
				break;
			}
		}

		public AFShowListener getShowListener()
		{
			return showListener;
		}

		final AFViewManager viewManager;
		private boolean useAnimation;
		private AFShowListener showListener;

		public ShowCodeFragment(AFViewManager viewManager, boolean useAnimation, AFShowListener showListener)
		{
			this.viewManager = viewManager;
			this.useAnimation = false;
			this.showListener = null;
			this.useAnimation = useAnimation;
			this.showListener = showListener;
		}
	}

	/**
	 * Delays showImpl until the active request finishes, keeping the show options from the
	 * original call.
	 */
	public static class InProgressActiveRequestHandler extends AFRequestHandler<AFActiveRequest>
	{
		final AFViewManager viewManager;
		private boolean useAnimation = false;
		private AFShowListener showListener = null;

		public InProgressActiveRequestHandler(AFViewManager viewManager, boolean useAnimation, AFShowListener showListener)
		{
			this.viewManager = viewManager;
			this.useAnimation = useAnimation;
			this.showListener = showListener;
		}

		@Override
		public void onFinish(AFActiveRequest request)
		{
			viewManager.showImpl(request, useAnimation, showListener);
		}

		public AFShowListener getShowListener()
		{
			return showListener;
		}
	}

	/**
	 * Same as the active variant, but for impression requests.
	 */
	public static class InProgressImpressionRequestHandler extends AFRequestHandler<AFImpressionRequest>
	{
		final AFViewManager viewManager;
		private boolean useAnimation = false;
		private AFShowListener showListener = null;

		public InProgressImpressionRequestHandler(AFViewManager viewManager, boolean useAnimation, AFShowListener showListener)
		{
			this.viewManager =  viewManager;
			this.useAnimation = useAnimation;
			this.showListener = showListener;
		}

		@Override
		public void onFinish(AFImpressionRequest request)
		{
			viewManager.showImpl(request, useAnimation, showListener);
		}

		public AFShowListener getShowListener()
		{
			return showListener;
		}
	}
}
