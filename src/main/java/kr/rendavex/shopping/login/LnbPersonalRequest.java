/*
 * Fetches per-user lnb data for a push id and last confirm time: the recent order count, a
 * new-notification flag, an optional background type and the lnbcate and lnbnavi arrays.
 * Base-class requestData sends lnbpersonal with those two values, then calls parseResponse with
 * the body or null. send then posts the request to the listener on the main thread.
 */
package kr.rendavex.shopping.login;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import kr.rendavex.shopping.Callback;

import org.json.JSONArray;
import org.json.JSONObject;

public class LnbPersonalRequest extends BaseApiRequest {
    public String requestType = null;
    public int recentOrderCount;
    public int newNotificationExists;
    public JSONArray lnbCategories;
    public JSONArray lnbNavigation;
    public int lnbBgType;

    String resultStatus = null;
    public String errorMessage = null;
    Callback listener;
    boolean success = false;
    View view = null;

    private final String pushId;
    private final String lastConfirmTime;

    public LnbPersonalRequest(String pushId, String lastConfirmTime) {
        this.requestType = "lnbpersonal";
        this.pushId = pushId;
        this.lastConfirmTime = lastConfirmTime;
    }

    @Override
    public String buildParams() {
        RequestBuilder param = new RequestBuilder(requestType);
        param.put("pushid", pushId);
        param.put("lastconfirmtime", lastConfirmTime);
        return param.toQueryString();
    }

    @Override
    public void parseResponse(String result) {
        // A null result means the HTTP call failed and is reported as network_error with the fixed
        // message.
        if (result == null) {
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
                // recentordercnt and newnotiexists are required ints. If either is missing or not
                // numeric, the catch sets parsing_error but leaves success true, because this
                // catch does not reset it.
                this.recentOrderCount = jsonObj.getInt("recentordercnt");
                this.newNotificationExists = jsonObj.getInt("newnotiexists");
                // The three optional keys are read only when present. An absent one leaves its
                // field at its previous value, which is 0 or null on a fresh request.
                if (jsonObj.has("lnbbgtype")) {
                    this.lnbBgType = jsonObj.getInt("lnbbgtype");
                }
                if (jsonObj.has("lnbcate")) {
                    this.lnbCategories = jsonObj.getJSONArray("lnbcate");
                }
                if (jsonObj.has("lnbnavi")) {
                    this.lnbNavigation = jsonObj.getJSONArray("lnbnavi");
                }
            } else {
                this.success = false;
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
        return BaseApiRequest.getApiUrl() + "LNBProc.asp";
    }

    public void bindListener(View view, Callback listener) {
        this.view = view;
        this.listener = listener;
    }

    @Override
    public void send() {
        // With no view, the result is posted through a main-looper Handler. With no listener,
        // nothing is delivered.
        if (this.view == null) {
            if (this.listener != null) {
                new Handler(Looper.getMainLooper()).post(
                        new Runnable() {
                            @Override
                            public void run() {
                                listener.onResult(LnbPersonalRequest.this, LnbPersonalRequest.this);
                            }
                        }
                );
            }
            return;
        }

        if (this.listener != null) {
            this.view.post(new Runnable() {
                @Override
                public void run() {
                    listener.onResult(LnbPersonalRequest.this, LnbPersonalRequest.this);
                }
            });
        }
    }
}
