/*
 * Turns incoming push intents into either a status-bar notification or a full-screen image
 * overlay, and keeps the device's push registration id in memory and in shared preferences.
 * Intents carry either flat extras or a JSON string in the message_string extra;
 * generateAFPushNotification flattens the JSON into the same flat keys and builds an
 * AFPushNotification, which showNotification then routes by template and image source. Image
 * downloads run on the packet processor's executor, while window changes are posted through
 * handlers on the main looper. Registration state lives in a lazily created singleton, whose retry
 * timer and counter pace requestRegistration.
 */
package com.veldetix.sdk.push;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.PendingIntent.CanceledException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;

import com.veldetix.ads.AFUserProfile;
import com.veldetix.ads.DeviceInfo;
import com.veldetix.sdk.etc.AFConfig;
import com.veldetix.sdk.etc.AFGlobal;
import com.veldetix.sdk.packet.AFHttpPacketProcessor;
import com.veldetix.sdk.packet.AFImageDownloadPacket;
import com.veldetix.sdk.request.AFRequestManager;
import com.veldetix.sdk.util.AFLogger;
import com.veldetix.sdk.util.AFSharedPreference;
import com.veldetix.sdk.util.AFTimer;
import com.veldetix.sdk.util.AFUtility;
import com.veldetix.sdk.view.AFActivityManager;
import com.veldetix.sdk.view.AFImagePushView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.TimerTask;

import org.json.JSONObject;

public class AFPushManager
{
	/**
	 * Extra keys read from a flat push intent; generateAFPushNotification also looks up the same
	 * strings inside the JSON payload.
	 */
	public static final String PUSH_TOKEN_BUNDLE_KEY		= "ad_fresca_push_token";
    public static final String PUSH_MESSAGE_BUNDLE_KEY		= "ad_fresca_message";
    public static final String PUSH_CLICK_URL_BUNDLE_KEY	= "ad_fresca_click_url";
    public static final String PUSH_CUSTOM_VALUE_BUNDLE_KEY	= "ad_fresca_custom_values";
    public static final String PUSH_TITLE_BUNDLE_KEY		= "ad_fresca_title";
    public static final String PUSH_TICKER_BUNDLE_KEY		= "ad_fresca_ticker";
    public static final String PUSH_TARGET_CLASS_BUNDLE_KEY	= "ad_fresca_target_class";
    public static final String PUSH_NOTIFICATION_SETTING_BUNDLE_KEY	= "ad_fresca_notification_settings";
    public static final String PUSH_TEMPLATE_SETTING_BUNDLE_KEY	= "ad_fresca_template_settings";
    public static final String PUSH_REG_ID_KEY			= "ad_fresca_push_registration_id";

    /**
     * Keys for the other delivery form: message_string holds a JSON object of the keys above, and
     * content holds the raw bind response bytes.
     */
    public static final String PUSH_BAIDU_EXTRA_PUSH_MESSAGE_STRING = "message_string";
    public static final String PUSH_BAIDU_EXTRA_CONTENT = "content";

	/**
	 * One shared probe view used to measure the usable window height; it is reused while attached
	 * and dropped after each measurement.
	 */
	static View helperWnd = null;
    
    private String pushToken = null;
    /**
     * Null until an id is set, so getPushRegistrationId reads the stored one; the getters and
     * hasPushRegistrationId treat the string "null" as "no registration".
     */
    private String pushRegistrationId = null;
    /**
     * requestRegistration stops sending once retryCount reaches this value; the count only rises
     * through increaseRetryCount and only resets in cancelRegistrationRequest.
     */
    private final int maxRetryCount = 5;
    private AFTimer retryTimer = new AFTimer();
    private int retryCount = 0;
    
    /**
     * An intent counts as one of these pushes if it has a flat token extra, or a JSON payload that
     * contains the token key.
     */
    public static boolean isFrescaNotification(Intent intent)
    {
    	return (AFUtility.getStringFromBundle(intent, PUSH_TOKEN_BUNDLE_KEY) != null) || isBaiduFrescaNotification(intent);
    }
    
