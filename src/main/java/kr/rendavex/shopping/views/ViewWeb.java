/*
 * A WebView subclass that shows the shop's pages and connects them to native code. init() sets up
 * JavaScript, storage, zoom, cookies and the user agent, and installs the chrome and web clients.
 * Once the view's queue runs, init() posts a ready event on the bus, and it offers to save images
 * the user long-presses. Every load method first adds the JavaScript interface once. The
 * single-argument loadUrl also records the URL and load time and reports an analytics screen.
 * Results go back to the page as javascript: URLs, and Otto events deliver login and upload
 * outcomes.
 */
package kr.rendavex.shopping.views;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Map;

import kr.rendavex.shopping.AppConfig;
import kr.rendavex.shopping.ViewUtil;
import kr.rendavex.shopping.EventBus;
import kr.rendavex.shopping.MainActivity;
import kr.rendavex.shopping.AnalyticsTracker;
import kr.rendavex.shopping.WebViewCallback;
import kr.rendavex.shopping.event.LoginCompleteEvent;
import kr.rendavex.shopping.event.ClosePopupEvent;
import kr.rendavex.shopping.event.UploadResultEvent;
import kr.rendavex.shopping.event.WebViewReadyEvent;

public class ViewWeb extends WebView {
    public ViewWeb(Context context) {
        super(context);
        init();
    }

    public ViewWeb(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public boolean isEventBanner = false;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void setWebChromeClient(WebChromeClient client) {
        getSettings().setJavaScriptEnabled(true);
        // Each call turns JavaScript back on. A typed reference is kept only for a
        // FullscreenChromeClient; any other client leaves chromeClient unchanged.
        if (client instanceof FullscreenChromeClient)
            chromeClient = (FullscreenChromeClient) client;
        super.setWebChromeClient(client);
    }

    /**
     * This is static, so all instances share it. createDialog passes it to buildCardDialog for
     * DIALOG_ID_CARD, so it must hold one of that method's table keys before the dialog is built.
     */
    static String cardCode = "";

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        getSettings().setBuiltInZoomControls(true);
        getSettings().setDisplayZoomControls(false);// hide controls

        getSettings().setDomStorageEnabled(true);
        getSettings().setDatabaseEnabled(true);

        // Text scaling is held at 100 percent, so the system font-size setting does not resize
        // page text.
        getSettings().setTextZoom(100);

        // Only releases before KITKAT get an explicit database path under the app's data
        // directory.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            getSettings().setDatabasePath("/data/data/" + getContext().getPackageName() + "/databases/");
        }

