/*
 * Holds the SDK's shared constants and enums, one static slot per listener type, and static hooks
 * called on SDK events. The hooks pass each event on to the request, push and purchase managers.
 * All listener fields and the deferred push-registration flag are static, so they are shared by
 * the whole process. The session hooks depend on call order. A push-registration change sets the
 * flag, and starting a session cancels any pending registration request. Finishing a session then
 * resends either the registration or the stored purchases, and always flushes the queued requests.
 */
package com.veldetix.sdk.etc;

import com.veldetix.ads.AFUserProfile;
import com.veldetix.sdk.AFException;
import com.veldetix.sdk.AFExceptionListener;
import com.veldetix.sdk.AFLoadListener;
import com.veldetix.sdk.iap.AFPromotionListener;
import com.veldetix.sdk.iap.AFPurchaseManager;
import com.veldetix.sdk.push.AFPushManager;
import com.veldetix.sdk.request.AFRequestManager;
import com.veldetix.sdk.reward.AFRewardItemListener;
import com.veldetix.sdk.util.AFLogger;

public class AFGlobal
{
    ////////////////////
    //
    // global
    //
    ////////////////////
    public static final String SDK_VERSION = "2.5.4";
    public static final String USER_AGENT = "VeldeTix Android " + SDK_VERSION;
    /**
     * -1 is the sentinel for "no event"; callers compare against it rather than against any real
     * index.
     */
    public static final int INVALID_EVENT_INDEX = -1;
    public static final int INVALID_IMAGE_SIZE_INDEX = -1;
    /**
     * Interstitials use the image size at index 0, which is distinct from the -1 "no size" value.
     */
    public static final int INTERSTITIAL_IMAGE_SIZE_INDEX = 0;
    public final static String STYLEABLE_NAME = "veldetix";
    public final static boolean isRendaVex = true;
    
    public enum OS_TYPE { INVALID, IOS, ANDROID };
    
    public enum DEFAULT_VIEW_TYPE { NATIVE, WEB, DEEP_LINK, NO_MESSAGE, INVALID }
    
    public enum NETWORK_STATUS { NONE, WI_FI, MOBILE };
    
    public enum SCREEN_ORIENTATION { INVALID, PORTRAIT, LANDSCAPE }
    
    public static final class asset
    {
        public final static String logo_image = "fresca_logo.png";
        public final static String bar_background_image = "fresca_top.png";
        public final static String close_button_image = "fresca_btn_close.png";
        public final static String push_btn_focused = "fresca_push_btn_f.png";
        public final static String push_btn_pressed = "fresca_push_btn_s.png";
        public final static String push_btn_default = "fresca_push_btn_d.png";
    }
    
    ////////////////////
    //
    // listener
    //
    ////////////////////
    private static AFExceptionListener exceptionListener = null;
    /**
     * Each slot holds at most one listener, and calling the matching setter replaces it. Passing
     * null clears it, which makes the related callbacks do nothing.
     */
    private static AFLoadListener loadListener = null;
    private static AFRewardItemListener rewardItemListener = null;
    private static AFPromotionListener promotionListener = null;
    private static AFContentRequestListener contentRequestListener = null;
    
    public static void setExceptionListener(AFExceptionListener listener)
    {
        exceptionListener = listener;
    }
    
    /**
     * With no listener set, the exception is only logged, and only in test mode; otherwise nothing
     * happens to it. Once a listener is set, every exception goes to it instead of the log.
     */
    public static void onExceptionCaught(AFException exception)
    {
        if(exceptionListener == null)
        {
            if(AFConfig.isTestMode())
                AFLogger.e_ex("onException() = " + exception.getMessage());
        }
        else
        {
            exceptionListener.onExceptionCaught(exception);
        }
    }
    
    public static void setLoadListener(AFLoadListener listener)
    {
        loadListener = listener;
    }
    
    /**
     * Does nothing when no load listener has been registered.
     */
    public static void onStartLoad()
    {
        if(loadListener != null)
            loadListener.onStart();
    }
    
    public static AFRewardItemListener getRewardItemListener()
    {
        return rewardItemListener;
    }
    
    public static void setRewardItemListener(AFRewardItemListener listener)
    {
    	rewardItemListener = listener;
    }
    
    public static AFPromotionListener getPromotionListener()
    {
        return promotionListener;
    }
    
    public static void setPromotionListener(AFPromotionListener listener)
    {
        promotionListener = listener;
    }
    
    public static AFContentRequestListener getContentRequestListener()
    {
    	return contentRequestListener;
    }
    
    public static void setContentRequestListener(AFContentRequestListener listener)
    {
    	contentRequestListener = listener;
    }
    
    ////////////////////
    //
    // event
    //
    ////////////////////
    private static boolean shouldUpdatePushRegistration = false;
    
    public static void onLogicValueChanged()
    {
        // Cached request results tied to logic values are dropped, so later requests are not
        // answered from entries built under the old values.
        AFRequestManager.getInstance().clearCacheByLogics();
        
        AFLogger.d("onLogicValueChanged");
    }

    /**
     * Registration is requested immediately, and the deferred flag is set so onFinishSession sends
     * it again once a session has given the device its market app id.
     */
    public static void onPushRegistrationChanged()
    {
        AFLogger.d ("onPushRegistrationChanged = true");
        
        AFPushManager.getInstance().requestRegistration();
        
        // The flag is set after the immediate request and is cleared only in onFinishSession, once
        // a resend has actually been made.
        shouldUpdatePushRegistration = true;
    }
    
    /**
     * Starting a session cancels any pending push registration request and the custom parameter
     * timer; the deferred registration flag stays, so onFinishSession sends the registration.
     */
    public static void onStartSession()
    {
        AFLogger.d("onStartSession = cancelRegistrationRequest");
        
        AFPushManager.getInstance().cancelRegistrationRequest();
        AFConfig.stopCustomParameterTimer();
    }
    
    public static void onFinishSession()
    {
        // The branches exclude each other, and the deferred push registration wins over resending
        // purchases. Both branches need a non-null market app id. For example, if the flag is true
        // and the id is null, neither branch runs and the flag stays set for a later session.
        if(shouldUpdatePushRegistration && AFUserProfile.getInstance().getDeviceMarketAppId() != null)
        {
            AFLogger.d("onFinishSession = AFPushManager.requestRegistration");
            
            AFPushManager.getInstance().requestRegistration();
            
            shouldUpdatePushRegistration = false;
        }
        else if(!AFPurchaseManager.getInstance().isEmpty() && AFUserProfile.getInstance().getDeviceMarketAppId() != null)
        {
            AFLogger.d("onFinishSession = AFPurchaseManager.startRequest");
            
            // Retry는 0으로 초기화
            AFPurchaseManager.getInstance().resetRetry();
            AFPurchaseManager.getInstance().startRequest();
        }
        else
        {
            AFLogger.d("onFinishSession = do nothing");
        }
        
        // Runs after whichever branch was taken, including the "do nothing" case.
        AFRequestManager.getInstance().sendQueuedRequests();
    }
    
    public static void onUserChanged()
    {
        // The previous user's custom parameters, cached responses and tracked purchase actions are
        // all reset before the sign-in request is issued.
        AFConfig.initializeCustomParameters();
        
        AFRequestManager.getInstance().clearCacheByUserChanging();
        
        AFPurchaseManager.getInstance().clearActionTracking();
        
        AFRequestManager.getInstance().requestUserSignIn();
    }
}
