/*
 * Static helpers shared across the app for screen measurement, price and number formatting, URL
 * and Base64 coding, hashing, stored preferences, screen animations and network checks. The
 * navigation helpers pick a path based on whether MainActivity.instance is set. When it is null
 * they start MainActivity with intent extras describing the destination. When it is set they post
 * an event on the shared EventBus or start an activity from that instance. connectWithRetry and
 * startPaymentRequest share the static retryCount and call each other, so that a request that
 * failed for lack of network can be tried again.
 */
package kr.rendavex.shopping;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.Html;
import android.text.Spanned;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import kr.rendavex.shopping.event.GoHomeEvent;
import kr.rendavex.shopping.event.ListScreenParams;
import kr.rendavex.shopping.event.AlertEvent;
import kr.rendavex.shopping.event.ShowSearchDetailEvent;
import kr.rendavex.shopping.event.ShowBrandDetailEvent;
import kr.rendavex.shopping.event.WebScreenState;
import kr.rendavex.shopping.login.DeviceIdentifier;
import kr.rendavex.shopping.login.InappMessageRequest;

import com.veldetix.sdk.VeldeTix;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no per-instance state; every member is static, and retryCount is the only mutable field.
 */
public class ViewUtil {

	/**
	 * Counts the offline prompts shown by connectWithRetry. A message from the server or a
	 * successful online check resets it to 0. startPaymentRequest reads it to decide whether a
	 * silent failure is sent back through connectWithRetry.
	 */
	static int retryCount = 0;

	public static Point getImageSizeDp(Resources res, int id) {

		BitmapFactory.Options options = new BitmapFactory.Options();
		// With inJustDecodeBounds set, only outWidth and outHeight are filled in, so no bitmap
		// memory is allocated.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, id, options);

		double width = options.outWidth;
		double height = options.outHeight;

		// The decoded size is multiplied by density and then halved; at density 3.0, bounds of
		// 200x100 give 300x150.
		width = (width * res.getDisplayMetrics().density) / 2;
		height = (height * res.getDisplayMetrics().density) / 2;

		return new Point((int) Math.round(width), (int) Math.round(height));
	}

	public static Point getScreenSize(Context context) {

		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		display.getMetrics(metrics);

		// actionBarHeight is scaled below, but only the raw display metrics go into the returned
		// Point.
		int actionBarHeight = 25;

		actionBarHeight = (int) Math.ceil(actionBarHeight
				* context.getResources().getDisplayMetrics().density);

		Point size = new Point();
		size.x = metrics.widthPixels;
		size.y = metrics.heightPixels;

		return size;
	}

	public static int getStatusBarHeight(Context context) {

		// Starts from 25 dp and converts to pixels, rounding up. Density 0.75 gives ceil(18.75) =
		// 19, and density 3.0 gives 75.
		int barHeight = 25;
		barHeight = (int) Math.ceil(barHeight
				* context.getResources().getDisplayMetrics().density);

		// Keeps the result at 19 px or more; density 0.5 gives ceil(12.5) = 13, which is raised to
		// 19.
		if (barHeight < 19)
			barHeight = 19;

		return barHeight;
	}

	public static Point getContentSize(Context context) {

		int statusBarHeight = getStatusBarHeight(context);

		Point screenSize = getScreenSize(context);
		// Subtracts the estimated status bar from the full display height; a 1080x1920 display at
		// density 3.0 gives 1080x1845. getScreenSize returns a new Point each call, so changing it
		// here affects no other caller.
		screenSize.y -= statusBarHeight;

		return screenSize;
	}

	public static int getContentWidth(Context context) {

		return getContentSize(context).x;
	}

	/**
	 * Decodes with the URL_SAFE alphabet ('-' and '_' in place of '+' and '/') and reads the bytes
	 * as UTF-8.
	 */
	public static String decodeBase64(String encodedString) {

		byte[] bytes = base64ToBytes(encodedString);

		return new String(bytes, Charset.forName("UTF-8"));
	}

	public static byte[] base64ToBytes(String input) {

		return Base64.decode(input, Base64.URL_SAFE);
	}

