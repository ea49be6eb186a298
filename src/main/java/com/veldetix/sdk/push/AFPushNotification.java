/*
 * Turns a push Intent's extras into an Android Notification, together with the settings that an
 * image window needs. The constructor calls generateNotification once. That method reads the
 * extras and two optional JSON blocks into fields, then calls buildNotification. rebuild() repeats
 * only the build step, so field changes made later, such as setImage, reach the Notification only
 * after it is called. Any error while reading the template settings drops the instance to the
 * text-only template. The static customPendingFlags applies to instances constructed after it is
 * set.
 */
package com.veldetix.sdk.push;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.view.WindowManager;

import com.veldetix.ads.VeldeTixPushActivity;
import com.veldetix.sdk.util.AFResourceUtil;
import com.veldetix.sdk.util.AFUtility;
import com.google.gson.Gson;

import java.util.Arrays;

/**
 * Fresca Push Notification インスタンス
 *
 */
public class AFPushNotification {

	//カスタム Notification PendingIntent フラグ設定値
	public static int customPendingFlags = -1;
	//カスタム Notification Activityフラグ設定値
	public static int customIntentFlags = -1;

	//テンプレートタイプ
	public static final String PUSH_TEMPLATE_TYPE_TEXT_ONLY = "text_only";
	/**
	 * Only these two template values pass the check in generateNotification; any other value, or
	 * null, is replaced by text_only.
	 */
	public static final String PUSH_TEMPLATE_TYPE_IMAGE = "image";
	//イメージテンプレートレイアウトタイプ
	public static final String PUSH_LAYOUT_TYPE_OVERLAY = "overlay";
	//Congifのイメージタイプ
	public static final String PUSH_IMAGE_SRC_LOCAL = "local";
	public static final String PUSH_IMAGE_SRC_SERVER = "server";
	//Configのイメージウィンドウ表示タイプ
	public static final String PUSH_IMAGE_VIEW_TYPE_ALERT = "alert";
	/**
	 * In the template JSON, "phone" selects TYPE_PRIORITY_PHONE and "alert" selects
	 * TYPE_SYSTEM_ALERT for imageWindowViewType; any other value makes the template fall back to
	 * text_only.
	 */
	public static final String PUSH_IMAGE_VIEW_TYPE_PHONE = "phone";
	//Configのイメージウィンドウ表示モード（LockScreenのみ表示, Push通知を向け以外の場合は通常Push, 常に表示）
	public static final String PUSH_IMAGE_VIEW_MODE_LOCK_ONLY = "lock_only";
	public static final String PUSH_IMAGE_VIEW_MODE_WITHOUT_FULLSCREEN = "without_fullscreen";
	public static final String PUSH_IMAGE_VIEW_MODE_ALWAYS = "always";

	private String title = null;
	private String message = null;
	private String tickerText = null;
	private String clickUrl = null;
	/**
	 * Handed back to VeldeTixPushActivity as the ad_fresca_push_token extra when the notification
	 * is tapped.
	 */
	private String pushToken = null;

	/**
	 * The image-template fields below are filled only while an image template is being read, in
	 * the order its checks run; a text-only notification leaves them null.
	 */
	private String layout;
	private String imageSourceType;
	private String imagePath;
	private String actionButtonText;
	private String closeButtonText;
	/**
	 * A non-null image combined with useBigPictureStyle switches buildNotification to
	 * BigPictureStyle. For server images it stays null until setImage supplies one and rebuild()
	 * is called.
	 */
	private Drawable image;

	private String notificationSettingJSON;
	private String templateJSON;

	private String template;
	/**
	 * Starts as TYPE_PHONE, a value the template JSON itself never produces, because "phone" maps
	 * to TYPE_PRIORITY_PHONE.
	 */
	private int imageWindowViewType = WindowManager.LayoutParams.TYPE_PHONE;
	private String imageWindowVisibleMode = PUSH_IMAGE_VIEW_MODE_LOCK_ONLY;
	//イメージ外タッチ時に閉じるかのフラグ
	private boolean isBackgroundCloseView = false;
	//イメージウィンドウ: true -> BigPictureStyle を使う, false -> BigTextStyle を使う
	private boolean useBigPictureStyle = true;  //default is true

	/**
	 * Replaced as a whole by rebuild(), while setDefaults and setSound write into the current
	 * instance.
	 */
	private Notification notification;
	private Context context;

	private Class<?> targetClass;
	/**
	 * Inputs for PendingIntent.getActivity and the builder, kept as fields so that rebuild()
	 * produces the same notification from them.
	 */
	private int pendingIntentFlags;
	private boolean isAutoCancelled;
	private int defaults;
	private int requestCode;
	private long when;
	private int icon;