    @SuppressWarnings({ "unused", "unchecked" })
	private static boolean isBaiduFrescaNotification(Intent intent)
    {
    	boolean isFrescaNotification = false;
    	if (AFUtility.getStringFromBundle(intent, PUSH_BAIDU_EXTRA_PUSH_MESSAGE_STRING) != null)
		{
    		String pushMessage = AFUtility.getStringFromBundle(intent, PUSH_BAIDU_EXTRA_PUSH_MESSAGE_STRING);
    		
            Map<String, String> baiduFrescaMap = null;
            
            try
            {
            	Gson gson = new Gson();
            	Type type = new TypeToken< Map<String, String> >() {}.getType();
            	baiduFrescaMap = gson.fromJson(pushMessage, type);
            }
            catch (Exception ex)
            {
            	baiduFrescaMap = new HashMap<String, String>();
            }
            
            isFrescaNotification = baiduFrescaMap.containsKey(PUSH_TOKEN_BUNDLE_KEY);
		}
    	
    	return isFrescaNotification;
    }
    
    /**
     * Convenience path: builds the notification from the raw intent, flattening the JSON form if
     * needed, then shows it.
     */
    public static void showNotification(Context context, Intent intent, Class<?> cls, String packageLabel, int icon, long when)
    {
    	showNotification(generateAFPushNotification(context, intent, cls, packageLabel, icon, when));
    }
    
    public static void showNotification(final AFPushNotification pushNoti)
    {
    	// The token is queued before template routing, so it is recorded even when the template is
    	// neither "text_only" nor "image" and nothing is shown.
    	final Context context = pushNoti.getContext();
        
    	//Add push token into token queue
    	AFPushTokenQueue.getInstance(context).addToken(pushNoti.getToken());
    	
    	//Make notification appropriate template
    	if (pushNoti.getTemplate().equals("text_only"))
    	{
    		showTextNotification(pushNoti);
    	}
    	else if (pushNoti.getTemplate().equals("image"))
    	{
    		// Any image source other than "local" or "server" shows nothing.
    		if (pushNoti.getImageSourceType().equals("local"))
    		{
    			checkAndShowImageNotification(pushNoti, context);
    		}
    		else if (pushNoti.getImageSourceType().equals("server"))
    		{
    			// The handler is bound to the main looper so the display step runs on the UI
    			// thread once the blocking download on the executor thread returns.
    			final Handler handler = new Handler(pushNoti.getContext().getMainLooper());
				Runnable downloadAndShow = new Runnable(){
					@Override
					public void run()
					{
						// Download off the main thread, then show on the main looper
						downloadImageResource(pushNoti, context);
						
						handler.post(new Runnable(){
							@Override
							public void run()
							{
								checkAndShowImageNotification(pushNoti, context);
							}
						});
					}
				};

				AFHttpPacketProcessor.getInstance().getExecutorService().execute(downloadAndShow);
    		}
    	}
    	
        if (AFConfig.isTestMode())
        {
        	try
        	{
                AFLogger.i_ex("showNotification() with \"" + pushNoti.getMessage() + "\"");
        	}
        	catch(Exception e) {}
        }
    }
    
    @SuppressWarnings("unused")
	static void checkAndShowImageNotification(AFPushNotification pushNoti, Context context)
    {
    	showTextNotification(pushNoti);
    }
    
    /**
     * Blocking call meant for a worker thread; on exit the notification's image is either the
     * decoded bitmap or null, never left unset.
     */
    static void downloadImageResource(AFPushNotification pushNoti, Context context)
    {
    	try
    	{
    		String imagePath = pushNoti.getImagePath();
    		
    		AFImageDownloadPacket packet = new AFImageDownloadPacket(imagePath, false);
    		// The shared content timeout bounds how long processPacket can block the executor
    		// thread.
    		packet.setTimeout(AFConfig.getContentTimeoutInterval());
    		
    		AFHttpPacketProcessor.getInstance().processPacket(packet);

    		Bitmap bitmap = packet.getBitmap();
    		if (bitmap != null)
    		{
    			pushNoti.setImage(new BitmapDrawable(context.getResources(), bitmap));
    		}
    		else
    		{
    			pushNoti.setImage(null);
    		}
    	}
    	catch (Exception ex)
    	{
    		pushNoti.setImage(null);
    	}
    }
    
