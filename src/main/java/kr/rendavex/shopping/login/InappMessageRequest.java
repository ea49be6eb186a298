/*
 * Posts a notification id and token under a caller-chosen request type to the in-app message
 * endpoint. The server's resultmsg is returned to a bound listener. Base-class requestData runs
 * buildParams, parseResponse and send in that order.
 */
package kr.rendavex.shopping.login;

import android.view.View;

import kr.rendavex.shopping.Callback;

import org.json.JSONObject;

// 인앱메시지 API

public class InappMessageRequest extends BaseApiRequest {
    String resultStatus = null;
    public String errorMessage = null;
    public String resultMessage = null;
    Callback listener;
    boolean success = false;
    View view = null;

    String apiName;
    String notificationId;
    String notificationToken;

    public InappMessageRequest(String apiName, String notificationId, String notificationToken) {
        this.apiName = apiName;
        this.notificationId = notificationId;
        this.notificationToken = notificationToken;
    }

    @Override
    public String buildParams() {
        RequestBuilder param = new RequestBuilder(apiName);
        param.put("nid", notificationId);
        param.put("ntoken", notificationToken);
        return param.toQueryString();
    }

    @Override
    public void parseResponse(String result) {
        // A null result from an HTTP failure throws in the JSONObject constructor and ends as
        // parsing_error.
        try {
            JSONObject jsonObj = new JSONObject(result);
            this.resultStatus = jsonObj.getString("response");
            if (this.resultStatus.equals("ok")) {
                this.success = true;
                // success is already true here. A missing resultmsg therefore reaches the catch
                // with success still true and resultStatus parsing_error.
                this.resultMessage = jsonObj.getString("resultmsg");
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
        return BaseApiRequest.getApiUrl() + "inappMsgProc.asp";
    }

    public void bindListener(View view, Callback listener) {
        this.view = view;
        this.listener = listener;
    }

    @Override
    public void send() {
        // Without a view, the listener is called on the thread running send, with no hop to the
        // main thread.
        if (this.view == null) {
            if (this.listener != null) {
                this.listener.onResult(this, this);
            }
        } else {
            if (this.listener != null) {
                this.view.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResult(InappMessageRequest.this, InappMessageRequest.this);
                    }
                });
            }
        }
    }
}
