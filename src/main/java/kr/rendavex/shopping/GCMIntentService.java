/*
 * Receives push messages and turns them into notifications when wish notifications are enabled in
 * AppConfig. Messages that the VeldeTix SDK recognises are built and shown by the SDK. All other
 * messages are read from the intent extras, dropped if addressed to another device or repeating
 * the last pkey, and shown through showNotification with an optional picture fetched by Picasso.
 * Registration is forwarded to MainActivity, and unregistration clears the SDK's push
 * registration.
 */
package kr.rendavex.shopping;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.veldetix.sdk.VeldeTix;
import com.veldetix.sdk.push.AFPushNotification;
import com.google.android.gcm.GCMBaseIntentService;
import com.squareup.picasso.Picasso;

import java.io.IOException;

public class GCMIntentService extends GCMBaseIntentService {

    @SuppressWarnings("hiding")
    @Override
    protected void onError(Context context, String errorId) {
    }

    /**
     * Lollipop and later get the white status icon; older versions use the launcher icon.
     */
    private static int getNotificationIcon() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) return R.drawable.ic_stat_white;
        else return R.drawable.ic_launcher;

    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        if (true == AppConfig.getInstance(context).isWishNotification()) {
            if (VeldeTix.isFrescaNotification(intent)) {
                AFPushNotification notification = VeldeTix.generateAFPushNotification(context, intent, MainActivity.class,
                        context.getString(R.string.app_name), getNotificationIcon(), System.currentTimeMillis());
                notification.setDefaults(Notification.DEFAULT_ALL);
                VeldeTix.showNotification(notification);
            } else {
                Bundle bundle = intent.getExtras();

                try {
                    //data parsing
                    String noti=bundle.getString("noti");
                    String did=bundle.getString("did");
                    String registrationId =MainActivity.loadRegistrationId(context);
                    String pkey = bundle.getString("pkey", null);
                    String beforePkey = ViewUtil.getPkey(context);
                    // A message is dropped when noti is missing, when did is non-empty and differs
                    // from the stored registration id, or when pkey is non-empty and equals the
                    // last saved pkey ignoring case. For example, a did of "" passes, and a
                    // repeated pkey "A1" after a saved "a1" is dropped.
                    if(noti == null || (did != null && did.length() > 0 && !did.equals(registrationId))
                            || (pkey != null && pkey.length() > 0 && pkey.equalsIgnoreCase(beforePkey))) return;
                    // The pkey is saved before display, so a redelivered message with the same
                    // pkey is skipped next time.
                    ViewUtil.savePkey(context, pkey);
                    Bitmap image;

                    // The title is always "ShopMall", and noti serves as both the body text and
                    // the ticker.
                    if(bundle.getString("imgurl", null)==null){
                        //이미지없는 결과
                        showNotification(getApplicationContext() ,noti, "ShopMall", noti, bundle , null);
                    }else {
                        //이미지있는 결과(Picasso사용해서 Bitmap으로 변환)
                        try {
                            // Picasso's blocking get() is used here; GCMBaseIntentService runs
                            // onMessage on a worker thread rather than the main thread.
                            image = Picasso.with(context).load(bundle.getString("imgurl")).get();
                        } catch (IOException e) {
                            // an image that cannot be fetched leaves the push without its picture
                            image = null;
                        }
                        showNotification(getApplicationContext() ,noti, "ShopMall", noti, bundle , image);
                    }


                } catch (Exception e) {
                    // push is dropped on any failure
                }
            }
        }
    }

    public static void showNotification(Context context, String message, String title,String ticker,  Bundle bundle,Bitmap image) {
        //파라미터에 각각에 맞는 정보가 순서대로 들어온다
        //context : getApplicationContext();
        //bundle 안드로이드용 GCM으로 들어온 번들객체..이거로 데이터 파싱해서 사용함
        //image 푸시에 같이 들어온 Bitmap객체 (이미지 안넘어온 경우에는 null)

        android.graphics.Bitmap icon = android.graphics.BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
        // Every notification uses the launcher bitmap as its large icon and the version-dependent
        // small icon.
        int iconResId = getNotificationIcon();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                //작은 아이콘 표시
                .setSmallIcon(iconResId)
                //큰 아이콘 : 기본값
                .setLargeIcon(icon)
                .setContentTitle(title)
                .setTicker(ticker)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message).setBigContentTitle(title))
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentText(message);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            builder.setLargeIcon(icon);

        // When a picture is present, the picture style replaces the big-text style set above, and
        // the message becomes its summary text.
        if(image!=null){
            builder.setStyle(new NotificationCompat.BigPictureStyle()
                    .bigPicture(image)
                    .setBigContentTitle(title)
                    .setSummaryText(message));
        }
        android.net.Uri uri = android.net.Uri.parse("tenwishapp://" + bundle.getString("url",""));
        android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_VIEW, uri);
        intent.putExtra("push",true);
        intent.putExtra("message",message);
        intent.putExtra("ikey",bundle.getString("ikey",""));
        intent.putExtra("pkey",bundle.getString("pkey",""));
        // With request code 0 and FLAG_UPDATE_CURRENT, an existing pending intent has its extras
        // replaced by this push's values.
        android.app.PendingIntent pendIntent = android.app.PendingIntent.getActivity(context, 0,intent , android.app.PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setContentIntent(pendIntent);
        builder.setAutoCancel(true);

        android.app.NotificationManager notificationManager =(android.app.NotificationManager) context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // Reusing id 111 means each new push replaces the previous notification instead of adding
        // another one.
        notificationManager.notify(111, builder.build());
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {
        // Storing and handling the new registration id is delegated to MainActivity.
        MainActivity.onRegistered(context, registrationId);
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
        // Unregistration passes null to the SDK, clearing its push registration.
        VeldeTix.handlePushRegistration(null);
    }
}
