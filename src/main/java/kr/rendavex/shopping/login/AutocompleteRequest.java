/*
 * Requests keyword suggestions for a seed string and hands the parsed result to a bound listener.
 * Base-class requestData posts buildParams to getUrl, runs parseResponse on the body (null on
 * failure), then send. The listener reads keywords, isSuccess and errorMessage from the request it
 * receives, on the main thread.
 */
package kr.rendavex.shopping.login;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import kr.rendavex.shopping.Callback;

import org.json.JSONArray;
import org.json.JSONObject;

public class AutocompleteRequest extends BaseApiRequest {
    public String requestType = null;
    public String seedString = "";
    public JSONArray keywords; // 전체 연관 키워드 배열

    String resultStatus = null;
    public String errorMessage = null;
    Callback listener;
    boolean success = false;
    View view = null;

    public AutocompleteRequest(String seedString) {
        this.requestType = "autocomplete";
        this.seedString = seedString;
    }

    @Override
    public String buildParams() {
        // The type "autocomplete" from the constructor goes to RequestBuilder and the seed goes
        // under seedstr. The endpoint is the same as BestKeywordRequest's, so these two values are
        // all that set the two requests apart.
        RequestBuilder param = new RequestBuilder(requestType);
        param.put("seedstr", this.seedString);
        return param.toQueryString();
    }

    @Override
    public void parseResponse(String result) {
        // requestData passes null on an HTTP failure. That is reported as network_error with the
        // fixed no-response message, and keywords keep their earlier value.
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
                // A missing "keywords" array throws and becomes parsing_error, with success false.
                this.keywords = jsonObj.getJSONArray("keywords");
            } else {
                this.success = false;
            }
            // Reached for any status other than ok. If faildesc is missing, the getString throws,
            // the status becomes parsing_error and errorMessage stays unchanged.
            if (!this.success) {
                this.errorMessage = jsonObj.getString("faildesc");
            }
        } catch (Exception e) {
            this.resultStatus = "parsing_error";
            this.success = false;
        }
    }

    public boolean isSuccess() {
        return this.success;
    }

    @Override
    public String getUrl() {
        return BaseApiRequest.getApiUrl() + "keywordProc.asp";
    }

    public void bindListener(View view, Callback listener) {
        this.view = view;
        this.listener = listener;
    }

    @Override
    public void send() {
        // Without a bound view the result goes through a main-looper Handler. With no listener,
        // neither branch delivers anything.
        if (this.view == null) {
            if (this.listener != null) {
                new Handler(Looper.getMainLooper()).post(
                        new Runnable() {
                            @Override
                            public void run() {
                                listener.onResult(AutocompleteRequest.this, AutocompleteRequest.this);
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
                    listener.onResult(AutocompleteRequest.this, AutocompleteRequest.this);
                }
            });
        }
    }
}