    /**
     * True while the keyguard restricts input, i.e. the lock screen is up.
     */
    private static boolean isLockScreenMode(Context context)
    {
    	KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		return keyguardManager.inKeyguardRestrictedInputMode();
    }
    
    /**
     * Defers the full-screen check to the main looper, since it adds and removes windows.
     */
    private static void showImageNotificationWhenFullScreenMode(final AFPushNotification pushNoti)
    {
    	Context context = pushNoti.getContext();
    	Handler handler = new Handler(context.getMainLooper());
    	handler.post(new Runnable()
    	{
			@Override
			public void run()
			{
				AFPushManager.implShowImageNotificationWhenFullScreenMode(pushNoti);
			}
    	});
    }
    
    /**
     * Adds a 1-pixel-wide, full-height invisible overlay and waits for its first layout. If the
     * laid-out height equals the screen height, the status bar is hidden (full-screen app), so a
     * plain notification is used instead of the overlay.
     */
    static void implShowImageNotificationWhenFullScreenMode(final AFPushNotification pushNoti)
    {
    	final Context context = pushNoti.getContext();
    	final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    	
		// A probe still attached from an earlier call is reused rather than added twice.
		if (helperWnd == null || helperWnd.getParent() == null)
		{
			WindowManager.LayoutParams params = new WindowManager.LayoutParams();
			// A system overlay sits above the app, so its height reflects what the current window
			// mode leaves visible.
			params.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
			params.gravity = Gravity.RIGHT | Gravity.TOP;
			// Not focusable, so the probe never takes key input from the foreground app.
			params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
			params.width = 1;
			params.height = WindowManager.LayoutParams.MATCH_PARENT;
			params.format = PixelFormat.TRANSPARENT;

			helperWnd = new View(context);
			windowManager.addView(helperWnd, params);
		}
		
		final ViewTreeObserver vto = helperWnd.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener()
		{
			@SuppressLint("NewApi")//since level 16, it support removeOnGlobalLayoutListener
			@Override
			public void onGlobalLayout()
			{
				int screenHeight = DeviceInfo.getScreenHeight(context);
				// Example: screen height 1920 with a 1920-pixel probe means full screen and a text
				// notification; a 1845-pixel probe means a visible status bar and the image
				// overlay.
				boolean isFullScreenMode = screenHeight == helperWnd.getHeight() ? true : false;
				if (!isFullScreenMode)
				{
					showImageNotification(pushNoti);
				}
				else
				{
					showTextNotification(pushNoti);
				}
				
				try
				{
					// removeOnGlobalLayoutListener exists from Jelly Bean on; older releases only
					// have the deprecated name. Removal keeps the check to one run.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
					{
						vto.removeOnGlobalLayoutListener(this);
					}
					else
					{
						vto.removeGlobalOnLayoutListener(this);
					}
				}
				catch (Exception e){}
				
				// Detaching and clearing the static reference lets the next call create a fresh
				// probe.
				windowManager.removeView(helperWnd);
				helperWnd = null;
			}
		});
    }

    /**
     * Always posts with id 0, so each new notification replaces the previous one shown this way;
     * failures are logged and swallowed.
     */
    static void showTextNotification(AFPushNotification pushNoti)
    {
    	try
    	{
	    	Context context = pushNoti.getContext();
	        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	        notificationManager.notify(0, pushNoti.getNotification());
    	}
        catch (Exception e)
        {
        	AFLogger.e_ex(e.getMessage());
        }
    }
    
    /**
     * Runs the overlay on the main looper; if building or adding the overlay throws, the push
     * falls back to a text notification.
     */
    static void showImageNotification(final AFPushNotification pushNoti)
    {
    	Context context = pushNoti.getContext();
    	Handler handler = new Handler(context.getMainLooper());
    	
    	handler.post(new Runnable(){
			@Override
			public void run()
			{
				try
				{
					implShowImageNotification(pushNoti);
				}
				catch (Exception ex)
				{
		        	AFLogger.e_ex(ex.getMessage());
		        	showTextNotification(pushNoti);
				}
			}
    	});
    	
    }

    /**
     * Builds the image overlay window, wires its three dismiss paths, and plays sound and
     * vibration. Every dismiss path hides the view and unregisters the call listener, so the
     * listener does not outlive the overlay.
     */
    static void implShowImageNotification(final AFPushNotification pushNoti)
    {		
    	Context context = pushNoti.getContext();
    	final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    	final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    	final AFImagePushView pushView = new AFImagePushView(context);

    	// Hides the overlay as soon as a call rings or is answered.
    	final PhoneStateListener callStateListener = new AFPhoneStateListener(pushView, windowManager, tm);
    	// Devices without telephony skip call-state listening in every branch below.
    	final boolean listenPhoneState = tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    	
    	pushView.setImage(pushNoti.getImage());
    	pushView.setTitle(pushNoti.getTitle());
    	pushView.setMessage(pushNoti.getMessage());
    	pushView.setActionTitle(pushNoti.getActionButtonText());
    	pushView.setCloseTitle(pushNoti.getCloseButtonText());
    	pushView.setActionOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v)
			{
				pushView.hide(windowManager);
				if (listenPhoneState)
				{
					tm.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
				}
				
				// The click first hides the overlay, then fires the notification's content intent;
				// a cancelled intent is ignored.
				PendingIntent contentIntent = pushNoti.getContentIntent();
				try
				{
					contentIntent.send();
				}
				catch (CanceledException e){}
			}
    	});
    	pushView.setCloseOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v)
			{
				pushView.hide(windowManager);
				if (listenPhoneState)
				{
					tm.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
				}
			}
    	});
    	// Tapping outside the content closes the overlay only when the notification asks for it.
    	if (pushNoti.isBackgroundCloseView())
    	{
        	pushView.setBackgroundOnClickListener(new OnClickListener(){
    			@Override
    			public void onClick(View v)
    			{
    				pushView.hide(windowManager);
    				if (listenPhoneState)
    				{
    					tm.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
    				}
    			}
        	});
    	}
    	
    	// The window type comes from the notification. Not-touch-modal with not-focusable lets
    	// touches outside the view reach windows behind it and leaves key focus with the app.
    	WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                								ViewGroup.LayoutParams.MATCH_PARENT,
                								ViewGroup.LayoutParams.MATCH_PARENT,
                								pushNoti.getImageWindowViewType(),
                								WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                								WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                								PixelFormat.TRANSLUCENT);
        
        params.gravity = Gravity.CENTER;
        
        if (listenPhoneState)
        {
        	tm.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
        
        //When no sound is set but the defaults include sound, play the default notification sound
        Uri soundUri = pushNoti.getSoundUri();
        if (soundUri == null)
        {
        	// The defaults are compared for exact equality, so only DEFAULT_ALL or DEFAULT_SOUND
        	// on its own selects the default notification sound.
        	if (pushNoti.getDefaults() == Notification.DEFAULT_ALL || pushNoti.getDefaults() == Notification.DEFAULT_SOUND)
        	{
            	soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        	}
        }

        //Vibrate when the defaults include vibration
        boolean vibrate = false;
        // Same exact-equality rule: only DEFAULT_ALL or DEFAULT_VIBRATE on its own turns vibration
        // on.
        if (pushNoti.getDefaults() == Notification.DEFAULT_ALL || pushNoti.getDefaults() == Notification.DEFAULT_VIBRATE)
        {
        	vibrate = true;
        }
    	// The view is attached before show, so playback starts with the overlay on screen.
    	windowManager.addView(pushView, params);
    	pushView.show(soundUri, vibrate);
    }
    
    /**
     * Returns only the built Notification for a flat-extras intent; no JSON flattening or token
     * queueing happens here.
     */
    public static Notification generateNotification(Context context, Intent intent, Class<?> cls, String packageLabel, int icon, long when)
    {
    	return new AFPushNotification(context, intent, cls, packageLabel, icon, when).getNotification();
    }
    
    @SuppressWarnings({ "unused", "unchecked" })
	public static AFPushNotification generateAFPushNotification(Context context, Intent intent, Class<?> cls, String packageLabel, int icon, long when)
    {
    	// For the JSON form, copies seven known keys out of the map into a fresh intent so
    	// AFPushNotification reads the same extras either way. Keys missing from the map become
    	// null extras.
    	if (isBaiduFrescaNotification(intent))
    	{
    		String pushMessage = AFUtility.getStringFromBundle(intent, PUSH_BAIDU_EXTRA_PUSH_MESSAGE_STRING);
    		
            Map<String, String> baiduFrescaMap = null;
            
            try
            {
            	Gson gson = new Gson();
            	Type type = new TypeToken< Map<String, String> >() {}.getType();
            	baiduFrescaMap = gson.fromJson(pushMessage, type);
            }
            catch (Exception ex)
            {
            	baiduFrescaMap = new HashMap<String, String>();
            }
            
            Intent tempIntent = new Intent();
            
            tempIntent.putExtra("ad_fresca_message", baiduFrescaMap.get(PUSH_MESSAGE_BUNDLE_KEY));
            tempIntent.putExtra("ad_fresca_click_url", baiduFrescaMap.get(PUSH_CLICK_URL_BUNDLE_KEY));
            tempIntent.putExtra("ad_fresca_push_token", baiduFrescaMap.get(PUSH_TOKEN_BUNDLE_KEY));
            tempIntent.putExtra("ad_fresca_notification_settings", baiduFrescaMap.get(PUSH_NOTIFICATION_SETTING_BUNDLE_KEY));
            tempIntent.putExtra("ad_fresca_template_settings", baiduFrescaMap.get(PUSH_TEMPLATE_SETTING_BUNDLE_KEY));
            tempIntent.putExtra("ad_fresca_title", baiduFrescaMap.get(PUSH_TITLE_BUNDLE_KEY));
            tempIntent.putExtra("ad_fresca_ticker", baiduFrescaMap.get(PUSH_TICKER_BUNDLE_KEY));
            
            intent = tempIntent;
        }
    	
    	return new AFPushNotification(context, intent, cls, packageLabel, icon, when);
    }
    
    /**
     * Lazily created on first access; the static accessors below read and write its fields.
     */
    private static AFPushManager instance = null;
    
    public static AFPushManager getInstance()
    {
        if (instance == null)
        {
        	instance = new AFPushManager();
        }
        
        return instance;
    }
    
    public static void setPushToken(String pushToken)
    {
        AFPushManager.getInstance().pushToken = pushToken;
    }
    
    public static String getPushToken()
    {
        return AFPushManager.getInstance().pushToken;
    }
    
    /**
     * Normalizes null or empty to the string "null". A context is needed to persist the id and
     * notify listeners; without one, only the in-memory field changes.
     */
    public static void setPushRegistrationId(String pushRegistrationId)
    {
    	if (pushRegistrationId == null || pushRegistrationId.length() == 0)
    	{
    		pushRegistrationId = "null";
    	}

    	Context context = AFActivityManager.getInstance().getApplicationContext();
    	// Only an id that differs from the current (or stored) one triggers the callback and the
    	// stored write.
    	if (context != null && !pushRegistrationId.equals(getPushRegistrationId()))
    	{
            AFLogger.d("id=" + pushRegistrationId + ", old_id=" + getPushRegistrationId());
            AFPushManager.getInstance().pushRegistrationId = pushRegistrationId;
    		AFGlobal.onPushRegistrationChanged();
    		AFSharedPreference.putString(context, PUSH_REG_ID_KEY, pushRegistrationId);
    	}
    	else
    	{
    		// Reached for an unchanged id or when there is no context; validatePushRegistration
    		// later persists an id that was set here without a context.
    		AFPushManager.getInstance().pushRegistrationId = pushRegistrationId;
    	}
    	
        if (AFConfig.isTestMode())
        {
            AFLogger.i_ex("setPushRegistrationIdentifier() with " + pushRegistrationId);
        }
    }
    
    /**
     * Resolution order: in-memory field, then shared preferences (only with a context), then the
     * string "null"; the result is never null or empty.
     */
    public static String getPushRegistrationId()
    {
    	String registration = AFPushManager.getInstance().pushRegistrationId;
    	Context context = AFActivityManager.getInstance().getApplicationContext();
    	
    	if (registration == null && context != null)
    	{
    		registration = AFSharedPreference.getString(context, PUSH_REG_ID_KEY);
    	}
    	
    	if (registration == null || registration.length() == 0)
    	{
    		registration = "null";
    	}
    	
        return registration;
    }
    
    /**
     * False for the "null" placeholder as well as for null or empty.
     */
    public static boolean hasPushRegistrationId()
    {
    	String registration = AFPushManager.getPushRegistrationId();
    			
    	if (registration == null || registration.length() == 0 || registration.equals("null"))
    	{
    		return false;
    	}
    	
    	return true;
    }
    
    public static void validatePushRegistration()
    {
    	boolean doUpdate = false;
    	
    	Context context = AFActivityManager.getInstance().getApplicationContext();
    	if (context != null)
    	{
    		String curRegistration = AFPushManager.getInstance().pushRegistrationId;
    		String prevRegistration = AFSharedPreference.getString(context, PUSH_REG_ID_KEY);
    		
    		// Only a real id held in memory can trigger an update; the placeholder "null" is never
    		// pushed to storage here.
    		if (curRegistration != null && !curRegistration.equals("null"))
    		{
    			// An id held but not yet stored, e.g. set before there was a context.
    			if (!curRegistration.equals(prevRegistration))
    			{
    				doUpdate = true;
    			}
    		}
    	}
    	
    	if (doUpdate)
    	{
    		// Re-applies the current id through the setter, which then compares it with the stored
    		// one, so the change callback and the persisted copy run again.
    		String registration = getPushRegistrationId();
    		// Clearing the field makes the setter's comparison read the stored value, which
    		// differs by the check above, so the callback and the write both run.
    		AFPushManager.getInstance().pushRegistrationId = null;
    		AFPushManager.setPushRegistrationId(registration);
    	}
    }
    
    @SuppressWarnings("unchecked")
	public static void handleBaiduPushRegistration(Intent intent)
    {
		if (intent == null)
		{
			setPushRegistrationId(null);
			return;
		}
		
		String method = intent.getStringExtra("method");
		int errorCode = intent.getIntExtra("error_msg", 0);
		String content = "";
		
		if (intent.getByteArrayExtra(PUSH_BAIDU_EXTRA_CONTENT) != null)
		{
			// The content bytes are decoded with the platform default charset before JSON parsing.
			content = new String(intent.getByteArrayExtra(PUSH_BAIDU_EXTRA_CONTENT));
		}
		
		if (method.equals("method_bind") && errorCode == 0)
		{

            try
            {
				JSONObject jsonContent = new JSONObject(content);
				// getJSONObject and getString throw when a key is missing, so any malformed
				// response ends in the warning below and leaves the id unchanged.
				JSONObject responseParams = jsonContent.getJSONObject("response_params");

				String channelId = responseParams.getString("channel_id");
				String deviceToken = responseParams.getString("user_id");
				
				if (deviceToken != null && channelId != null)
				{
	            	HashMap baiduMap = new HashMap();
	            	baiduMap.put("user_id", deviceToken);
	            	baiduMap.put("channel_id", channelId);
	            	
	            	Gson gson = new Gson();
	            	// The registration id is the two values serialized as one JSON object, e.g.
	            	// user_id "u1" and channel_id "c9" give a two-key object string, with key
	            	// order set by HashMap.
	            	String pushRegistrationId = gson.toJson(baiduMap);
					setPushRegistrationId(pushRegistrationId);
					AFLogger.d("BaiduPush Bind Done! : " + pushRegistrationId);
				}
            }
            catch (Exception e)
            {
            	AFLogger.w_ex("BaiduPush could not parse json infos with following error=" + e + ", content=" + content);
            }
		}
		else
		{
            // Bind Fail
			AFLogger.w_ex("BaiduPush could not bind its service with following error: errorCode=" + errorCode + ", content=" + content);
		}
    }
    
    /**
     * Sends on the UI thread of the current activity. With no activity it does nothing and logs
     * nothing; retryCount is not changed here, so callers must call increaseRetryCount for the cap
     * to take effect.
     */
    public void requestRegistration()
    {
    	if (AFActivityManager.getInstance().getApplicationContext() != null)
    	{
    		if (retryCount >= maxRetryCount)
    		{
    			AFLogger.d("requestRegistration = Max retryCount reached :: " + maxRetryCount);
    		}
    		else
    		{
	    		Activity activity = AFActivityManager.getInstance().getActivity();
	    				
	    		if (activity != null)
	    		{
			    	activity.runOnUiThread(new Runnable(){
						@Override
						public void run()
						{
				    		AFLogger.d("requestRegistration = Send :: " + AFUserProfile.getInstance().getDeviceMarketAppId());
				    		AFRequestManager.getInstance().requestPushRegistration();
						}
			    	});
	    		}
    		}
    	}
    	else
    	{
    		AFLogger.d("requestRegistration = Fail to send :: getDeviceMarketAppId=" + AFUserProfile.getInstance().getDeviceMarketAppId() + ", push_id=" + AFPushManager.getPushRegistrationId());
    	}
    }
    
    public void requestRegistrationAfter(long millis)
    {
    	// Stopping first keeps at most one pending retry; a new delay replaces the old one.
    	retryTimer.stop();
    	// The task runs on the timer's thread and only calls requestRegistration, which moves the
    	// actual send to the UI thread.
    	retryTimer.start(millis, new TimerTask(){
			@Override
			public void run()
			{
				requestRegistration();							
			}
    	});
    }
    
    /**
     * Also resets the counter, re-enabling requestRegistration after the cap was reached.
     */
    public void cancelRegistrationRequest()
    {
    	retryTimer.stop();
    	retryCount = 0;
    }
    
    public void increaseRetryCount()
    {
    	retryCount++;
    }
    
    /**
     * Holds the overlay and managers so it can hide the view and unregister itself from the
     * callback.
     */
    private static class AFPhoneStateListener extends PhoneStateListener
    {
    	private AFImagePushView pushView;
    	private WindowManager wm;
    	private TelephonyManager tm;
    	
    	public AFPhoneStateListener(AFImagePushView pushView, WindowManager wm, TelephonyManager tm)
        {
    		this.pushView = pushView;
    		this.wm = wm;
    		this.tm = tm;
        }
    	
    	@Override
        public void onCallStateChanged(int state, String incomingNumber)
        {
            super.onCallStateChanged(state, incomingNumber);
            
            // Ringing and off-hook both dismiss the overlay; idle leaves it showing.
            if (state != TelephonyManager.CALL_STATE_IDLE)
            {
            	pushView.hide(wm);
            	tm.listen(this, PhoneStateListener.LISTEN_NONE);
            }
        }
    }
    
    /**
     * Plain holder for three integer ids; the fields are public with no behavior.
     */
    public static class AFPushToken
    {
    	public int push_notification_id;
    	public int push_notification_content_id; 
    	public int fc_id;
    }
}