        // This goes through the overridden setWebChromeClient, which enables JavaScript and keeps
        // the client only if it is a FullscreenChromeClient.
        setWebChromeClient(new ChromeClient(this));
        // The client is kept in a field because loadUrlWithQuery sets its clearHistoryPending
        // flag.
        client = new ViewWebClient(this);
        setWebViewClient(client);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From LOLLIPOP on, http resources inside https pages are blocked and third-party
            // cookies are accepted for this view.
            getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            CookieManager.getInstance().setAcceptThirdPartyCookies(this, true);
        }

        // The suffix is concatenated with no separator, so it starts right after the default user
        // agent text.
        appendUserAgent("tenapp A" + MainActivity.appVersionName);

        // Posting defers the ready event until the view's message queue runs. By then the
        // constructor has returned, so subscribers receive a fully built instance.
        post(new Runnable() {
            @Override
            public void run() {
                EventBus.getBus().post(new WebViewReadyEvent(ViewWeb.this));
            }
        });

        setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Only images and image links offer the save dialog. Returning false lets the
                // default long-press handling go on in every case.
                final WebView.HitTestResult hitTestResult = ((WebView) v).getHitTestResult();
                if (hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE
                        || hitTestResult.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE
                        ) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                            getContext()).setTitle("이미지 파일 저장")
                            .setMessage("이미지 파일을 저장 하시겠습니까?")
                            .setPositiveButton("저장",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog, int which) {
                                            saveImage(hitTestResult.getExtra());
                                        }

                                    }).setNegativeButton("취소", null);
                    alertDialog.show();
                    Log.i(">>>>>>", "image file : " + hitTestResult.getExtra());
                }
                return false;
            }
        });

    }

    /**
     * Picasso's get() blocks, so the download runs on a new thread and every later toast is posted
     * back to the view. A download error shows a failure toast and ends the thread. If
     * ViewUtil.saveBitmapAsJpeg returns null, nothing is registered and no success toast appears.
     */
    final void saveImage(final String imageUrl) {
        Toast.makeText(getContext(), "이미지 파일을 저장합니다.",
                Toast.LENGTH_LONG).show();
        new Thread() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    bitmap = Picasso.with(getContext())
                            .load(imageUrl).get();
                } catch (IOException e) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getContext(),
                                    "다운로드 실패", Toast.LENGTH_LONG)
                                    .show();
                        }
                    });
                    e.printStackTrace();
                    return;
                }
                final File file = ViewUtil.saveBitmapAsJpeg(bitmap);
                if (file != null) {
                    // The saved file is registered in the MediaStore by its absolute path so
                    // gallery apps can list it.
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DATE_TAKEN,
                            System.currentTimeMillis());
                    values.put(MediaStore.Images.Media.MIME_TYPE,
                            "image/jpeg");
                    values.put(MediaStore.MediaColumns.DATA,
                            file.getAbsolutePath());
                    getContext().getContentResolver().insert(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            values);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getContext(),
                                    "이미지 파일이 저장되었습니다.",
                                    Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * The contains check makes repeated calls with the same ext leave the user agent unchanged.
     */
    public void appendUserAgent(String ext) {
        String ua = getSettings().getUserAgentString();
        if (!ua.contains(ext)) {
            getSettings().setUserAgentString(ua + ext);
        }
    }

    ViewWebClient client;

    /**
     * History and the current view are cleared first. Params are appended after a '?' only when
     * non-empty: url "/a.asp" with params "itemid=5" loads "/a.asp?itemid=5", while null or empty
     * params load url unchanged. The client's clearHistoryPending flag is raised before the load
     * starts.
     */
    public void loadUrlWithQuery(String url, String params) {
        clearHistory();

        if (params != null && params.length() != 0) {
            url = url + "?" + params;
        }
        clearView();
        client.clearHistoryPending = true;
        loadUrl(url);
    }

    /**
     * Only the single-argument loadUrl updates this, so loads with headers or raw data keep the
     * previous value. onLoginCompleteEvent compares it with about:blank.
     */
    private String loadingUrl;

    /**
     * Set by loadUrl and reloadIfExpired. It stays 0 until the first single-argument load.
     */
    private long lastLoadTime;

    @Override
    public void loadUrl(String url) {
        // The interface is added before the first load so the page it loads can reach it.
        ensureJsInterface();
        super.loadUrl(url);
        lastLoadTime = System.currentTimeMillis();

        // The full URL, including any query string, is reported as the screen name.
        trackPage(url);

        loadingUrl = url;
    }

    public String getLoadingUrl() {
        return loadingUrl;
    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        ensureJsInterface();
        super.loadUrl(url, additionalHttpHeaders);
    }

    @Override
    public void loadData(String data, String mimeType, String encoding) {
        ensureJsInterface();
        super.loadData(data, mimeType, encoding);
    }

    @Override
    public void loadDataWithBaseURL(String baseUrl, String data,
                                    String mimeType, String encoding, String historyUrl) {
        ensureJsInterface();
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    ViewWeb parentWebView;

    public void setParentWebView(ViewWeb parent) {
        parentWebView = parent;
    }

    WebViewCallback pageChangeListener;

    public void setOnWebViewPageChangeListener(WebViewCallback listener) {
        pageChangeListener = listener;
    }

    /**
     * A reload happens only when more than AppConfig.tenMinuteTimeout milliseconds have passed
     * since lastLoadTime. For a timeout T and a load at time L, a check just after L+T reloads,
     * but a check exactly at L+T does not. The timestamp is reset after the reload so the next
     * reload waits a full timeout again. With no earlier load, lastLoadTime is 0 and the first
     * check reloads.
     */
    public void reloadIfExpired() {
        if (lastLoadTime + AppConfig.tenMinuteTimeout < System.currentTimeMillis()) {
            reload();
            lastLoadTime = System.currentTimeMillis();
        }
    }

    final void trackPage(String url) {
        AnalyticsTracker.getInstance().trackScreen(url);
    }

    /**
     * Only URLs starting with callnativefunction: do anything. replace removes every occurrence of
     * that prefix, not just the leading one, before the rest goes to ViewUtil.decodeUrlString.
     */
    final void handleNativeCall(String url) {
        if (!url.startsWith("http://")) {
            if (url.startsWith("https://")) {
            }
        }
        if (url.startsWith("callnativefunction:")) {
            ViewUtil.decodeUrlString(url.replace(
                    "callnativefunction:", ""));
        }
    }

    /**
     * The ok or cancel marker may appear anywhere in the URL; a URL with neither marker does
     * nothing. super.loadUrl skips the overridden loadUrl, so these script calls are not tracked
     * and do not change loadingUrl.
     */
    public void handlePaymentResult(String resultUrl) {
        if (resultUrl.contains("kakaopay_ok")) {
            String jsFunction = "kakaopayDlp.getAuthInfo()";
            super.loadUrl("javascript:" + jsFunction);
        } else if (resultUrl.contains("kakaopay_cancel")) {
            String jsFunction = "kakaopayDlp.closeServerDlp()";
            super.loadUrl("javascript:" + jsFunction);
        }
    }

    final void openIntentUrl(String url) {
        Intent intent = null;
        if (url.startsWith("kakaotalk:")) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.kakao.talk"));
        } else if (url.startsWith("intent:")) {
            String marketPrefix = "package=";
            int marketPrefixIndex = url.indexOf(marketPrefix);
            String marketPrefixTail = url.substring(
                    marketPrefixIndex + marketPrefix.length(),
                    (url.indexOf(";end") < 0) ? url.length() : url
                            .indexOf(";end"));
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + marketPrefixTail));
        }
        if (intent != null) {
            try {
                MainActivity.instance.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * With no param, scriptName is run as is, so it must already be a complete expression such as
     * "init()". With a param it becomes scriptName('escaped'): callScript("show", "it's") runs
     * show('it\'s').
     */
    public void callScript(String scriptName, String param) {
        String jsFunction;
        if (param == null || param.length() == 0) {
            jsFunction = scriptName;
            super.loadUrl("javascript:" + jsFunction);
        } else {
            jsFunction = scriptName + "('" + escapeJsString(param) + "')";
            super.loadUrl("javascript:" + jsFunction);

        }
    }

    private static String escapeJsString(String value) {
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '<': sb.append("\\u003C"); break;
                case '>': sb.append("\\u003E"); break;
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                default:
                    if (c < 0x20) {
                        sb.append(String.format("\\u%04X", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }

    // Passes the encoded JSON string to the page's callback function; the quotes the encoding leaves are escaped.
    final void sendCallback(String callbackName, String jsonParameter) {
        String jsParam = escapeJsString(ViewUtil.encodeUrlString(jsonParameter));
        super.loadUrl("javascript:callback('" + callbackName + "', '"
                + jsParam + "')");
    }

    public View getView() {
        return this;
    }

    /**
     * When false, onKeyDown hands every key to WebView without looking at history.
     */
    public boolean handleBack = true;
    /**
     * Lets callers block back navigation even when WebView has history. BACK goes back only if
     * both this and canGoBack() are true.
     */
    private boolean canGoBack = true;

    public void setCanGoBack(boolean value) {
        canGoBack = value;
    }

    public boolean getCanGoBack() {
        return canGoBack;
    }

    FullscreenChromeClient chromeClient;

    /**
     * BACK is consumed only when it really navigates. Otherwise the key goes to the default
     * handling, where the activity can react.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (!handleBack) {
            return super.onKeyDown(keyCode, event);
        }
        if (keyCode == KeyEvent.KEYCODE_BACK && canGoBack()
                && canGoBack) {
            goBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * The view unregisters first, so each registration handles one login. If pendingUrl is set
     * while loadingUrl is about:blank, nothing happens and pendingUrl is kept. Otherwise an empty
     * pendingUrl reloads the page through script, "none" loads nothing, and any other value is
     * loaded and tracked; pendingUrl is then cleared. A null pendingUrl loads nothing.
     */
    @Subscribe
    public void onLoginCompleteEvent(LoginCompleteEvent event) {
        EventBus.getBus().unregister(this);
        if (pendingUrl != null && loadingUrl != null && loadingUrl.equalsIgnoreCase("about:blank")) {
            //do nothing
        } else if (pendingUrl != null) {
            if (pendingUrl.length() == 0)
                super.loadUrl("javascript:document.location.reload();");
            else if (pendingUrl.equalsIgnoreCase("none"))
                ;
            else
                loadUrl(pendingUrl);
            pendingUrl = null;
        }
    }

    /**
     * Null means no action after login, empty means reload, "none" means stay, and anything else
     * is a URL to load.
     */
    String pendingUrl = null;

    /**
     * The page callback name sendCallback uses for upload results; it must be set before the event
     * arrives.
     */
    String callbackName;

    /**
     * Only a non-empty file name is sent to the page as {"name":...}, and only then does the view
     * leave the bus. A failed upload shows a toast and stays registered, so a later result still
     * arrives.
     */
    @Subscribe
    public void onUploadResultEvent(UploadResultEvent event) {
        if (event.fileName != null && event.fileName.length() != 0) {
            sendCallback(callbackName, "{\"name\":\"" + event.fileName + "\"}");
            EventBus.getBus().unregister(this);
        } else {
            Toast.makeText(getContext(), "업로드 실패", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Ids createDialog accepts; any other id makes it return null.
     */
    protected final static int DIALOG_ID_KORPAYLAYER = 0;
    public static final int DIALOG_ID_CARD = 3;
    protected final static int DIALOG_ID_MISPPAY = 2;

    /**
     * Builds an install prompt for the card app named by cardcode. Two tables share the same keys:
     * one holds the display name and the other the store URL. Install opens the store listing and
     * shows a toast if no activity can take it. Either button posts ClosePopupEvent, so the popup
     * closes whatever the user picks.
     */
    private AlertDialog buildCardDialog(final String cardcode) {
        final Hashtable<String, String> cardtable = new Hashtable<String, String>();
        cardtable.put("HYUNDAE", "현대 앱카드");
        cardtable.put("SAMSUNG", "삼성 앱카드");
        cardtable.put("LOTTE", "롯데 앱카드");
        cardtable.put("SHINHAN", "신한 앱카드");
        cardtable.put("KB", "국민 앱카드");
        cardtable.put("HANASK", "하나SK 통합안심클릭");
        final Hashtable<String, String> cardurltable = new Hashtable<String, String>();
        cardurltable
                .put("HYUNDAE", "market://details?id=com.hyundaicard.appcard");
        cardurltable.put("SAMSUNG",
                "market://details?id=kr.co.samsungcard.mpocket");
        cardurltable.put("LOTTE", "market://details?id=com.lotte.lottesmartpay");
        cardurltable.put("SHINHAN", "market://details?id=com.shcard.smartpay");
        cardurltable.put("KB", "market://details?id=com.kbcard.cxh.appcard");
        cardurltable.put("HANASK", "market://details?id=com.ilk.visa3d");
        return new AlertDialog.Builder(getContext()).setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("알림")
                .setMessage(cardtable.get(cardcode) + " 어플리케이션이 설치되어 있지 않습니다. \n설치를 눌러 진행 해 주십시요.\n취소를 누르면 결제가 취소 됩니다.")
                .setPositiveButton("설치",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                Uri uri = Uri.parse(cardurltable.get(cardcode));
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                Log.d("<INIPAYMOBILE>", "Call : " + uri.toString());
                                try {
                                    MainActivity.instance.startActivity(intent);
                                } catch (ActivityNotFoundException e) {
                                    Toast.makeText(getContext(), cardtable.get(cardcode) + "설치 url이 올바르지 않습니다", Toast.LENGTH_SHORT).show();
                                }
                                EventBus.getBus().post(new ClosePopupEvent());
                            }
                        })
                .setNegativeButton("취소",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                Toast.makeText(getContext(), "(-1)결제를 취소 하셨습니다.", Toast.LENGTH_SHORT).show();
                                EventBus.getBus().post(new ClosePopupEvent());
                            }
                        }).create();
    }

    /**
     * The loading dialog is indeterminate and cancelable. The ISP and card cases return directly,
     * so only the loading case reaches the final return, and an unknown id yields null.
     */
    protected Dialog createDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG_ID_KORPAYLAYER:
                ProgressDialog progDialog = new ProgressDialog(getContext());
                progDialog.setMessage("로딩중입니다. \n잠시만 기다려주세요.");
                progDialog.setIndeterminate(true);
                progDialog.setCancelable(true);
                dialog = progDialog;
                break;
            case DIALOG_ID_MISPPAY: {
                return new AlertDialog.Builder(getContext()).setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle("알림")
                        .setMessage("모바일 ISP 어플리케이션이 설치되어 있지 않습니다. \n설치를 눌러 진행 해 주십시요.\n취소를 누르면 결제가 취소 됩니다.")
                        .setPositiveButton("설치",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // The install page opens inside this view through the
                                        // overridden loadUrl, so it is tracked and becomes
                                        // loadingUrl.
                                        loadUrl("http://mobile.vpay.co.kr/jsp/MISP/andown.jsp");
                                        EventBus.getBus().post(new ClosePopupEvent());
                                    }
                                })
                        .setNegativeButton("취소",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        Toast.makeText(getContext(), "(-1)결제를 취소 하셨습니다.", Toast.LENGTH_SHORT).show();
                                        EventBus.getBus().post(new ClosePopupEvent());
                                    }
                                }).create();
            }
            case DIALOG_ID_CARD: {
                return buildCardDialog(cardCode);
            }
        }

        return dialog;
    }

    private boolean jsInterfaceAdded = false;

    /**
     * The flag makes the interface be added once per instance under the name _VideoEnabledWebView,
     * however many load calls follow.
     */
    private void ensureJsInterface() {
        if (!jsInterfaceAdded) {
            addJavascriptInterface(new VideoEnabledJsInterface(this), "_VideoEnabledWebView");
            jsInterfaceAdded = true;
        }
    }
}
