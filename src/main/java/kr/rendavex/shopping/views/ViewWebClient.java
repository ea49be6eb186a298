package kr.rendavex.shopping.views;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URISyntaxException;
import java.util.ArrayList;

import kr.rendavex.shopping.DataStore;
import kr.rendavex.shopping.EventBus;
import kr.rendavex.shopping.MainActivity;
import kr.rendavex.shopping.PointPair;
import kr.rendavex.shopping.RecentlyViewedStore;
import kr.rendavex.shopping.ViewUtil;
import kr.rendavex.shopping.event.ClosePopupEvent;
import kr.rendavex.shopping.event.ShowWaitDialogEvent;
import kr.rendavex.shopping.event.HideTitleEvent;
import kr.rendavex.shopping.event.ShowLoginEvent;
import kr.rendavex.shopping.event.ChangeCartNumberEvent;
import kr.rendavex.shopping.event.ChangeSwipeCancelAreaListEvent;
import kr.rendavex.shopping.event.SetFilterEvent;
import kr.rendavex.shopping.event.ListScreenParams;
import kr.rendavex.shopping.event.LogoutEvent;
import kr.rendavex.shopping.event.ChangeMyIconEvent;
import kr.rendavex.shopping.event.HideWaitDialogEvent;
import kr.rendavex.shopping.event.ChangeGNBEvent;
import kr.rendavex.shopping.event.HideButtonEvent;
import kr.rendavex.shopping.event.ChangeSwipeCancelAreaEvent;
import kr.rendavex.shopping.event.ShowTitleEvent;
import kr.rendavex.shopping.event.ChangePopupTitleEvent;
import kr.rendavex.shopping.event.ShowSearchDetailEvent;
import kr.rendavex.shopping.event.ChangeOrderCountEvent;
import kr.rendavex.shopping.event.ShowBrandDetailEvent;
import kr.rendavex.shopping.event.TrackLogEvent;
import kr.rendavex.shopping.event.ShowGalleryEvent;
import kr.rendavex.shopping.event.ChangeMyMileEvent;
import kr.rendavex.shopping.event.ShowExternalBrowserEvent;
import kr.rendavex.shopping.event.WebScreenState;
import kr.rendavex.shopping.event.ChangeMyCouponEvent;
import kr.rendavex.shopping.login.DeviceIdentifier;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ViewWebClient extends WebViewClient
{
	/**
	 * The owning web view; the request handlers below read and write its pendingUrl, callbackName,
	 * parentWebView and isEventBanner.
	 */
	final ViewWeb viewWeb;

	ViewWebClient(ViewWeb viewWeb)
	{
		this.viewWeb = viewWeb;
	}

	/**
	 * Once true, the next onPageFinished clears the WebView history and resets this to false, so
	 * one request clears history only once.
	 */
	boolean clearHistoryPending = false;

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		Intent intent = null;
		boolean override = false;

		Log.i("webview","current Url : " + viewWeb.getUrl());
		Log.i("webview","url:"+ url);

		// Only web URLs are tracked, while handleNativeCall below is given every URL, custom
		// schemes included.
		if (url.startsWith("http://") || url.startsWith("https://"))
		{
			viewWeb.trackPage(url);
		}

		viewWeb.handleNativeCall(url);

		// These schemes stay in the WebView; of them, only callnativefunction: is acted on here
		// and consumed.
		if (url.startsWith("http://") ||
				url.startsWith("https://") ||
				url.startsWith("javascript:") ||
				url.startsWith("custom://") ||
				url.startsWith("callnativefunction:"))
		{
			if (url.startsWith("callnativefunction:"))
			{
				// replace removes every occurrence of the prefix. The remainder is decoded and
				// must parse as a JSON object with a funcname key.
				String jsonStr = url.replace("callnativefunction:", "");
				jsonStr = ViewUtil.decodeUrlString(jsonStr);
				JSONObject json = null;
				String funcName = null;
				try
				{
					json = new JSONObject(jsonStr);
					funcName = json.getString("funcname");
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}

				// A parse failure leaves json null and the request is ignored, but the URL is
				// still consumed because override is set to true below.
				if (json != null)
				{
					// An empty funcname is ignored the same way, and an unknown name matches no
					// branch and does nothing.
					if (funcName != null && funcName.length() != 0)
					{
						// Each branch reads its keys with getString, getInt and similar calls. A
						// missing key throws JSONException, which ends that branch where it fails,
						// so anything the branch already posted or stored stays done.
						try
						{
							// SetFilterEvent and several other events are given the whole request
							// JSON and read their own keys from it.
							if (funcName.equalsIgnoreCase("setFilter"))
							{
								EventBus.getBus().post(new SetFilterEvent(json));
							}
							else if (funcName.equalsIgnoreCase("popupLogin"))
							{
								ShowLoginEvent loginParams = new ShowLoginEvent();
								loginParams.setParams(json);

								// A missing backpath throws here, before anything is posted.
								// viewWeb is registered on the bus after the post, and pendingUrl
								// keeps the backpath.
								viewWeb.pendingUrl = json.getString("backpath");

								EventBus.getBus().post(loginParams);
								EventBus.getBus().register(viewWeb);
							}
							else if (funcName.equalsIgnoreCase("setCartNum"))
							{
								int numInt;
								// Android's getInt accepts a number or a numeric string, such as 3
								// or "3"; anything else throws and no count is posted.
								numInt = json.getInt("num");

								EventBus.getBus().post(new ChangeCartNumberEvent(numInt));
							}
							else if (funcName.equalsIgnoreCase("popupCategory"))
							{
								ListScreenParams listParams = new ListScreenParams();
								listParams.setParams(json);

								EventBus.getBus().post(listParams);
							}

							else if (funcName.equalsIgnoreCase("popupExternalBrowser"))
							{
								String urlString;
								urlString = json.getString("url");

								// An empty url posts nothing and returns true at once, which has
								// the same effect as reaching override = true below.
								if (urlString != null && urlString.length() != 0)
								{
									EventBus.getBus().post(new ShowExternalBrowserEvent(urlString));
								}
								else
								{
									return true;
								}
							}

							else if (funcName.equalsIgnoreCase("showCampaignNg"))
							{
								// Without a nudgeToken, or when MainActivity.instance is null, the
								// request is dropped. This token is decoded once more, unlike the
								// popupBrowser token, which is passed on as read.
								if (json.has("nudgeToken")){
									if (MainActivity.instance != null) {
										String adToken;
										adToken = ViewUtil.decodeUrlString(json.getString("nudgeToken"));
										MainActivity.instance.runOnUiThread(new CampaignMessageBoxRunnable(this, adToken));
									}
								}
							}

							else if (funcName.equalsIgnoreCase("popupBrowser"))
							{
								final String urlString = json.getString("url");

								// url and pageType are both required, even when a nudgeToken is
								// present. With a nudgeToken and a live MainActivity, only the
								// campaign box is shown, and both hwRender and the banner check
								// are skipped.
								WebScreenState browserInfoEvent = new WebScreenState(urlString, "", "", true);
								browserInfoEvent.setParams(json);
								browserInfoEvent.setWebView(viewWeb);
								String strPageType = json.getString("pageType");
								browserInfoEvent.pageType = strPageType;

								if (json.has("nudgeToken") && MainActivity.instance != null) {
									String adToken;
									adToken = json.getString("nudgeToken");
									MainActivity.instance.runOnUiThread(new PopupCampaignRunnable(this, adToken));
								} else {
									if (json.has("hwRender")) {
										Boolean hwRender = json.getBoolean("hwRender");
										browserInfoEvent.setHwRender(hwRender);
									}
									// For an event banner, the post is handed to
									// MainActivity.slideBannerOut as a runnable that posts this
									// same event, instead of being posted directly.
									if (viewWeb.isEventBanner)
									{
										MainActivity.slideBannerOut(new BrowserPopupPostRunnable(this, browserInfoEvent));
									}
									else
									{
										EventBus.getBus().post(browserInfoEvent);
									}
								}
							}

							else if (funcName.equalsIgnoreCase("setOrderNum"))
							{
								String numString;
								numString = json.getString("num");

								EventBus.getBus().post(new ChangeOrderCountEvent(numString));
							}

							else if (funcName.equalsIgnoreCase("setMyIcon"))
							{
								String iconIdString;
								iconIdString = json.getString("myIconId");

								EventBus.getBus().post(new ChangeMyIconEvent(iconIdString));
							}

							else if (funcName.equalsIgnoreCase("setMyCouponNum"))
							{
								String numString;
								numString = json.getString("num");

								EventBus.getBus().post(new ChangeMyCouponEvent(numString));
							}

							else if (funcName.equalsIgnoreCase("setMyMileageNum"))
							{
								String numString;
								numString = json.getString("num");

								EventBus.getBus().post(new ChangeMyMileEvent(numString));
							}

							else if (funcName.equalsIgnoreCase("addRecentlyViewedProduct"))
							{
								String itemIdString;
								itemIdString = json.getString("itemid");

								// getRecentlyViewedProducts below reads these ids back from the
								// same store.
								RecentlyViewedStore.getInstance().addItemId(itemIdString);
							}

							else if (funcName.equalsIgnoreCase("selectGNBMenu"))
							{
								// Both menuid and url are required; if either one is missing,
								// nothing is posted.
								String menuidString = json.getString("menuid");
								String urlString = json.getString("url");

								EventBus.getBus().post(new ChangeGNBEvent(menuidString, urlString));
							}

							else if (funcName.equalsIgnoreCase("popupBrand"))
							{
								// brandid is required by the constructor, and the rest of the
								// request reaches the event through setParams.
								ShowBrandDetailEvent brandParams = new ShowBrandDetailEvent(json.getString("brandid"));
								brandParams.setParams(json);

								EventBus.getBus().post(brandParams);
							}

							else if (funcName.equalsIgnoreCase("closePopup"))
							{
								EventBus.getBus().post(new ClosePopupEvent());
							}

							else if (funcName.equalsIgnoreCase("getDeviceInfo"))
							{
								// cbFunc is the funcname value just matched, so the reply is sent
								// under the same name as the request.
								String cbFunc = json.getString("funcname");

								String uid = DeviceIdentifier.getDeviceUuid(viewWeb.getContext());
								String psid = MainActivity.getRegistrationId(viewWeb.getContext());
								String appVersionName = MainActivity.appVersionName;

								MainActivity.instance.runOnUiThread(new DeviceInfoCallbackRunnable(this, cbFunc, uid, psid, appVersionName));
							}

							else if (funcName.equalsIgnoreCase("addWishCnt"))
							{
								String itemIdStr = json.getString("itemid");
								String addCntStr = json.getString("addcnt");

								// Both values are stored as strings under fixed DataStore keys;
								// nothing is posted.
								DataStore.getInstance().put("itemid", itemIdStr);
								DataStore.getInstance().put("addcnt", addCntStr);
							}

							else if (funcName.equalsIgnoreCase("changPopCaption"))
							{
								String titleString = json.getString("caption");

								EventBus.getBus().post(new ChangePopupTitleEvent(titleString));
							}

							else if (funcName.equalsIgnoreCase("getRecentlyViewedProducts"))
							{
								// Each id is quoted with JSONObject.quote and joined with commas.
								// For example, ids 101 and 205 become ["101","205"], and an empty
								// store sends [].
								ArrayList<String> wordList = RecentlyViewedStore.getInstance().getItemIds();
								ArrayList<String> strList = new ArrayList<String>();
								for (String str : wordList)
								{
									strList.add(JSONObject.quote(str));
								}

								String callbackArg = "[";
								callbackArg += ViewUtil.joinStrings(strList, ",");
								callbackArg += "]";
								viewWeb.sendCallback(funcName, callbackArg);
							}

							else if (funcName.equalsIgnoreCase("hideTitle"))
							{
								EventBus.getBus().post(new HideTitleEvent());
							}

							else if (funcName.equalsIgnoreCase("showTitle"))
							{
								EventBus.getBus().post(new ShowTitleEvent());
							}

							else if (funcName.equalsIgnoreCase("openerJsCall"))
							{
								// Without a parentWebView the request is dropped; otherwise the
								// named function runs in the opener page with a null argument.
								String jsCallFunc = json.getString("jsfunc");

								if (viewWeb.parentWebView != null)
								{
									viewWeb.parentWebView.callScript(jsCallFunc, null);
								}
							}

							else if (funcName.equalsIgnoreCase("openerJsCallClose"))
							{
								String jsCallFunc = json.getString("jsfunc");

								// Close is requested only when an opener exists. The close event
								// is posted first, and then the opener's function is called.
								if (viewWeb.parentWebView != null)
								{
									EventBus.getBus().post(new ClosePopupEvent());
									viewWeb.parentWebView.callScript(jsCallFunc, null);
								}
							}

							else if (funcName.equalsIgnoreCase("uploadImage"))
							{
								String upurlStr = json.getString("upurl");
								String paramStr = json.getString("paramname");
								// The upload target and parameter name go to DataStore, and
								// callbackName is set to the request name before the gallery event
								// is posted. viewWeb is registered on the bus after that post.
								DataStore.getInstance().put("upurl", upurlStr);
								DataStore.getInstance().put("paramname", paramStr);

								viewWeb.callbackName = funcName;

								EventBus.getBus().post(new ShowGalleryEvent());
								EventBus.getBus().register(viewWeb);
							}

							else if (funcName.equalsIgnoreCase("popupSearch"))
							{
								String rectStr = json.getString("rect");
								EventBus.getBus().post(new ShowSearchDetailEvent(rectStr));
							}

							else if (funcName.equalsIgnoreCase("setTrackLog"))
							{
								// All three track fields are required strings, so a missing
								// trackval2 drops the whole log event.
								String type = json.getString("tracktype");
								String value1 = json.getString("trackval1");
								String value2 = json.getString("trackval2");

								TrackLogEvent trackLog = new TrackLogEvent();
								trackLog.type = type;
								trackLog.value1 = value1;
								trackLog.value2 = value2;
								EventBus.getBus().post(trackLog);
							}

							else if (funcName.equalsIgnoreCase("hideLeftBtns"))
							{
								// The request carries no choice of button; it always asks to hide
								// the back button.
								EventBus.getBus().post(new HideButtonEvent("back"));
							}

							else if (funcName.equalsIgnoreCase("setSwipeCancelArea"))
							{
								// Rectangles arrive in page-template coordinates and are scaled by
								// content width divided by template width, with the y values using
								// the same ratio. For example, width 360 on a 1080-pixel content
								// area gives ratio 3.0, so x1=10 and y1=20 become 30 and 60. The
								// casts truncate, so 7 at ratio 1.5 becomes 10. A width of 0 makes
								// the ratio infinite, and the casts then yield Integer.MAX_VALUE
								// for positive values and 0 for zero.
								int templateWidth = json.getInt("width");

								int screenWidth = ViewUtil.getContentWidth(viewWeb.getContext());
								float ratio = (float)screenWidth / templateWidth;

								int x1 = json.getInt("x1");
								int x2 = json.getInt("x2");
								int y1 = json.getInt("y1");
								int y2 = json.getInt("y2");
								x1 = (int)(x1 * ratio);
								x2 = (int)(x2 * ratio);
								y1 = (int)(y1 * ratio);
								y2 = (int)(y2 * ratio);

								EventBus.getBus().post(new ChangeSwipeCancelAreaEvent(x1, y1, x2, y2));
							}

							else if (funcName.equalsIgnoreCase("setSwipeCancelAreaList"))
							{
								int templateWidth = json.getInt("width");

								int screenWidth = ViewUtil.getContentWidth(viewWeb.getContext());
								float ratio = (float)screenWidth / templateWidth;

								// Each item is scaled with the same ratio. A single malformed item
								// aborts the whole list, and nothing is posted.
								JSONArray jsonArr = json.getJSONArray("items");

								ArrayList<PointPair> swipeCancelAreas = new ArrayList<PointPair>();
								for (int i = 0; i < jsonArr.length(); i++)
								{
									JSONObject jsonObj = jsonArr.getJSONObject(i);

									int x1 = jsonObj.getInt("x1");
									int x2 = jsonObj.getInt("x2");
									int y1 = jsonObj.getInt("y1");
									int y2 = jsonObj.getInt("y2");
									x1 = (int)(x1 * ratio);
									x2 = (int)(x2 * ratio);
									y1 = (int)(y1 * ratio);
									y2 = (int)(y2 * ratio);

									PointPair pair = new PointPair();
									pair.start = new Point(x1, y1);
									pair.end = new Point(x2, y2);

									swipeCancelAreas.add(pair);
								}

								EventBus.getBus().post(new ChangeSwipeCancelAreaListEvent(swipeCancelAreas));
							}

							else if (funcName.equalsIgnoreCase("setNudgeTrack"))
							{
								// The WebView context is cast to Activity, and the command runs on
								// that activity's UI thread with the full request JSON as its
								// params.
								Activity activity = (Activity)viewWeb.getContext();
								Log.d("nudge", "ngshow in web");
								activity.runOnUiThread(new NudgeCommandRunnable(this, activity, json));
							}

							else if (funcName.equalsIgnoreCase("callLogout"))
							{
								EventBus.getBus().post(new LogoutEvent());
							}
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
					}
				}
				// Every callnativefunction: URL is consumed here, whether or not it parsed or
				// matched a name.
				override = true;
			}
		}
		else
		{
			// URLs with this scheme go to an external app through a VIEW intent; if no app handles
			// them, viewWeb.openIntentUrl gets the URL instead.
			if (url.startsWith("kakaotalk:"))
			{
				intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));

				try
				{
					MainActivity.instance.startActivity(intent);
				}
				catch (ActivityNotFoundException e)
				{
					viewWeb.openIntentUrl(url);
				}
				override = true;
			}
			else
			{
				// This intent URL is launched as a browsable intent with its component and
				// selector cleared, so it cannot name an explicit target. A parse error returns
				// false and leaves the URL to the WebView.
				if (url.startsWith("intent://kakaopay"))
				{
					try
					{
						intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
					}
					catch (URISyntaxException e)
					{
						e.printStackTrace();
						return override;
					}

					if (intent != null)
					{
						intent.addCategory(Intent.CATEGORY_BROWSABLE);
						intent.setComponent(null);
						intent.setSelector(null);
						try
						{
							MainActivity.instance.startActivity(intent);
						}
						catch (ActivityNotFoundException e)
						{
							viewWeb.openIntentUrl(url);
						}
						return true;
					}
				}

				// INICIS
				Intent parsedIntent = null;
				try
				{
					// Any other scheme is parsed as an intent URI. A plain scheme URL without
					// intent syntax parses to a VIEW intent whose data is the URL itself.
					parsedIntent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
					Log.d("<INIPAYMOBILE>", "intent getDataString : " + parsedIntent.getDataString());
				}
				catch (URISyntaxException e)
				{
					Log.e("<INIPAYMOBILE>", "URI syntax error : " + url + ":" + e.getMessage());
					return override;
				}

				if (parsedIntent.getDataString() == null)
				{
					// a link with only a package: that app's page in the market
					viewWeb.openIntentUrl(url);
					return true;
				}

				Uri uri = Uri.parse(parsedIntent.getDataString());

				// Only the data string is kept. The new VIEW intent drops the parsed package,
				// extras and component, so the handling app is chosen by the URI alone.
				intent = new Intent(Intent.ACTION_VIEW, uri);

				try
				{
					MainActivity.instance.startActivity(intent);
				}
				catch (ActivityNotFoundException e)
				{
					Log.e("INIPAYMOBILE", "INIPAYMOBILE, ActivityNotFoundException INPUT >> " + url);
					Log.e("INIPAYMOBILE", "INIPAYMOBILE, uri.getScheme()" + parsedIntent.getDataString());

					// missing card/payment app: blank the page, show the install dialog and let the WebView continue
					if (url.startsWith("ispmobile://")) // ISP 설치
					{
						view.loadData("<html><body></body></html>", "text/html", "euc-kr");
						viewWeb.createDialog(ViewWeb.DIALOG_ID_MISPPAY).show();
						return false;
					}
					else if (parsedIntent.getDataString().startsWith("hdcardappcardansimclick://"))
					{
						ViewWeb.cardCode = "HYUNDAE";
						Log.e("INIPAYMOBILE", "INIPAYMOBILE, 현대앱카드설치 ");
						view.loadData("<html><body></body></html>", "text/html", "euc-kr");
						viewWeb.createDialog(ViewWeb.DIALOG_ID_CARD).show();
						return false;
					}
					else if (parsedIntent.getDataString().startsWith("shinhan-sr-ansimclick://")) // 신한카드 안심클릭
					{
						ViewWeb.cardCode = "SHINHAN";
						Log.e("INIPAYMOBILE", "INIPAYMOBILE, 신한카드앱설치 ");
						view.loadData("<html><body></body></html>", "text/html", "euc-kr");
						viewWeb.createDialog(ViewWeb.DIALOG_ID_CARD).show();
						return false;
					}
					else if (parsedIntent.getDataString().startsWith("mpocket.online.ansimclick://"))
					{
						ViewWeb.cardCode = "SAMSUNG";
						Log.e("INIPAYMOBILE", "INIPAYMOBILE, 삼성카드앱설치 ");
						view.loadData("<html><body></body></html>", "text/html", "euc-kr");
						viewWeb.createDialog(ViewWeb.DIALOG_ID_CARD).show();
						return false;
					}
					else if (parsedIntent.getDataString().startsWith("lottesmartpay://"))
					{
						ViewWeb.cardCode = "LOTTE";
						Log.e("INIPAYMOBILE", "INIPAYMOBILE, 롯데카드앱설치 ");
						view.loadData("<html><body></body></html>", "text/html", "euc-kr");
						viewWeb.createDialog(ViewWeb.DIALOG_ID_CARD).show();
						return false;
					}
					else if (parsedIntent.getDataString().startsWith("kb-acp://")) //KB
					{
						ViewWeb.cardCode = "KB";
						Log.e("INIPAYMOBILE", "INIPAYMOBILE, KB카드앱설치 ");
						view.loadData("<html><body></body></html>", "text/html", "euc-kr");
						viewWeb.createDialog(ViewWeb.DIALOG_ID_CARD).show();
						return false;
					}
					else if (parsedIntent.getDataString().startsWith("hanaansim://")) //HANASK
					{
						ViewWeb.cardCode = "HANASK";
						Log.e("INIPAYMOBILE", "INIPAYMOBILE, 하나카드앱설치 ");
						view.loadData("<html><body></body></html>", "text/html", "euc-kr");
						viewWeb.createDialog(ViewWeb.DIALOG_ID_CARD).show();
						return false;
					}
					else if (parsedIntent.getDataString().startsWith("droidxantivirusweb"))
					{
						Log.d("<INIPAYMOBILE>", "ActivityNotFoundException, droidxantivirusweb 문자열로 인입될시 마켓으로 이동되는 예외 처리: ");
						intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse("market://search?q=net.nshc.droidxantivirus"));
						try
						{
							MainActivity.instance.startActivity(intent);
						}
						catch (ActivityNotFoundException e1)
						{
							Log.e("<INIPAYMOBILE>", "market missing : " + e1);
						}
					}
					else if (url.startsWith("intent://"))
					{
						Log.d("<INIPAYMOBILE>", "Custom URL (intent://) 로 인입될시 마켓으로 이동되는 예외 처리: ");
						try
						{
							Intent excepIntent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
							Log.d("<INIPAYMOBILE>", "excepIntent getPackage : " + excepIntent.getPackage());

							intent = new Intent(Intent.ACTION_VIEW);
							// The market search uses the package named in the intent URI as its
							// query.
							intent.setData(Uri.parse("market://search?q=" + excepIntent.getPackage()));
							MainActivity.instance.startActivity(intent);
						}
						catch (URISyntaxException e1)
						{
							Log.e("<INIPAYMOBILE>", "INTENT:// 인입될시 예외 처리  오류 : " + e1);
						}
						catch (ActivityNotFoundException e1)
						{
							Log.e("<INIPAYMOBILE>", "market missing : " + e1);
						}
					}
				}

				// This is reached after a successful launch or a market fallback. A URL with this
				// prefix also slides an event banner out, with no follow-up runnable.
				if (url.startsWith("tenwishapp"))
				{
					Log.i("closewebview","closeEventViewInMainActivityWhenOpenBrowser:" + viewWeb.isEventBanner);
					if (viewWeb.isEventBanner)
					{
						MainActivity.slideBannerOut(null);
					}
				}
				// All remaining non-web URLs are consumed here, so the WebView does not try to
				// load them itself.
				override = true;
			}
		}

		return override;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) 
	{
		super.onPageStarted(view, url, favicon);
		Log.d("webview", "onPageStarted url=" + url);
		// Each page start shows the wait dialog, and onPageFinished and onReceivedError post the
		// matching hide event.
		EventBus.getBus().post(new ShowWaitDialogEvent(view.getContext(), true));
	}

	@Override
	public void onPageFinished(WebView view, String url)
	{
		super.onPageFinished(view, url);

		// History is cleared only after the page finishes, so the newly loaded page remains as the
		// current entry.
		if (clearHistoryPending)
		{
			clearHistoryPending = false;
			view.clearHistory();
		}

		// handleNativeCall sees the finished URL as well, even when shouldOverrideUrlLoading
		// already passed it the same URL.
		viewWeb.handleNativeCall(url);

		EventBus.getBus().post(new HideWaitDialogEvent());

		// The listener is notified on every page finish, not only the first one after attaching.
		if (viewWeb.pageChangeListener != null)
		{
			viewWeb.pageChangeListener.onWebViewAttached(viewWeb);
		}

		Log.d("webview", "onPageFinished url=" + url);
	}
	
	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) 
	{
		// The wait dialog is hidden so that a failed load does not leave it on screen; beyond
		// that, the error is only logged.
		super.onReceivedError(view, errorCode, description, failingUrl);
		
		EventBus.getBus().post(new HideWaitDialogEvent());

		Log.d("webview", "onReceivedError code=" + errorCode + ", desc=" + description + ", url=" + failingUrl);
	}
}
