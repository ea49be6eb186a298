package com.veldetix.sdk.view;

import android.app.Activity;
import android.content.Context;

import com.veldetix.ads.AFUserProfile;
import com.veldetix.sdk.etc.AFConfig;

import java.util.ArrayList;
import java.util.List;

public class AFActivityManager {

	/**
	 * The instance is created lazily without synchronization. This assumes all calls arrive on one
	 * thread, such as the UI thread.
	 */
	private static AFActivityManager instance = null;
	public static AFActivityManager getInstance() {
		if (instance == null) {
			instance = new AFActivityManager();
		}
		return instance;
	}

	private Activity _activity = null;
	
	List<AFOnChangeActivityListener> _onChangeActivityListener = null;

	private AFActivityManager() {
		_onChangeActivityListener = new ArrayList<AFOnChangeActivityListener>();
	}
	
	public void setActivity(Activity activity) {
		boolean initActivity = false;
		// Only the first non-null activity sets initActivity. Later activity changes fire the
		// listeners but do not reload user ids or preferences.
		if(getActivity() == null) {
			// 첫 Activity 설정 시 AFViewManager 를 생성해 둔다.
			AFViewManager.getInstance();
			initActivity = activity != null;
		}
		
		// Listeners run only when the activity reference actually changes. Passing null clears the
		// activity, and they receive the previous activity together with null.
		if(getActivity() != activity) {
			Activity fromActivity = getActivity();
			_activity = activity;
			
			// 새로운 activity가 전달된 경우 listener를 실행한다.
			for(AFOnChangeActivityListener listener : _onChangeActivityListener) {
				listener.onChangeActivity(fromActivity, activity);
			}
		}
		
		// These steps run after the listeners. Each restore reads from the application context of
		// the first activity.
		if (initActivity) {
			// 해당 Activity가 초기화 되는 시점에서 사용자 id 값들을 새롭게 로드
			AFUserProfile.getInstance().loadUserIdValues();
			
			// Preference에 저장된 custom parameters 값들을 복원한다.
			AFConfig.restoreCustomParameters(activity.getApplicationContext());

			// Preference에 저장된 inAppPurchaseCount 값들을 복원한다.
			AFConfig.restoreInAppPurchaseCount(activity.getApplicationContext());

			// 그 밖의 설정값 처리
			AFConfig.restoreConfig(activity.getApplicationContext());
		}
	}
	
	public Activity getActivity() {
		return _activity;
	}
	
	public Context getApplicationContext() {
		return _activity == null ? null : _activity.getApplicationContext();
	}

	public void addChangeActivityListener(AFOnChangeActivityListener listener) {
		_onChangeActivityListener.add(listener);
	}
}
