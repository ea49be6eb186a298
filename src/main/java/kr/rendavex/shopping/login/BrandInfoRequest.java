/*
 * Loads one brand's profile by id and delivers it to a bound listener on the main thread.
 * Base-class requestData sends brandinfo with the brandid, then calls parseResponse and send. On
 * status ok, parseResponse copies names, story, icon and background URLs, zzim state and count,
 * designer and the event list into public fields.
 */
package kr.rendavex.shopping.login;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import kr.rendavex.shopping.Callback;

import org.json.JSONArray;
import org.json.JSONObject;

public class BrandInfoRequest extends BaseApiRequest {
    public String requestedBrandId;

    public String responseStatus;
    public String errorMessage;
    boolean success = false;
    View view = null;

    public String brandId;
    public String brandStory;
    public String iconUrl;
    public String zzimStatus;
    public String hangulName;
    public String englishName;
    public String designer;
    public JSONArray eventList;
    public String bgUrl;
    public String zzimCount;

    Callback listener;

    public BrandInfoRequest(String requestedBrandId) {
        this.requestedBrandId = requestedBrandId;
    }

    @Override
    public String buildParams() {
        RequestBuilder param = new RequestBuilder("brandinfo");

        param.put("brandid", this.requestedBrandId);
        return param.toQueryString();
    }

    @Override
    public void parseResponse(String result) {
        // A null result means the HTTP call failed. The brand fields keep their earlier values.
        if (result == null) {
            this.errorMessage = getNoResponseMessage(this, listener, view);
            this.success = false;
            this.responseStatus = "network_error";
            return;
        }
        try {
            JSONObject jsonObj = new JSONObject(result);
            this.responseStatus = jsonObj.getString("response");
            if (this.responseStatus.equals("ok")) {
                this.success = true;
            } else {
                // Non-ok statuses stop here with success left as it was. A missing faildesc throws
                // and becomes parsing_error.
                this.errorMessage = jsonObj.getString("faildesc");
                return;
            }

            // The fields are read in this order and every one is required. The first missing one
            // jumps to the catch, so later fields stay unset and responseStatus becomes
            // parsing_error, while success keeps the true set above.
            this.brandId = jsonObj.getString("brandid");
            this.brandStory = jsonObj.getString("brandstory");
            this.iconUrl = jsonObj.getString("icon");
            this.zzimStatus = jsonObj.getString("zzim");
            this.hangulName = jsonObj.getString("hangulname");
            this.englishName = jsonObj.getString("englishname");
            this.designer = jsonObj.getString("designis");
            this.eventList = jsonObj.getJSONArray("eventlist");
            this.bgUrl = jsonObj.getString("bgurl");
            this.zzimCount = jsonObj.getString("numofzzim");
        } catch (Exception e) {
            this.responseStatus = "parsing_error";
        }
    }

    public boolean isSuccess() {
        return this.success;
    }

    @Override
    public String getUrl() {
        return BaseApiRequest.getApiUrl() + "brandInfoProc.asp";
    }

    public void bindListener(View view, Callback listener) {
        this.view = view;
        this.listener = listener;
    }

    @Override
    public void send() {
        // Unlike the other requests here, this one posts through a main-looper Handler every time
        // and never uses the bound view.
        new Handler(Looper.getMainLooper()).post(
                new Runnable() {
                    @Override
                    public void run() {
                        listener.onResult(BrandInfoRequest.this, BrandInfoRequest.this);
                    }
                }
        );
    }
}
