/*
 * Posts the push id, uuid and notification id under a caller-chosen request type (apiName) to the
 * device endpoint, and reports the outcome to a bound listener. Base-class requestData posts
 * buildParams, then runs parseResponse and send. No isSuccess accessor is defined here.
 */
package kr.rendavex.shopping.login;

import android.view.View;

import kr.rendavex.shopping.Callback;

import org.json.JSONObject;

public class DevicePushRequest extends BaseApiRequest {
    String resultStatus = null;
    public String errorMessage = null;
    Callback listener;
    boolean success = false;
    View view = null;

    String pushId;
    String apiName;
    private final String uuid;
    private final String notificationId;

    public DevicePushRequest(String pushId, String apiName, String uuid,
                             String notificationId) {
        this.pushId = pushId;
        this.apiName = apiName;
        this.uuid = uuid;
        this.notificationId = notificationId;
    }

    @Override
    public String buildParams() {
        RequestBuilder param = new RequestBuilder(apiName);

        param.put("pushid", pushId);
        param.put("uuid", uuid);
        param.put("nid", notificationId);
        return param.toQueryString();
    }

    @Override
    public void parseResponse(String result) {
        // A null result from an HTTP failure makes the JSONObject constructor throw, so it ends as
        // parsing_error rather than network_error.
        try {
            JSONObject jsonObj = new JSONObject(result);
            this.resultStatus = jsonObj.getString("response");
            if (this.resultStatus.equals("ok")) {
                this.success = true;
            }
            if (!this.success) {
                this.errorMessage = jsonObj.getString("faildesc");
            }
        } catch (Exception e) {
            this.resultStatus = "parsing_error";
        }
    }

    @Override
    public String getUrl() {
        return BaseApiRequest.getApiUrl() + "deviceProc.asp";
    }

    public void bindListener(View view, Callback listener) {
        this.view = view;
        this.listener = listener;
    }

    @Override
    public void send() {
        // Without a view, the listener runs directly on whatever thread calls send, with no hop to
        // the main thread.
        if (this.view == null) {
            if (this.listener != null) {
                this.listener.onResult(this, this);
            }
        } else {
            if (this.listener != null) {
                this.view.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResult(DevicePushRequest.this, DevicePushRequest.this);
                    }
                });
            }
        }
    }
}
