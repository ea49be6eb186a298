/*
 * Sends a logout request carrying the push id, uuid and nid, and reads the JSON reply into success
 * and failure fields. parseResponse must follow setListener-style assignment of listener and view,
 * since it passes both to the no-response helper. send hands the request to the listener, directly
 * when there is no view or posted through the view otherwise. Unlike login, it does not sync
 * cookies.
 */
package kr.rendavex.shopping.login;

import android.view.View;

import kr.rendavex.shopping.Callback;

import org.json.JSONObject;

public class LogoutRequest extends BaseApiRequest {
    private final String pushId;
    private final String uuid;
    private final String nid;

    String response = null;

    public String failDesc = null;

    Callback listener;
    boolean success = false;

    View view = null;

    public LogoutRequest(String pushId, String uuid, String nid) {
        this.pushId = pushId;
        this.uuid = uuid;
        this.nid = nid;
    }

    @Override
    public String buildParams() {
        RequestBuilder param = new RequestBuilder("logout");
        param.put("pushid", this.pushId);
        param.put("uuid", this.uuid);
        param.put("nid", this.nid);

        return param.toQueryString();
    }

    @Override
    public void parseResponse(String responseStr) {
        // A null reply marks network_error and takes the failure text from the base class helper.
        if (responseStr == null) {
            this.failDesc = getNoResponseMessage(this, this.listener, this.view);
            this.success = false;
            response = "network_error";
        } else {
            try {
                JSONObject json_object = new JSONObject(responseStr);
                response = json_object.getString("response");
                if (response.equals("ok")) {
                    this.success = true;
                } else {
                    this.success = false;
                }

                // On any reply other than "ok", faildesc must be present; if it is missing,
                // getString throws and response becomes parsing_error.
                if (! this.success) {
                    this.failDesc = json_object.getString("faildesc");

                }
            } catch (Exception e) {
                // The parse error replaces response, but success keeps whatever value was set
                // before the throw.
                response = "parsing_error";
            }
        }
    }

    @Override
    public String getUrl() {
        return getApiUrl() + "dologout.asp";
    }

    @Override
    public void send() {
        // A null listener makes send a no-op in both branches.
        if (this.view == null) {
            if (this.listener != null) {
                this.listener.onResult(this, this);
            }
        } else {
            if (this.listener != null) {
                this.view.post(new Runnable() {
                    @Override
                    public void run() {
                        LogoutRequest.this.listener.onResult(LogoutRequest.this, LogoutRequest.this);
                    }
                });
            }
        }
    }
}