	public AFPushNotification(Context context,
								Intent intent,
								Class<?> targetClass,
								String packageLabel,
								int icon,
								long when) {
		// Because the Notification is built inside the constructor, a change to customPendingFlags
		// only shows in instances created afterwards.
		this.notification = generateNotification(
				context, intent, targetClass, packageLabel, icon, when);
	}

	@SuppressLint("NewApi")
	private Notification generateNotification( Context context,
												Intent intent,
												Class<?> targetClass,
												String packageLabel,
												int icon,
												long when) {

		// Context and target class are stored before parsing because buildNotification and
		// rebuild() read them later.
		this.context = context;
		this.targetClass = targetClass;
		title = AFUtility.getStringFromBundle(intent, "ad_fresca_title");
		message = AFUtility.getStringFromBundle(intent, "ad_fresca_message");
		tickerText = AFUtility.getStringFromBundle(intent, "ad_fresca_ticker");
		clickUrl = AFUtility.getStringFromBundle(intent, "ad_fresca_click_url");
		pushToken = AFUtility.getStringFromBundle(intent, "ad_fresca_push_token");

		notificationSettingJSON =
				AFUtility.getStringFromBundle(intent, "ad_fresca_notification_settings");

		templateJSON =
				AFUtility.getStringFromBundle(intent, "ad_fresca_template_settings");

		this.icon = icon;
		this.when = when;
		// These defaults hold when no settings JSON arrives. A settings JSON that is present but
		// lacks keys uses NotificationSetting's own initial values instead, so the pending flags
		// then become FLAG_ONE_SHOT rather than FLAG_UPDATE_CURRENT.
		this.pendingIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT;
		this.isAutoCancelled = true;
		this.defaults = 0;
		this.requestCode = 0;

		// set title
		if (title == null || title.length() == 0) {
			title = packageLabel;
		}

		// set ticker text
		if (tickerText == null || tickerText.length() == 0) {
			tickerText = message;
		}

		// set notification setting
		if (notificationSettingJSON != null) {
			// A parse failure leaves the defaults above in place; a JSON that parses overwrites
			// all four of them.
			try {
				//Notification setting
				Gson gson = new Gson();
				NotificationSetting notificationSetting =
						gson.fromJson(notificationSettingJSON, NotificationSetting.class);

				this.pendingIntentFlags = notificationSetting.pending_intent_flags;
				this.isAutoCancelled = notificationSetting.auto_cancel_flag;
				this.defaults = notificationSetting.defaults;
				this.requestCode = notificationSetting.request_code;

			} catch (Exception e) {
				// ignore error
			}
		}

		// A static override set here wins over any pending_intent_flags parsed from the settings
		// JSON; when unset, the parsed value, or FLAG_UPDATE_CURRENT without settings, is used.
		if (customPendingFlags != -1) {
			this.pendingIntentFlags = customPendingFlags;
		}

		//Template setting
		try {
			// A missing template JSON goes through the same catch as a bad one, which yields
			// text_only.
			if (templateJSON == null) {
				throw new Exception("Template JSON is null");
			}

			Gson gson = new Gson();
			TemplateSetting templateSetting =
					gson.fromJson(templateJSON, TemplateSetting.class);

			// テンプレートタイプ取得&エラーチェック
			template = templateSetting.template;
			// For example, {"template":"video"} fails here and becomes text_only, while an absent
			// key keeps TemplateSetting's default text_only and skips the image block.
			if (template == null ||
					!Arrays.asList(new String[]{PUSH_TEMPLATE_TYPE_TEXT_ONLY,
												PUSH_TEMPLATE_TYPE_IMAGE}).contains(template)) {
				throw new Exception("Invalid template");
			}

			// A missing image_view_settings object or a null view_type raises an exception inside
			// this block, and the catch turns that into text_only.
			if (template.equals(PUSH_TEMPLATE_TYPE_IMAGE)) {
				// レイアウトタイプ取得&エラーチェック
				layout = templateSetting.image_view_settings.layout;
				if (layout == null ||
						!Arrays.asList(new String[]{PUSH_LAYOUT_TYPE_OVERLAY}).contains(layout)) {
					throw new Exception("Invalid layout");
				}

				// イメージタイプ取得&エラーチェック
				imageSourceType = templateSetting.image_view_settings.image_source;
				if (imageSourceType == null ||
						!Arrays.asList(new String[]{PUSH_IMAGE_SRC_LOCAL,
													PUSH_IMAGE_SRC_SERVER}).contains(imageSourceType)) {
					throw new Exception("Invalid imageSourceType");
				}

				//イメージウィンドウViewタイプ取得&エラーチェック
				if (templateSetting.image_view_settings.view_type.equals(PUSH_IMAGE_VIEW_TYPE_PHONE)) {
					imageWindowViewType = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
				} else if(templateSetting.image_view_settings.view_type.equals(PUSH_IMAGE_VIEW_TYPE_ALERT)) {
					imageWindowViewType = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
				} else {
					throw new Exception("Invalid imageWindowViewType");
				}

				//イメージウィンドウ表示モード
				imageWindowVisibleMode = templateSetting.image_view_settings.visible_mode;
				if (imageWindowVisibleMode == null ||
						!Arrays.asList(new String[]{PUSH_IMAGE_VIEW_MODE_LOCK_ONLY,
													PUSH_IMAGE_VIEW_MODE_WITHOUT_FULLSCREEN,
													PUSH_IMAGE_VIEW_MODE_ALWAYS}).contains(imageWindowVisibleMode)) {
					throw new Exception("Invalid imageWindowVisibleMode");
				}

				// 画像取得用Path取得&エラーチェック
				imagePath = templateSetting.image_view_settings.image_path;
				if (imagePath == null || imagePath.length() == 0) {
					throw new Exception("Invalid imagePath");
				}

				// Local images are loaded now and must exist; server images are not fetched here,
				// so image stays null for them.
				if (imageSourceType.equals(PUSH_IMAGE_SRC_LOCAL)) {
					// 画像取得&エラーチェック(ご指定のローカルイメージがニ存在しない場合は例外)
					image = AFResourceUtil.getDrawableFromLocalResources(context, imagePath);
					if (image == null) {
						throw new Exception("Invalid local image");
					}
				}
				// アクション＆クローズボタン表示テキスト
				actionButtonText = templateSetting.image_view_settings.action_btn;
				closeButtonText = templateSetting.image_view_settings.close_btn;

				// イメージウィンドウの周りをタッチした時に完了ダイアログを閉じるかどうか
				this.isBackgroundCloseView = templateSetting.image_view_settings.bg_close_flag;

				// BigPictureStyleでイメージウィンドウを表示するかどうか
				this.useBigPictureStyle = templateSetting.image_view_settings.big_picture_style_flag;

			}

		} catch (Exception e) {
			// デフォールトとして TEXT テンプレートを利用する
			template = PUSH_TEMPLATE_TYPE_TEXT_ONLY;
		}

		// Fields assigned before a failing check, such as layout, keep their values even though
		// template is reset to text_only.
		return buildNotification();
	}

