/*
 * Makes the first-connection call with the push id, uuid, push-enabled flag and notification id.
 * It parses the event code, latest version name and code, main event URL and type, top menu and
 * the ngmmt flag string. Base-class requestData sends it, then runs parseResponse and send. With a
 * view bound, send first copies the shared client's cookies into the WebView, then posts the
 * result. getNgmmtIndex reads per-screen values out of ngmmtFlags afterwards.
 */
package kr.rendavex.shopping.login;

import android.view.View;

import kr.rendavex.shopping.ViewUtil;
import kr.rendavex.shopping.Callback;

import org.json.JSONArray;
import org.json.JSONObject;

public class StartupRequest extends BaseApiRequest {
    public int eventCode = 0;
    public String lastVersionName = ""; // 최신버전 명
    public int lastVersionCode = 0; // 버전코드
    public String mainEventUrl = null;
    public String mainEventType = "";
    public String ngmmtFlags = "";
    public JSONArray topMenu; // 최상위메뉴

    // ngmmtFlags 는 "main,prd,event" 순서의 콤마 구분 값
    public int getNgmmtIndex(String eventName) {
        // main, prd and event pick the first, second and third comma-separated item. Any other
        // name, a missing position or an empty item gives 0. With "1, 0,2", prd trims " 0" to 0
        // and event gives 2. With "1,,", split drops the trailing empty items, so prd gives 0. A
        // non-numeric item throws NumberFormatException to the caller.
        int val = 0;
        if (this.ngmmtFlags != null && this.ngmmtFlags.length() > 0) {
            String[] items = this.ngmmtFlags.split(",");
            String item = "";
            if (eventName.equals("main") && items.length > 0)
                item = items[0];
            else if (eventName.equals("prd") && items.length > 1)
                item = items[1];
            else if (eventName.equals("event") && items.length > 2)
                item = items[2];
            else
                return 0;
            item = item.trim();
            if (item.length() > 0) {
                val = Integer.parseInt(item);
            }
        }
        return val;
    }

    String resultStatus = null;
    public String errorMessage = null;
    Callback listener;
    boolean success = false;
    View view = null;

    String pushId;
    private final String uuid;
    String pushEnabled;
    private final String notificationId;

    public StartupRequest(String pushId, String uuid, String pushEnabled,
                          String notificationId) {
        this.pushId = pushId;
        this.uuid = uuid;
        this.pushEnabled = pushEnabled;
        this.notificationId = notificationId;
    }

    @Override
    public String buildParams() {
        RequestBuilder param = new RequestBuilder("firstconnection");

        param.put("pushid", pushId);
        param.put("uuid", uuid);
        param.put("pushyn", pushEnabled);
        param.put("nid", notificationId);

        return param.toQueryString();
    }

    @Override
    public void parseResponse(String result) {
        if (result == null) {
            // A null result means the HTTP call failed and becomes network_error with the fixed
            // no-response message.
            this.errorMessage = getNoResponseMessage(this, listener, view);
            this.success = false;
            this.resultStatus = "network_error";
            return;
        }
        try {
            JSONObject jsonObj = new JSONObject(result);
            this.resultStatus = jsonObj.getString("response");
            if (this.resultStatus.equals("ok")) {
                this.success = true;
                // event is required and arrives as a string. If it is missing or not numeric,
                // control goes to the catch with success already true.
                this.eventCode = Integer.parseInt(jsonObj.getString("event"));
                if (jsonObj.has("lastversionname")) {
                    this.lastVersionName = jsonObj
                            .getString("lastversionname");
                }
                if (jsonObj.has("lastversioncode")) {
                    String jVal = jsonObj.getString("lastversioncode");
                    // An empty lastversioncode keeps the default 0 instead of failing to parse.
                    // The same empty check below keeps mainEventUrl null.
                    if (jVal.length() != 0)
                        this.lastVersionCode = Integer.parseInt(jsonObj
                                .getString("lastversioncode"));
                }
                if (jsonObj.has("maineventurl")) {
                    String jVal = jsonObj.getString("maineventurl");
                    if (jVal.length() != 0)
                        this.mainEventUrl = ViewUtil.decodeBase64(jVal);
                }
                if (jsonObj.has("maineventtype")) {
                    this.mainEventType = jsonObj.getString("maineventtype");
                }
                if (jsonObj.has("topmenu")) {
                    this.topMenu = jsonObj.getJSONArray("topmenu");
                }


                if (jsonObj.has("ngmmt")) {
                    this.ngmmtFlags = jsonObj.getString("ngmmt");
                }
            }
            if (!this.success) {
                this.errorMessage = jsonObj.getString("faildesc");
            }
        } catch (Exception e) {
            this.resultStatus = "parsing_error";
        }
    }

    public boolean isSuccess() {
        return this.success;
    }

    @Override
    public String getUrl() {
        return BaseApiRequest.getApiUrl() + "startupProc.asp";
    }

    public void bindListener(View view, Callback listener) {
        this.view = view;
        this.listener = listener;
    }

    @Override
    public void send() {
        if (this.view == null) {
            if (this.listener != null) {
                // Without a view, the listener is called directly on the thread running send, and
                // no cookies are copied.
                this.listener.onResult(this, this);
            }
        } else {
            // Cookies are synced only when a view is bound, because the view supplies the Context.
            // The sync is issued before the listener is posted.
            syncCookiesToWebView(this.view.getContext());
            if (this.listener != null) {
                this.view.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResult(StartupRequest.this, StartupRequest.this);
                    }
                });
            }
        }
    }
}