	public static String formatPrice(int price) {

		// Groups digits in threes with no decimals, so 1234567 becomes "1,234,567".
		DecimalFormat format = new DecimalFormat("#,##0");
		return format.format(price);
	}

	public static Spanned formatPriceHtml(int price, String formatted,
			String color) {

		String priceString = formatPrice(price);

		// The formatted price is drawn in grey with the won sign, followed by the second string in
		// the caller's color. Both strings are inserted into the markup without escaping.
		return Html
				.fromHtml("<font color=\"rgb(129,129,129)\">" + priceString
								+ "원&nbsp;&nbsp<font color=\"" + color + "\">"
								+ formatted + "</font>");
	}

	/**
	 * The parameter holds a dp value despite its name. It is scaled by density and rounded by
	 * adding 0.5 before the cast: 10 dp at density 2.625 gives (int)26.75 = 26. A null context
	 * returns 0.
	 */
	public static int dpToPx(Context context, double px) {

		if (context == null)
			return 0;

		Resources r = context.getResources();
		return (int)(px * r.getDisplayMetrics().density + 0.5);
	}

	/**
	 * Sends the request right away when the network is up. Otherwise it shows a retry prompt, up
	 * to 10 times in a row. Starting from 0, offline calls 1 to 10 raise retryCount to 10; the
	 * 11th shows a final failure notice and resets the count.
	 */
	public static void connectWithRetry(final Context context, final String ikey, final String pkey) {

		// With no main screen yet, the keys are passed to MainActivity as extras through
		// routeScheme, with a null url.
		if(MainActivity.instance == null) {
			// the home screen starts first and sends the request with these keys
			routeScheme(context, null, false, "", ikey, pkey);
			return;
		}

		if (!isNetworkAvailable(MainActivity.instance)) {
			if(retryCount >= 10) {
				retryCount =0;
				new AlertDialog.Builder(BaseActivity.getTopActivity())
						.setMessage("죄송합니다. 네트워크가 불안정하여 처리에 실패했습니다.")
						.setPositiveButton("확인", null)
						.create()
						.show();
			} else {
				++retryCount;
				new AlertDialog.Builder(BaseActivity.getTopActivity())
						.setMessage("인터넷 연결 혹은 서버 연결이 원활하지 않습니다.\n잠시후 다시 시도해 주세요.")
						.setPositiveButton("재시도", new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The retry button calls startPaymentRequest directly, so
								// retryCount stays above 0. That lets a silent failure in the
								// callback come back through connectWithRetry.
								startPaymentRequest(BaseActivity.getTopActivity(), ikey, pkey);
							}

						})
						.setNegativeButton("취소", null)
						.create()
						.show();
			}
		} else {
			// A successful network check clears the count, so a later silent failure is not
			// retried automatically.
			retryCount = 0;
			startPaymentRequest(context, ikey, pkey);
		}

	}

	/**
	 * MainActivity.instance must be set, because its contentContainer is bound as the listener's
	 * view.
	 */
	static void startPaymentRequest(final Context context, final String ikey, final String pkey) {

		String uuid = DeviceIdentifier.getAndroidId(context);

		final InappMessageRequest inappRequest = new InappMessageRequest(ikey, uuid, pkey);
		inappRequest.bindListener(MainActivity.instance.contentContainer, new Callback() {
			@Override
			public void onResult(Object param1, Object param2) {
				String msg;
				// isSuccess() selects which message is reported: resultMessage when it is true,
				// errorMessage otherwise.
				if (inappRequest.isSuccess()) {
					msg = inappRequest.resultMessage;
				} else {
					msg = inappRequest.errorMessage;
				}

				// A non-empty message is shown through an AlertEvent and ends the retry cycle. An
				// empty one after a failure re-enters connectWithRetry only while retryCount is
				// above 0.
				if (msg != null && msg.length() > 0) {
					EventBus.getBus().post(new AlertEvent(msg));
					retryCount =0;
				} else if (retryCount > 0 && !inappRequest.isSuccess()) {
					connectWithRetry(context, ikey, pkey);
				}
			}
		});

		inappRequest.requestData();
	}

	public static void openKakaoPay(final Context context, String type) {
		if (MainActivity.instance != null) {

			Intent intent = new Intent(MainActivity.instance, SchemeReceiver.class);
			intent.putExtra("kakaopay", type);

			// The type is stored on MainActivity before SchemeReceiver starts. Nothing happens
			// when MainActivity.instance is null.
			MainActivity.instance.pendingPaymentResult = type;

			// FLAG_ACTIVITY_NEW_TASK is needed when context is not an Activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	public static void openCategory(final Context context, String id) {
		if (MainActivity.instance == null) {
			Intent intent = new Intent(context, MainActivity.class);
			// MainActivity reads deepLinkType and the id extra when it starts fresh.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("deepLinkType", "category");
			intent.putExtra("categoryId", id);

			context.startActivity(intent);
		} else {
			// With the main screen running, a list screen is opened through the bus without
			// animation. The category id is spliced into JSON text. An id containing a double
			// quote makes that text invalid; the exception is printed, setParams is skipped, and
			// the params are still posted.
			ListScreenParams params = new ListScreenParams();
			params.animate = false;
			try {
				JSONObject data = new JSONObject("{\"categoryid\":\"" + id + "\",\"displaytype\":\"new\"}");
				params.setParams(data);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			EventBus.getBus().post(params);
		}

	}

	/**
	 * Only posts GoHomeEvent; when MainActivity.instance is null, nothing happens and the context
	 * is unused.
	 */
	public static void openHome(final Context context) {
		if (MainActivity.instance != null) {
			EventBus.getBus().post(new GoHomeEvent());
		}
	}

	/**
	 * Same two-way choice as openCategory: a fresh MainActivity with deepLinkType "brand" and
	 * brandId, or a ShowBrandDetailEvent on the bus.
	 */
	public static void openBrand(final Context context, String id) {
		if (MainActivity.instance == null) {
			Intent intent = new Intent(context, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("deepLinkType", "brand");
			intent.putExtra("brandId", id);

			context.startActivity(intent);
		} else {
			EventBus.getBus().post(new ShowBrandDetailEvent(id));
		}
	}

	public static void openSearch(final Context context, String searchString) {
		if (MainActivity.instance == null) {
			Intent intent = new Intent(context, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("deepLinkType", "search");
			intent.putExtra("keyword", searchString);

			context.startActivity(intent);
		} else {
			EventBus.getBus().post(new ShowSearchDetailEvent(searchString));
		}
	}

	/**
	 * With no main screen, MainActivity is started with a command extra naming LoginActivity.
	 * Otherwise the choice depends on SessionState.initialized: SchemeReceiver when it is true,
	 * LoginActivity when it is false.
	 */
	public static void openLogin(final Context context) {
		Intent intent;
		if (MainActivity.instance == null) {
			intent = new Intent(context, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("command", LoginActivity.class.getSimpleName());
		} else {
			if (SessionState.initialized) {
				intent = new Intent(MainActivity.instance, SchemeReceiver.class);
			} else {
				intent = new Intent(MainActivity.instance, LoginActivity.class);
			}
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}

		context.startActivity(intent);
	}

	/**
	 * Passes empty strings rather than null for the keys, so routeScheme never takes its
	 * SchemeReceiver branch from here.
	 */
	public static void openUrl(final Context context, String url) {
		routeScheme(context, url, false, "", "", "");
	}

	/**
	 * Picks one of four routes. With no main screen it always starts MainActivity. A non-empty url
	 * that is not from a push is shown in the web screen through the bus, with no extras sent. If
	 * url, ikey and pkey are all null, it starts SchemeReceiver. Every other case restarts
	 * MainActivity with CLEAR_TOP.
	 */
	public static void routeScheme(final Context context, String url, boolean isPush, String message, String ikey, String pkey) {

		Intent intent;

		if(MainActivity.instance == null) {
			intent = new Intent(context, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Log.d("scheme", "main is null");
		} else  {
			if(url != null && url.length()>0 && !isPush)  {
				EventBus.getBus().post(new WebScreenState(url, "", "", true));

				return;
			} else if(url == null && ikey == null && pkey == null) {
				intent = new Intent(MainActivity.instance, SchemeReceiver.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Log.d("scheme", "url, ikey, pkey is null");
			} else {
				intent = new Intent(MainActivity.instance, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Log.d("scheme", "main.class");
			}
		}

		// The extras are added for all three intent routes; a null url or key is stored as null.
		intent.putExtra("url", url);
		intent.putExtra("ikey", ikey);
		intent.putExtra("pkey", pkey);
		// The flag is added only for push; MainActivity would see the extra as absent otherwise,
		// not false.
		if(isPush) intent.putExtra("is push", true);

		intent.putExtra("message", message);

		context.startActivity(intent);
	}

	public static boolean isKakaoLinkScheme(String url, Context context) {
		if (url == null)
			return false;
		// Matches anywhere in the url the scheme string resource followed by "://kakaolink", with
		// case respected.
		return url.contains(context.getResources().getString(R.string.kakao_scheme) + "://kakaolink");
	}

	public static String getUrlQueryParameter(String url, Context context) {

		String value = null;

		if(url != null) {
			Uri uri = Uri.parse(url);

			// Uri.getQueryParameter returns the decoded value of the first url parameter. A query
			// of "url=abc" gives "abc", while "url=" or a missing parameter gives null.
			value = uri.getQueryParameter("url");
			if (value == null || value.isEmpty())
				value = null;
		}

		return value;
	}

	public static boolean isExternalStorageMounted() {

		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			return true;

		return false;
	}

	public static boolean isExternalStorageReadable() {

		String state = Environment.getExternalStorageState();
		// A read-only mount counts as readable, unlike in isExternalStorageMounted.
		if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			return true;
		}
		return false;

	}

	public static void savePkey(final Context context, String pkey) {
		// savePkey and getPkey share the private preference file "pkey" and key "pkey"; getPkey
		// returns "" until something is saved.
		SharedPreferences prefs = context.getSharedPreferences("pkey", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("pkey", pkey);
		// apply() writes to disk in the background, though the new value is readable from the same
		// preferences right away.
		editor.apply();
	}

	public static String getPkey(final Context context) {
		SharedPreferences prefs = context.getSharedPreferences("pkey", Context.MODE_PRIVATE);

		return prefs.getString("pkey", "");
	}

	public static void showViews(View ... views)
	{
		for(View view : views) view.setVisibility(View.VISIBLE);
	}

	public static void hideViews(View ... views) {
		// INVISIBLE keeps each view's space in the layout, unlike GONE.
		for(View view : views) view.setVisibility(View.INVISIBLE);
	}

	public static RelativeLayout.LayoutParams createFullLayoutParams() {
		return new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
	}

	public static void updateBadge(int count, TextView view, View parent) {
		// counts above 999 are shown as 999
		int badgeCount;
		if(count > 999) {
			badgeCount = 999;
		} else {
			badgeCount = count;
		}

		// The check uses the raw count, so zero or negative values hide the badge and leave the
		// margin unchanged.
		if (count <= 0) {
			view.setVisibility(View.INVISIBLE);
		} else {
			view.setVisibility(View.VISIBLE);
			// The parent's layout params must be MarginLayoutParams for this cast to succeed.
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) parent.getLayoutParams();

			int margin = 5;
			// The left margin grows with the digit count: 5 gives 0 dp, 42 gives 2 dp, and 1500,
			// shown as 999, gives 7 dp.
			if (badgeCount < 10) {
				params.leftMargin = ViewUtil.dpToPx(parent.getContext(), margin - 5);
			} else if (badgeCount < 100) {
				params.leftMargin = ViewUtil.dpToPx(parent.getContext(), margin - 3);
			} else {
				params.leftMargin = ViewUtil.dpToPx(parent.getContext(), margin + 2);
			}

			view.setText(String.valueOf(badgeCount));
		}
	}

	public static String formatNumber(int num) {

		DecimalFormat formatter = new DecimalFormat("#,###,###");
		return formatter.format(num);
	}

	/**
	 * Adds the delimiter after every element but the last: ["a","b","c"] with "," gives "a,b,c",
	 * and an empty list gives "".
	 */
	public static String joinStrings(List<String> strings, String delimiter) {
		String result = "";

		int i = 0;
		for (String s : strings) {
			if (i == strings.size() - 1)
				result += s;
			else result += s + delimiter;
			i += 1;
		}

		return result;
	}

	/**
	 * Reads openType from params case-insensitively. An unknown or missing type still applies the
	 * slide-in transition but returns false, and so does null params.
	 */
	public static boolean applyOpenAnimation(Activity activity, JSONObject params) {
		String openType = "";
		boolean animating = true;

		try {
			if (params != null) {
				if (params.has("openType")) {
					openType = params.getString("openType");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (openType.equalsIgnoreCase("OPEN_TYPE__FROM_RIGHT")) {
			activity.overridePendingTransition(R.anim.slide_in,
					android.R.anim.fade_out);
		} else if (openType.equalsIgnoreCase("OPEN_TYPE__FROM_BOTTOM")) {
			activity.overridePendingTransition(R.anim.slide_up,
					android.R.anim.fade_out);
		} else {
			animating = false;
			activity.overridePendingTransition(R.anim.slide_in,
					android.R.anim.fade_out);
		}

		return animating;
	}

	public static boolean applyCloseAnimation(Activity activity, JSONObject params) {
		String openType = "";
		boolean animating = true;

		try {
			if (params != null) {
				// Unlike applyOpenAnimation, there is no has() check. A missing openType throws
				// JSONException, which is printed and leaves openType empty, so no transition is
				// set and false is returned.
				openType = params.getString("openType");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (openType.equalsIgnoreCase("OPEN_TYPE__FROM_RIGHT")) {
			activity.overridePendingTransition(android.R.anim.fade_in,
					R.anim.slide_out);
		} else if (openType.equalsIgnoreCase("OPEN_TYPE__FROM_BOTTOM")) {
			activity.overridePendingTransition(android.R.anim.fade_in,
					R.anim.slide_down);
		} else {
			animating = false;
		}

		return animating;
	}


	public static void animateSlideUp(Activity activity)
	{
		activity.overridePendingTransition(R.anim.slide_up,
				android.R.anim.fade_out);
	}

	public static void animateSlideDown(Activity activity)
	{
		activity.overridePendingTransition(android.R.anim.fade_in,
				R.anim.slide_down);
	}

	public static void animateSlideIn(Activity activity)
	{
		activity.overridePendingTransition(R.anim.slide_in,
				android.R.anim.fade_out);
	}

	public static void animateSlideOut(Activity activity)
	{
		activity.overridePendingTransition(android.R.anim.fade_in,
				R.anim.slide_out);
	}

	public static void animateFade(Activity activity)
	{
		activity.overridePendingTransition(R.anim.fade_in,
				R.anim.fade_out);
	}

	public static String decodeUrlString(String urlString) {
		// %20 is turned into '+' and the characters ! ' ( ) ~ into escapes before URLDecoder runs,
		// and URLDecoder turns them back. A literal '+' in the input also decodes to a space. A
		// malformed escape makes URLDecoder throw IllegalArgumentException, which is not caught
		// here.
		String string = urlString.replaceAll("%20","+")
				.replaceAll("!",    "\\%21")
				.replaceAll("'",    "\\%27")
				.replaceAll("\\(",  "\\%28")
				.replaceAll("\\)",  "\\%29")
				.replaceAll("~", 	"\\%7E");

		try {
			string = URLDecoder.decode(string, "UTF-8");

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return string;
	}

	public static String encodeUrlString(String urlString) {
		try {
			String string = URLEncoder.encode(urlString, "UTF-8");

			// Undoes URLEncoder's form-style output for spaces and five characters: "a b!(c)" is
			// encoded to "a+b%21%28c%29" and returned as "a%20b!(c)".
			return  string.replaceAll("\\+", "%20")
					.replaceAll("\\%21",    "!")
					.replaceAll("\\%27",    "'")
					.replaceAll("\\%28",    "(")
					.replaceAll("\\%29",    ")")
					.replaceAll("\\%7E", 	"~");
		} catch (UnsupportedEncodingException e1) {
			return urlString;
		}
	}

	public static String appendIndex(String input, int i) {
		// ("file", 2) gives "file(2)".
		return input + "(" + i + ")";
	}

	public static boolean isNetworkAvailable(Context context) {
		// A network that is still connecting counts as available, whether Wi-Fi or mobile.
		return isWifiConnected(context) || isMobileConnected(context);
	}

	public static boolean isWifiConnected(Context context) {
		NetworkInfo networkInfo = getNetworkInfo(context, ConnectivityManager.TYPE_WIFI);

		if (networkInfo == null) {
			return false;
		}

		return networkInfo.isConnectedOrConnecting();
	}

	public static boolean isMobileConnected(Context context)
	{
		NetworkInfo networkInfo = getNetworkInfo(context, ConnectivityManager.TYPE_MOBILE);

		if (networkInfo != null) {
			return networkInfo.isConnectedOrConnecting();
		}

		return false;
	}

	/**
	 * Asks the ConnectivityManager for one network type; the result is null when that type is
	 * absent, which both callers treat as not connected.
	 */
	public static NetworkInfo getNetworkInfo(Context context, int networkType) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		return connectivityManager.getNetworkInfo(networkType);
	}

	public static File saveBitmapAsJpeg( Bitmap bitmap ) {
		if( bitmap != null )
		{
			FileOutputStream out 	= null;
			File path 				= Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_DOWNLOADS );
			File file				= null;
			try
			{
				// createTempFile places a uniquely named file in the public Downloads directory,
				// beginning with "rendavex_" and ending in ".jpg".
				file		= File.createTempFile( "rendavex_", ".jpg", path );
				Log.i( "Helper", "File Save : " + file.getAbsolutePath() );
			}
			catch( IOException e )
			{
				e.printStackTrace();
			}
			try
			{
				// 비트맵 압축파일 저장
				if( file != null )
					out		= new FileOutputStream( file );
				// Writes the bitmap as JPEG at quality 100. A false return from compress is turned
				// into an exception so that the handler below runs.
				if( !bitmap.compress( Bitmap.CompressFormat.JPEG, 100, out) )
					throw new IOException( "JPEG not written" );
			}
			catch( Exception e ) {
				e.printStackTrace();
				// a file that was not fully written is removed and reported as not saved
				if( file != null ) file.delete();
				file = null;
			}
			finally {
				try
				{
					if( out != null ) out.close();
				}
				catch( Exception e ) {
					e.printStackTrace();
				}
			}

			// Returns the written file, or null when any step failed; a null bitmap also returns
			// null.
			return file;
		}

		return null;
	}

	public static void showAlert(final Activity activity, final String message, final String url)
	{
		// With a url, a confirm dialog opens it in the web screen when the positive button is
		// pressed, and cancel does nothing. Without one, the message is shown as a long toast.
		if (url != null) {
			new AlertDialog.Builder(activity)
					.setMessage(message)
					.setPositiveButton("확인", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							EventBus.getBus().post(new WebScreenState(url, "", "", true));
						}
					})
					.setNegativeButton("취소", null)
					.create()
					.show();

		} else {
			Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
		}
	}

	public static void saveLastDate(Context context) {
		// Formats the current local time as "yyyy-MM-dd HH:mm:ss" and stores it under "lastDate".
		// It is persisted only after save() runs; getLastDate reads the same key.
		String timestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());

		AppConfig.getInstance(context).putString("lastDate", timestamp);
		AppConfig.getInstance(context).save();
	}

	public static String getLastDate(Context context) {
		return AppConfig.getInstance(context).getString("lastDate");
	}

	public static String md5(String string) {
		String hexValue = "";

		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(string.getBytes(Charset.forName("UTF-8")));
			byte[] byteData = md.digest();
			StringBuilder sb = new StringBuilder();
			// Each byte is masked to 0 to 255 and written as two hex digits: 0x0A gives "a", which
			// is padded to "0a". The final upper-casing yields 32 hex characters.
			for (byte achByteData : byteData) {
				// 0x00-0xFF
				int tmp = achByteData & 0xFF;

				// 0x00-0x0F
				String tmpStr = Integer.toHexString(tmp);
				if (tmpStr.length() == 1)
					sb.append('0');
				sb.append(tmpStr);
			}

			hexValue = sb.toString().toUpperCase();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		// If MD5 is unavailable, the exception is printed and "" is returned.
		return hexValue;
	}

	public static String sha256(String string) {
		String hexValue = "";

		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			md.update(string.getBytes(Charset.forName("UTF-8")));
			byte[] byteData = md.digest();
			StringBuilder sb = new StringBuilder();
			for (byte achByteData : byteData) {
				// 0x00-0xFF
				int tmp = achByteData & 0xFF;

				// 0x00-0x0F
				String tmpStr = Integer.toHexString(tmp);
				if (tmpStr.length() == 1)
					sb.append('0');
				sb.append(tmpStr);
			}

			// Same per-byte hex encoding as md5, giving 64 upper-case characters; "" is returned
			// if SHA-256 is unavailable.
			hexValue = sb.toString().toUpperCase();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		return hexValue;
	}

	public static String hashCaseInsensitive(String string) {
		if (string == null)
			return "";
		// Hashes the trimmed lower-case form followed by the trimmed upper-case form, so " Ab "
		// and "aB" both hash "abAB" and give equal results. A null input gives "".
		return md5(string.trim().toLowerCase() + string.trim().toUpperCase());
	}

	public static boolean isJellyBeanMr1OrLater() {
		// True from API level 17 upward.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
	}

	public static boolean isItemDetailUrl(String url) {
		// A plain substring test; a null url is not handled here.
		return url.contains("category_itemPrd_detail.asp?");
	}

	public static void logout(final Activity activity) {
		// Clears the stored id and password, restarts the session, then signs the SDK client out
		// on the UI thread.
		AppConfig.getInstance(activity).setId("");
		AppConfig.getInstance(activity).setPass("");
		SessionState.getInstance().restart(activity);
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				VeldeTix.getInstance(activity).signOut();
			}
		});
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	public static boolean isNotificationEnabled(Context context) {
		// Below KITKAT this returns true without checking. From KITKAT up, it uses reflection to
		// call checkOpNoThrow with the OP_POST_NOTIFICATION code, the app uid and the package
		// name. It returns true only when the result equals MODE_ALLOWED.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			boolean isNotificationOn = false;
			final String CHECK_OP_NO_THROW = "checkOpNoThrow";
			final String OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION";

			AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
			ApplicationInfo appInfo = context.getApplicationInfo();
			String pkg = context.getApplicationContext().getPackageName();
			int uid = appInfo.uid;

			Class appOpsClass = null;
			try {
				appOpsClass = Class.forName(AppOpsManager.class.getName());
				Method checkOpNoThrowMethod = appOpsClass.getMethod(CHECK_OP_NO_THROW, Integer.TYPE, Integer.TYPE, String.class);
				Field opPostNotificationValue = appOpsClass.getDeclaredField(OP_POST_NOTIFICATION);

				// OP_POST_NOTIFICATION is static, so the object passed to get() is ignored and the
				// field's int value is read.
				int value = (int)opPostNotificationValue.get(Integer.class);
				isNotificationOn = ((int)checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);
			} catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException | IllegalAccessException | NoSuchFieldException e) {
				// Any listed reflection failure is printed and leaves isNotificationOn false.
				e.printStackTrace();
			}

			return isNotificationOn;
		} else {
			return true;
		}
	}

	public static boolean isPhoneScreen(Context context) {
		String type = context.getResources().getString(R.string.screen_type);

		// Only "tablet", in any letter case, gives false; a missing value, "phone" or any other
		// value gives true.
		if (type == null || type.equalsIgnoreCase("phone"))
			return true;
		else if (type.equalsIgnoreCase("tablet"))
			return false;

		return true;
	}
}