	/**
	 * Rebuilds from the current fields, for example after setImage. A sound set with setSound is
	 * not carried over, whereas setDefaults survives because it also updates the defaults field.
	 */
	void rebuild() {
		notification = buildNotification();
	}

	@SuppressLint("NewApi")
	private Notification buildNotification() {

		// Taps always go to VeldeTixPushActivity, which receives the click URL, target class and
		// token as extras; CLEAR_TOP with SINGLE_TOP reuses a running instance of it.
		Intent newIntent = new Intent(context, VeldeTixPushActivity.class);
		newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
						   Intent.FLAG_ACTIVITY_SINGLE_TOP);

		newIntent.putExtra("ad_fresca_click_url", clickUrl);
		newIntent.putExtra("ad_fresca_target_class", targetClass);
		newIntent.putExtra("ad_fresca_push_token", pushToken);

		// The flags are pendingIntentFlags, after any customPendingFlags override. The request
		// code distinguishes pending intents that share the same target Intent.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, requestCode,
															newIntent, pendingIntentFlags);

		Notification notification = null;
		try {
			Notification.Builder builder = new Notification.Builder(context)
					.setContentTitle(title)
					.setContentText(message)
					.setTicker(tickerText)
					.setContentIntent(pendingIntent)
					.setWhen(when)
					.setSmallIcon(icon)
					.setAutoCancel(isAutoCancelled);

			if (defaults != 0) { // avoid overwrite android default
				builder = builder.setDefaults(defaults);
			}

			// イメージ通知を使う場合と、テキスト通知を使う場合の切り替え
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				// The big-picture style needs both an image and the flag, otherwise the message is
				// expanded with BigTextStyle; either style is applied only on Jelly Bean and
				// above.
				if (image != null & this.useBigPictureStyle) {
					builder = builder.setStyle(new Notification
												.BigPictureStyle()
												.setBigContentTitle(title)
												.bigPicture(drawableToBitmap(image))
												.setSummaryText(message));
				} else {
					builder = builder.setStyle(new Notification
												.BigTextStyle()
												.setBigContentTitle(title)
												.bigText(message));
				}
			}

			notification =  builder.build();

		} catch (Error notUsed) {
			//Notificationに直接PendingIntentを登録する旧式の方法

			notification = new Notification(icon,
												message,
												when);
			// Reached when any Error is thrown while building through Notification.Builder. This
			// path sets the same icon, text, time and intent but applies no expanded style.
			notification.setLatestEventInfo(context,
												title,
												message,
												pendingIntent);
			// Auto-cancel and defaults are written onto the legacy object's own fields because the
			// builder calls that would have set them did not complete.
			if (isAutoCancelled) {
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
			}

			if (defaults != 0) { // avoid overwrite android default
				notification.defaults = defaults;
			}
		}

		return notification;
	}

	// Bitmapでイメージテンプレートを表示する場合は必要
	public static Bitmap drawableToBitmap (Drawable drawable) {
		Bitmap bitmap = null;

		// A BitmapDrawable hands back its own bitmap. Other drawables are drawn into a new
		// ARGB_8888 bitmap sized to their intrinsic width and height.
		if (drawable instanceof BitmapDrawable) {
			bitmap = ((BitmapDrawable)drawable).getBitmap();
		} else {
			bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
										drawable.getIntrinsicHeight(),
										Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			// The bounds must cover the whole canvas, since draw paints only within the drawable's
			// bounds.
			drawable.setBounds(0,
								0,
								canvas.getWidth(),
								canvas.getHeight());
			drawable.draw(canvas);
		}

		return bitmap;
	}

	//////////////////////////////////////////////
	//////////////////// Getters ////////////////
	/////////////////////////////////////////////

	public Notification getNotification() {
		return this.notification;
	}
	
	public Context getContext() {
		return context;
	}
	
	public String getTitle() {
		return title;
	}
	
	public String getMessage() {
		return message;
	}
	
	public String getTickerText() {
		return tickerText;
	}
	
	public String getClickUrl() {
		return clickUrl;
	}

	public String getImageSourceType() {
		return this.imageSourceType;
	}

	public String getImagePath() {
		return this.imagePath;
	}

	/**
	 * Read from the built Notification, so this is the PendingIntent created in buildNotification.
	 */
	public PendingIntent getContentIntent() {
		return getNotification().contentIntent;
	}

	/**
	 * Returns the Notification's value rather than the defaults field; the two match after
	 * setDefaults.
	 */
	public int getDefaults() {
		return notification.defaults;
	}

	public boolean isAutoCancelled() {
		return isAutoCancelled;
	}

	public int getRequestCode() {
		return requestCode;
	}

	public long getWhen() {
		return when;
	}

	public int getIcon() {
		return icon;
	}

	//////////////////////////////////////////////
	/////////////////// Setters /////////////////
	/////////////////////////////////////////////

	public void setDefaults(int defaults) {
		this.defaults = defaults;
		this.notification.defaults = defaults;
	}

	public void setSound(Uri sound) {
		// The sound lives only on the current Notification, so it must be set again after
		// rebuild().
		this.notification.sound = sound;
	}

	//////////////////////////////////////////////
	/////////////////// Others /////////////////
	/////////////////////////////////////////////

	public Uri getSoundUri() {
		return notification.sound;
	}

	/**
	 * Always text_only or image after construction, because every other value is caught and reset.
	 */
	String getTemplate() {
		return template;
	}

	public String getActionButtonText() {
		return actionButtonText;
	}

	public String getCloseButtonText() {
		return closeButtonText;
	}

	public Drawable getImage() {
		return image;
	}

	void setImage(Drawable image) {
		this.image = image;
	}

	/**
	 * One of TYPE_PHONE, TYPE_PRIORITY_PHONE or TYPE_SYSTEM_ALERT.
	 */
	int getImageWindowViewType() {
		return imageWindowViewType;
	}

	String getImageWindowVisibleMode() {
		return imageWindowVisibleMode;
	}

	boolean isBackgroundCloseView() {
		return isBackgroundCloseView;
	}

	String getToken() {
		return pushToken;
	}

	/**
	 * Gson target for the notification settings JSON. Since it has a no-argument constructor, keys
	 * absent from the JSON keep these initial values.
	 */
	private static class NotificationSetting {
		public int pending_intent_flags = PendingIntent.FLAG_ONE_SHOT;
		public boolean auto_cancel_flag = true;
		public int defaults = 0;
		public int request_code = 0;
	}

	/**
	 * Gson target for the template JSON; image_view_settings is read only when template is image.
	 */
	private static class TemplateSetting {
		public String template = AFPushNotification.PUSH_TEMPLATE_TYPE_TEXT_ONLY;
		public ImageViewSetting image_view_settings = null;

		private static class ImageViewSetting {
			public String layout = null;
			public String image_source = null;
			public String image_path = null;
			public String action_btn = null;
			public String close_btn = null;
			/**
			 * Used when the JSON omits view_type, and it maps to TYPE_SYSTEM_ALERT.
			 */
			public String view_type = AFPushNotification.PUSH_IMAGE_VIEW_TYPE_ALERT;
			public String visible_mode = AFPushNotification.PUSH_IMAGE_VIEW_MODE_LOCK_ONLY;
			public boolean bg_close_flag = false;
			public boolean big_picture_style_flag = true;
		}
	}
}
