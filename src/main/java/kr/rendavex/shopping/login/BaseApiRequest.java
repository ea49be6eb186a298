/*
 * Holds the HTTP plumbing shared by every request subclass: one static AsyncHttpClient, the server
 * base URL and the requestData flow. requestData posts a subclass's buildParams output to its
 * getUrl. On a reply it runs checkLowVersion, then the subclass's parseResponse and send; on a
 * failure it passes null to parseResponse. Every subclass shares the client and so its cookie
 * store, which initHttpClient sets, syncCookiesToWebView copies into the WebView and clearCookies
 * empties.
 */
package kr.rendavex.shopping.login;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import java.util.List;

import kr.rendavex.shopping.Callback;
import kr.rendavex.shopping.MainActivity;

import org.apache.http.Header;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONObject;

public abstract class BaseApiRequest implements ApiRequest {
    static final AsyncHttpClient httpClient = new AsyncHttpClient() {
        // Each call gets its own context over the client's one, which holds the cookie store: calls sharing one
        // context read each other's connection and fail with "Adapter is detached" when made at the same time.
        @Override
        protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext,
                HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler, Context context) {
            return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType,
                    responseHandler, context);
        }
    };

    /**
     * Returns the same fixed message whatever the arguments. Subclasses store it in errorMessage
     * when parseResponse gets null.
     */
    public static String getNoResponseMessage(ApiRequest instance, Callback listener, View view) {
        return "서버에서 응답이 없습니다. 잠시 후 재시도 해보시길 바랍니다.";
    }

    private static String getHostUrl() {
        // useDevServer takes precedence over useTestServer; only the final fallback is HTTPS.
        if (MainActivity.useDevServer)
            return "http://testm.shop.example:8080";
        if (MainActivity.useTestServer)
            return "http://testm.shop.example";
        return "https://m.shop.example";
    }

    public static String getApiUrl() {
        return getHostUrl() + "/apps/appCom/wish/protoV3/";
    }

    // 공통 API 결과 처리
    public boolean checkLowVersion(String result) {
        // A reply whose response is low_version shows the update dialog and returns true.
        // requestData then stops, so parseResponse and send never run and the listener is not
        // called. A non-JSON body, or one without response, prints a trace and returns false.
        try {
            JSONObject jsonObj = new JSONObject(result);
            String responseStatus = jsonObj.getString("response");
            if (responseStatus.equals("low_version")) {
                MainActivity.instance.showUpdateDialog();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void requestData() {
        Log.d("request", "url=" + getUrl());
        // buildParams runs again for the body below. Every "json=" is removed from its output, and
        // the remainder is posted as the single form field named json.
        Log.d("request", "params=" + buildParams());
        // Posting parameters

        RequestParams param = new RequestParams("json", buildParams().replace("json=", ""));
        // Make RESTful webservice call using AsyncHttpClient object
        httpClient.post(getUrl(), param, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String result = new String(responseBody);

                if (checkLowVersion(result))
                    return;
                // parseResponse must run before send, because send hands this same object to the
                // listener, which reads the fields parseResponse filled.
                parseResponse(new String(responseBody));
                send();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Every failure, non-2xx replies included, drops the body and passes null.
                // Subclasses that check for null record it as network_error.
                parseResponse(null);
                send();
            }
        });
    }

    public static void initHttpClient(Context context) {
        // Until this runs, this code sets no PersistentCookieStore on the shared client. Once it
        // is set, every subclass's requests read and write that one store.
        PersistentCookieStore cookieStore = new PersistentCookieStore(context);
        httpClient.setCookieStore(cookieStore);
    }

    public void syncCookiesToWebView(Context context) {
        CookieSyncManager.createInstance(context);
        // The store comes from the client's own HttpContext, the one each per-call context wraps.
        // Only each cookie's name and value are copied, all under one fixed domain, so their own
        // paths and expiry are not carried over.
        CookieStore cookieStore = (CookieStore) httpClient.getHttpContext().getAttribute(ClientContext.COOKIE_STORE);
        if (cookieStore != null) {
            List<Cookie> cookies = cookieStore.getCookies();
            CookieManager cookieManager = CookieManager.getInstance();
            for (int i = 0; i < cookies.size(); i++) {
                Cookie cookie = cookies.get(i);
                cookieManager.setCookie("http://.shop.example", cookie.getName() + "=" + cookie.getValue());
            }

            CookieSyncManager.getInstance().sync();
        }
    }

    public static void clearCookies(Context context) {
        CookieSyncManager.createInstance(context);
        CookieManager.getInstance().removeAllCookie();
        CookieSyncManager.getInstance().sync();

        // This is the client's own context object. initHttpClient installs a new
        // PersistentCookieStore in it, so the store read below is that new one, and clear()
        // empties it.
        HttpContext httpContext = httpClient.getHttpContext();
        initHttpClient(context);
        CookieStore cookieStore = (CookieStore) httpContext.getAttribute(ClientContext.COOKIE_STORE);
        if (cookieStore != null)
            cookieStore.clear();
    }
}
