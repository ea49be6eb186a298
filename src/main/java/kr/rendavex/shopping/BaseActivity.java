/*
 * Base class for the app's screens that keeps a static stack of live instances. The stack is used
 * to finish an older screen with the same page type, to relaunch MainActivity when the stack is
 * empty, and to tell when every screen has stopped. Resume and pause pair bus registration with
 * EventRouter binding, and the last screen to stop schedules a delayed broadcast alarm that any
 * resume cancels. Picked images go from onActivityResult to ImageUploadTask, which builds a JPEG
 * multipart body off the main thread; UploadResponseHandler then turns the server reply into an
 * UploadResultEvent or a toast.
 */
package kr.rendavex.shopping;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Log;
import android.webkit.CookieManager;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

import kr.rendavex.shopping.event.UploadResultEvent;
import kr.rendavex.shopping.event.TrackLogEvent;
import kr.rendavex.shopping.views.ViewWeb;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends Activity {

	protected static boolean sDefaultFlag = false;

	/**
	 * Parsed from the launch intent's json string extra in onCreate; stays null when the extra is
	 * absent, empty or not valid JSON.
	 */
	protected JSONObject intentJson;
	/**
	 * Every BaseActivity between onCreate and onDestroy, oldest first, so the last element is the
	 * top screen. Shared by all instances and read by finishDuplicates, isAnyActivityRunning and
	 * closeAllActivities.
	 */
	private static ArrayList<BaseActivity> activityStack = new ArrayList<BaseActivity>();
	/**
	 * Static so that an alarm scheduled by the last screen to stop can be cancelled by whichever
	 * screen resumes next; null until the first schedule.
	 */
	private static PendingIntent alarmIntent = null;
	private LoadingDialog progressDialog = null;

	/**
	 * Set by onUserLeaveHint and consumed by the following onPause, which then calls onUserLeftApp
	 * once; onResume and onStop clear it.
	 */
	protected boolean leftByUser = false;
	/**
	 * True between onStop and the next onResume; the logout alarm is scheduled only when every
	 * stacked activity has this set.
	 */
	private boolean stopped = false;
	private boolean paused = false;

	/**
	 * Compared case-insensitively by finishDuplicates; a null or empty value never matches
	 * anything.
	 */
	private String pageType;
	/**
	 * False by default, so a new screen finishes an older one with the same page type unless this
	 * is set to true before finishDuplicates runs.
	 */
	private boolean allowDuplicate;


	public boolean isPaused() {
		return paused;
	}



	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initProgressDialog();

		String stringExtra = getIntent().getStringExtra("json");
		if (stringExtra != null && stringExtra.length() > 0) {
			try {
				intentJson = new JSONObject(stringExtra);
				if (intentJson.has("pageType"))
					setPageType(intentJson.getString("pageType"));

			} catch (final JSONException e1) {
				e1.printStackTrace();
			}

		}

		// activityStack 이 비어 있고 MainActivity 가 아니라면 종료된 앱을 재 구동한 상태
		if (activityStack.size() == 0
				&& !(this instanceof kr.rendavex.shopping.MainActivity)) {
			// 다시 시작해야 한다.
			final Intent mainIntent = new Intent(BaseActivity.this,
					MainActivity.class);
			mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(mainIntent);
			finish();
		} else {
			// Runs after the json extra is read, so an activityType extra overrides any pageType
			// the json carried; this must happen before finishDuplicates compares page types.
			if (getIntent() != null && getIntent().hasExtra("activityType")) {
				setPageType(getIntent().getStringExtra("activityType"));
			}

			// Added before finishDuplicates so the stack is complete; the scan skips this instance
			// by identity.
			activityStack.add(this);
			finishDuplicates();

			Log.i("BaseActivity", "activities size  : " + activityStack.size());
		}
	}

	/**
	 * The type is matched case-insensitively. Event sends value1 and value2 as an event. Purchase
	 * sends an event named by the type plus a transaction. Conversion sends an event plus a screen
	 * view of value2. Any other type is ignored.
	 */
	public void trackEvent(TrackLogEvent trackLog) {
		if (trackLog.type.equalsIgnoreCase("event")) {
			AnalyticsTracker.getInstance().trackEvent(trackLog.value1, trackLog.value2);
		} else if (trackLog.type.equalsIgnoreCase("purchase")) {
			AnalyticsTracker.getInstance().trackEvent(trackLog.type, trackLog.value1);
			AnalyticsTracker.getInstance().trackTransaction(trackLog.value1, trackLog.value2);
		} else if (trackLog.type.equalsIgnoreCase("conversion")) {
			AnalyticsTracker.getInstance().trackEvent(trackLog.type, trackLog.value1);
			AnalyticsTracker.getInstance().trackScreen(trackLog.value2);
		}
	}

	/**
	 * Scans from the top of the stack down, finishes and removes only the first other activity
	 * whose page type equals this one's, then stops. For example, stack [A:list, B:detail, C:list]
	 * with C new finishes A and leaves [B, C].
	 */
	public void finishDuplicates() {
		if (allowDuplicate == false) {
			for (int i=activityStack.size()-1; i >=0; i--) {
				BaseActivity activity = activityStack.get(i);
				if (activity != this) {
					if (activity.matchesPageType(pageType)) {
						activity.finish();
						activityStack.remove(activity);
						return;
					}
				}
			}
		}
	}

	/**
	 * Returns the most recently created live screen; the stack must not be empty, since get(-1)
	 * throws.
	 */
	public static Activity getTopActivity() {
		return activityStack.get(activityStack.size() - 1);
	}

	private boolean matchesPageType(String anotherPageType) {
		if (pageType == null || pageType.length() == 0)
			return false;

		if (anotherPageType == null || anotherPageType.length() == 0) {
			return false;
		}

		return pageType.equalsIgnoreCase(anotherPageType);
	}



	public void setPageType(String pageType) {
		this.pageType = pageType;
	}

	public void setAllowDuplicate(boolean allowDuplicate) {
		this.allowDuplicate = allowDuplicate;
	}



	public void onLowMemory() {
		super.onLowMemory();
		Log.i("BaseActivity", "onLowMemory");
	}

	/**
	 * Clears the pause and stop flags before cancelling the alarm. Registration on the bus here is
	 * matched by the unregister in onPause, so a screen receives events only while it is in the
	 * foreground.
	 */
	protected void onResume() {
		super.onResume();
		paused = false;
		stopped = false;
		cancelLogoutAlarm();

		EventBus.getBus().register(this);
		EventRouter.getInstance().setActivity(this);
		resetState();
		refreshCart();
		leftByUser = false;
		onAfterResume();
	}

	protected void onAfterResume() {
	}

	private void resetState() {
	}

	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		leftByUser = true;
		Log.i("BaseActivity", "onUserLeaveHint");
	}

	protected void onPause() {
		super.onPause();
		paused = true;
		EventRouter.getInstance().clearActivity(this);
		EventBus.getBus().unregister(this);
		releaseResources();
		// leftByUser is true only when onUserLeaveHint ran just before this pause, so
		// onUserLeftApp fires once per leave hint.
		if (leftByUser) {
			onUserLeftApp();
			leftByUser = false;
		}
	}

	private void releaseResources() {
	}

	/**
	 * Marks this screen as stopped first so that isAnyActivityRunning counts it; the alarm is set
	 * only when this was the last running screen.
	 */
	protected void onStop() {
		super.onStop();
		leftByUser = false;
		stopped = true;
		scheduleLogoutAlarm();

	}

	private void scheduleLogoutAlarm() {
		if (!isAnyActivityRunning()) {
			// The alarm fires at the current time plus AppConfig.oneHourTimeout.
			long when = System.currentTimeMillis()
					+ AppConfig.oneHourTimeout;
			Log.i("MainActivity", "setAlarm()");
			AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			Intent broadCast = new Intent("com.tenbyte.shopping.alarmservice");
			alarmIntent = PendingIntent.getBroadcast(getApplicationContext(),
					234324243, broadCast, 0);
			// Cancelling the same PendingIntent before setting it replaces any alarm set by an
			// earlier stop instead of adding a second one.
			am.cancel(alarmIntent);
			am.set(AlarmManager.RTC_WAKEUP, when, alarmIntent);
			onAlarmScheduled();
		}
	}

	protected void onAlarmScheduled() {
	}

	/**
	 * Returns true as soon as one stacked activity has not reached onStop since its last resume;
	 * an empty stack gives false.
	 */
	private boolean isAnyActivityRunning() {
		for (BaseActivity activity : activityStack) {
			if (!activity.stopped)
				return true;
		}
		return false;
	}

	private void cancelLogoutAlarm() {
		// Only cancels once some screen has scheduled an alarm. The static PendingIntent is kept,
		// so later resumes cancel it again with no effect once it is gone.
		if (alarmIntent != null) {
			Log.i("MainActivity", "setCancelAlarm()");
			AlarmManager manager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			manager.cancel(alarmIntent);
		}
	}

	protected void onUserLeftApp() {
	}

	protected void onDestroy() {
		super.onDestroy();
		progressDialog = null;
		// Removing an activity that closeAllActivities or finishDuplicates already removed leaves
		// the list unchanged.
		activityStack.remove(this);
		Log.i("BaseActivity", "activities size : " + activityStack.size());
	}

	public static void closeAllActivities() {
		if (activityStack != null) {
			// Walks from the top down by index, so each removal does not shift entries still to be
			// visited. Activities already finishing are only dropped from the stack.
			for (int i = activityStack.size() - 1; i >= 0; i--) {
				Activity activity = activityStack.get(i);
				if (!activity.isFinishing())
					activity.finish();
				activityStack.remove(i);
			}
			MainActivity.instance = null;
		}

	}

	public void refreshCart() {
	}

	/**
	 * Shows the dialog created in onCreate. After onDestroy the field is null and this does
	 * nothing; an exception from show is printed instead of thrown.
	 */
	public void showProgressDialog() {
		if (progressDialog != null) {
			try {
				progressDialog.setFocusable(false);
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void initProgressDialog() {
		progressDialog = new LoadingDialog(this);
	}

	/**
	 * Unlike showProgressDialog, focusability is set to true, and only after show.
	 */
	public void showCancelableProgressDialog() {
		if (progressDialog != null) {
			try {
				progressDialog.show();
				progressDialog.setFocusable(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void hideProgressDialog() {
		if (progressDialog != null)
			progressDialog.dismiss();
	}

	public void onWebReset() {
	}

	public void onShowShare() {
	}

	public void onChangePopupTitle(String title) {
	}

	public void navigateBack() {
		closeScreen();
	}

	public void closeScreen() {
	}

	public void onHideButton(String button) {
	}

	public void onShowTitle() {
	}

	public void onHideTitle() {
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Code 991 uploads whatever URI came back without checking resultCode, while 995 requires
		// RESULT_OK; both need a non-null data intent.
		if (requestCode == 991 && data != null) {
			Uri uri = data.getData();
			uploadImage(uri);
		} else if (requestCode == 995
				&& data != null) {
			if (resultCode == RESULT_OK) {
			uploadImage(data.getData());
			}
		}
	}

	/**
	 * The dialog stays up until sendUpload finds no upload URL or UploadResponseHandler finishes.
	 * Below KitKat the URI is resolved to a file path here on the main thread and the task decodes
	 * that file. From KitKat on, an empty path is passed and the task reads the URI itself.
	 */
	private void uploadImage(Uri uri) {
		showProgressDialog();
		String path = "";
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			path = getFilePathFromUri(uri);
		}

		new ImageUploadTask(this, uri).execute(path);
	}

	/**
	 * Reads DISPLAY_NAME from the first row of a provider query on Jelly Bean and later. When the
	 * query gives no row, or on older versions, the name is the current epoch milliseconds
	 * followed by .jpg.
	 */
	private String getDisplayName(Uri uri) {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			Cursor returnCursor = getContentResolver().query(uri, null, null, null, null,
					null);
			try {
				if (returnCursor != null && returnCursor.moveToFirst()) {
					return returnCursor.getString(returnCursor
							.getColumnIndex(OpenableColumns.DISPLAY_NAME));
				}
			} finally {
				if (returnCursor != null)
					returnCursor.close();
			}
		}

		return System.currentTimeMillis() + ".jpg";
	}

	/**
	 * Decodes the full image, applies its EXIF orientation, then scales it to exactly 700 pixels
	 * wide while keeping the aspect ratio. For example, a 1400x1050 photo becomes 700x525
	 * (700/1400*1050). Any exception yields null, which leaves the upload body empty in
	 * buildRequestParams.
	 */
	private Bitmap loadScaledBitmap(Uri imageUri) {

		Bitmap compressedBitmap = null;
		try {
			final int IMAGE_MAX_SIZE=700;
			ParcelFileDescriptor parcelFileDescriptor =
					getContentResolver().openFileDescriptor(imageUri, "r");
			// readExifOrientation opens and closes its own descriptor, leaving this one for the
			// decode below.
			int orientation = readExifOrientation(this, imageUri);

			Bitmap origin = BitmapFactory.decodeFileDescriptor(parcelFileDescriptor.getFileDescriptor());
			parcelFileDescriptor.close();
			Bitmap rotatedBitmap = rotateBitmap(origin, orientation);
			// rotateBitmap returns null when the rotated copy runs out of memory; the unrotated
			// image is then scaled instead.
			if (rotatedBitmap == null)
				rotatedBitmap = origin;
			compressedBitmap = Bitmap.createScaledBitmap (rotatedBitmap, IMAGE_MAX_SIZE,
					(int) (IMAGE_MAX_SIZE / (float) rotatedBitmap.getWidth() * rotatedBitmap.getHeight()), true);
		} catch (Exception e) {
			e.printStackTrace();
			compressedBitmap = null;
		}

		return  compressedBitmap;
	}

	/**
	 * Maps EXIF orientation values to a matrix: 90, 180 and 270 degree turns (270 as -90), a
	 * horizontal mirror, and turns followed by a mirror for the flip-vertical, transpose and
	 * transverse cases. Any other value returns the source itself without a copy. Otherwise a new
	 * bitmap is returned, or null if memory runs out.
	 */
	public static Bitmap rotateBitmap(Bitmap source, int orientation) {
		Matrix matrix = new Matrix();
		switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				matrix.setRotate(90);
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				matrix.setRotate(180);
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				matrix.setRotate(-90);
				break;
			case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
				matrix.setScale(-1, 1);
				break;
			case ExifInterface.ORIENTATION_FLIP_VERTICAL:
				matrix.setRotate(180);
				matrix.postScale(-1, 1);
				break;
			case ExifInterface.ORIENTATION_TRANSPOSE:
				matrix.setRotate(90);
				matrix.postScale(-1, 1);
				break;
			case ExifInterface.ORIENTATION_TRANSVERSE:
				matrix.setRotate(-90);
				matrix.postScale(-1, 1);
				break;
			default:
				return source;
		}

		Bitmap bitmap = null;
		try {
			bitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
					matrix, true);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * ExifInterface is given a path here, so the content is first copied in 1 KB chunks to a file
	 * named temp in the public Downloads directory, which each call overwrites. Any failure leaves
	 * ORIENTATION_NORMAL.
	 */
	private static int readExifOrientation(Context context, Uri imageUri) {

		int exifOrientation = ExifInterface.ORIENTATION_NORMAL;

		String downPath = Environment.
				getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
		try {

			ParcelFileDescriptor parcelFileDescriptor = context.getContentResolver().openFileDescriptor(imageUri, "r");
			FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();

			FileInputStream fiStream = new FileInputStream(fileDescriptor);

			// copy the image to a temporary file so ExifInterface can read it by path
			File imgFile = new File(downPath, "temp");
			FileOutputStream foStream = new FileOutputStream(imgFile);

			byte[] buffer = new byte[1024];
			int len = 0;
			while ((len = fiStream.read(buffer)) > 0) {

				foStream.write(buffer, 0, len);
			}

			foStream.flush();
			foStream.close();
			fiStream.close();
			parcelFileDescriptor.close();
			ExifInterface exifInterface = new ExifInterface(imgFile.getAbsolutePath());
			exifOrientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return exifOrientation;
	}


	/**
	 * Get a file path from a Uri. This will get the the path for Storage Access
	 * Framework Documents, as well as the _data field for the MediaStore and
	 * other file-based ContentProviders.
	 *
	 * @param uri The Uri to query.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public final String getFilePathFromUri(Uri uri) {
		// Checks run in order and the first match wins. Authorities accepted by isGoogleUri return
		// the last path segment as is. Media documents and external media URIs are looked up by
		// _id in the image MediaStore. File URIs return their path, and anything else gives null.
		boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;

		String filePath = null;

		// Google Photos / Google Drive
		if (isGoogleUri(uri)) {
			return uri.getLastPathSegment();
		}

		// MediaProvider document
		if (isKitKat && DocumentsContract.isDocumentUri(this, uri) && isMediaDocument(uri)
				&& DocumentsContract.isDocumentUri(this, uri)) {
			final String docId = DocumentsContract.getDocumentId(uri);
			// Document ids have the form type:id; for example, image:42 gives type image and _id
			// 42. Video and audio return null before any query.
			final String[] split = docId.split(":");
			final String type = split[0];
			Uri contentUri = null;

			if ("image".equals(type)) {
				contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			} else if ("video".equals(type) || "audio".equals(type)) {
				// video and audio are not supported
				return null;
			}

			final String selection = "_id=?";
			final String[] selectionArgs = new String[]{split[1]};
			filePath = queryDataColumn(getApplicationContext(), contentUri,
					selection, selectionArgs);
		}
		// MediaStore (and general)
		else if (isExternalMediaUri(uri)) {
			final String selection = "_id=?";
			// A MediaStore URI whose path starts with external and ends in 42 is looked up with
			// _id 42; isExternalMediaUri needs at least one path segment.
			final String[] selectionArgs = new String[]{uri.getLastPathSegment()};
			filePath = queryDataColumn(getApplicationContext(),
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					selection, selectionArgs);
		}
		// File
		else if ("file".equalsIgnoreCase(uri.getScheme())) {
			filePath = uri.getPath();
		}

		return filePath;
	}

	/**
	 * Get the value of the data column for this Uri. This is useful for
	 * MediaStore Uris, and other file-based ContentProviders.
	 *
	 * @param context       The context.
	 * @param uri           The Uri to query.
	 * @param selection     (Optional) Filter used in the query.
	 * @param selectionArgs (Optional) Selection arguments used in the query.
	 * @return The value of the _data column, which is typically a file path.
	 */
	public static String queryDataColumn(Context context, Uri uri, String selection,
			String[] selectionArgs) {

		// Returns null when the provider gives no cursor or no rows, reads _data from the first
		// row only, throws if that column is absent, and closes the cursor on every path.
		Cursor cursor = null;
		final String column = "_data";
		final String[] projection = {
				column
		};

		try {
			cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs,
					null);
			if (cursor == null) return null;
			if (!cursor.moveToFirst()) return null;

			final int columnIndex = cursor.getColumnIndexOrThrow(column);
			return cursor.getString(columnIndex);
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 * @param uri The Uri to check.
	 * @return Whether the Uri authority is MediaProvider.
	 */
	public static boolean isMediaDocument(Uri uri) {
		return "com.android.providers.media.documents".equals(uri.getAuthority());
	}

	/**
	 * Whether the first path segment of the Uri is "external".
	 *
	 * @param uri The Uri to check.
	 * @return Whether the Uri points to external media.
	 */
	public static boolean isExternalMediaUri(Uri uri) {

		return "external".equals(uri.getPathSegments().get(0));
	}

	/**
	 * Whether the Uri authority is Google Photos or Google Drive.
	 *
	 * @param uri The Uri to check.
	 * @return Whether the Uri comes from a Google provider.
	 */
	public static boolean isGoogleUri(Uri uri) {

		return "com.google.android.apps.photos.content".equals(uri.getAuthority())
				|| "com.google.android.apps.docs.storage".equalsIgnoreCase(uri.getAuthority());
	}

	public void onWebViewReady(ViewWeb viewWeb) {

	}

	public void onChangeSwipeCancelArea(Point from, Point to) {

	}

	public void onChangeSwipeCancelAreaList(ArrayList<PointPair> pairs) {

	}

	/**
	 * AsyncTask runs buildRequestParams on a background thread and hands its result to sendUpload
	 * on the main thread. The activity reference supplies the bitmap helpers and the dialog.
	 */
	private class ImageUploadTask extends AsyncTask<String, Object, com.loopj.android.http.RequestParams> {

		final BaseActivity activity;
		final Uri uri;

		ImageUploadTask(BaseActivity activity, Uri uri) {
			this.activity = activity;
			this.uri = uri;
		}

		@Override
		protected com.loopj.android.http.RequestParams doInBackground(String... strings) {

			return buildRequestParams(strings);
		}

		@Override
		protected void onPostExecute(com.loopj.android.http.RequestParams params) {
			sendUpload(params);
		}

		protected com.loopj.android.http.RequestParams buildRequestParams(String... strings) {
			com.loopj.android.http.RequestParams params;
			// DataStore.get removes the value, so paramname and upurl serve a single upload each;
			// a second upload finds them null unless they are stored again.
			String paramname = (String) DataStore.getInstance().get("paramname");
			ByteArrayOutputStream imageByteStream = new ByteArrayOutputStream();
			String filename;
			byte[] imageBytes;

			// Below KitKat, strings[0] is the file path resolved in uploadImage. The full-size
			// file is re-encoded as JPEG at quality 85, and a .png name is renamed to .jpg, so
			// shot.png becomes shot.jpg.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
				String imagepath = strings[0];
				File file = new File(imagepath);
				Bitmap bitmap = BitmapFactory.decodeFile(imagepath);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 85, imageByteStream);
				imageBytes = imageByteStream.toByteArray();
				filename = file.getName().replace(".png", ".jpg");
				params = new com.loopj.android.http.RequestParams();
				params.put(paramname, new ByteArrayInputStream(imageBytes), filename);
			} else {
				params = new com.loopj.android.http.RequestParams();

				try {
					// If loadScaledBitmap gives null, nothing is written and an empty body is sent
					// under the display name; any exception makes params null.
					Bitmap bm = activity.loadScaledBitmap(uri);
					if (bm != null) {
						bm.compress(Bitmap.CompressFormat.JPEG, 85, imageByteStream);
					}
					imageBytes = imageByteStream.toByteArray();
					filename = activity.getDisplayName(uri);
					params.put(paramname, new ByteArrayInputStream(imageBytes), filename);

				}catch (Exception e) {
					e.printStackTrace();
					params = null;
				}
			}

			return params;
		}

		/**
		 * Without a stored upload URL, an alert is shown and the dialog hidden here. Otherwise the
		 * WebView cookies for the fixed site address are attached, so the request sends the same
		 * cookies as the web pages, and UploadResponseHandler hides the dialog.
		 */
		protected void sendUpload(com.loopj.android.http.RequestParams params) {
			super.onPostExecute(params);
			String upurl = (String) DataStore.getInstance().get("upurl");
			if (upurl == null) {
				new AlertDialog.Builder(activity)
						.setMessage("업로드 실패\n다시 시도 해주세요.")
						.setPositiveButton("확인", null).create().show();
				activity.hideProgressDialog();
			} else {
				com.loopj.android.http.AsyncHttpClient client = new com.loopj.android.http.AsyncHttpClient();

				client.addHeader("Cookie",
						CookieManager.getInstance().getCookie(
								"http://.shop.example"));
				Log.i(">>>>>>", "null? " + client + ", " + upurl + ", " + params);

				client.post(upurl, params, new UploadResponseHandler(this));
			}

		}
	}

	private class UploadResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {

		final ImageUploadTask task;

		UploadResponseHandler(ImageUploadTask task) {
			this.task = task;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] response) {

			String responseString = new String(response);

			Log.i("FileUpload", "onSuccess ");

			JSONObject resultJson = null;
			try {
				resultJson = new JSONObject(responseString);
				// A reply with a filename key posts it in an UploadResultEvent. Otherwise a toast
				// shows fail_desc, or the default text, and a reply that is not JSON is only
				// printed. The dialog is hidden after either case.
				if (resultJson.has("filename")) {
					UploadResultEvent uploadResult = new UploadResultEvent();
					uploadResult.fileName = resultJson.getString("filename");

					EventBus.getBus().post(uploadResult);
				} else {
					String failDesc = "파일 업로드 실패";
					if (resultJson.has("fail_desc"))
						failDesc = resultJson.getString("fail_desc");
					Toast.makeText(task.activity, failDesc, Toast.LENGTH_LONG).show();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			task.activity.hideProgressDialog();
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
			// A failure posts an empty UploadResultEvent so listeners still get a reply; the dialog is
			// hidden on both paths.
			EventBus.getBus().post(new UploadResultEvent());
			task.activity.hideProgressDialog();
		}
	}

}
