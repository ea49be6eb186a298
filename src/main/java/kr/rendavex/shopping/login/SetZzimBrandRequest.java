/*
 * Sends a brand id and kind to the server and records whether the reply was "ok", along with the
 * failure text otherwise. buildParams encodes the request for the endpoint returned by getUrl.
 * parseResponse fills success, response and failDesc. send then hands the request to the listener,
 * directly when there is no view or posted through the view. setListener should come first, since
 * parsing passes the listener and view to the no-response helper.
 */
package kr.rendavex.shopping.login;

import android.view.View;

import kr.rendavex.shopping.Callback;

import org.json.JSONObject;

public class SetZzimBrandRequest extends BaseApiRequest
{
    String brandId;
    public String kind;

    String response = null;

    public String failDesc = null;

    Callback listener;
    boolean success = false;

    View view = null;

    public SetZzimBrandRequest(String brandId, String kind)
    {
        this.brandId = brandId;
        this.kind = kind;
    }

    @Override
    public String buildParams()
    {
        RequestBuilder param = new RequestBuilder("setzzimbrand");
        param.put("brandid", this.brandId);
        param.put("kind", this.kind);

        return param.toQueryString();
    }

    @Override
    public void parseResponse(String responseStr)
    {
        // A null reply marks network_error and takes the failure text from the base class helper.
        if (responseStr == null) {
            this.failDesc = getNoResponseMessage(this, this.listener, this.view);
            this.success = false;
            response = "network_error";
        } else {
            try {
                JSONObject json_object = new JSONObject(responseStr);
                response = json_object.getString("response");
                // success is only ever set to true here; it starts false, so any other response
                // leaves it false.
                if (response.equals("ok"))
                {
                    this.success = true;
                }

                if (!this.success)
                {
                    // A missing faildesc throws and turns response into parsing_error.
                    this.failDesc = json_object.getString("faildesc");
                }
            } catch (Exception e) {
                response = "parsing_error";
            }
        }
    }

    public boolean isSuccess()
    {
        return success;
    }

    @Override
    public String getUrl()
    {
        return getApiUrl() + "setZzimBrandProc.asp";
    }

    public void setListener(View view, Callback listener) {
        this.view = view;
        this.listener = listener;
    }

    @Override
    public void send()
    {
        // Without a view the listener runs immediately on the calling thread; with one, the call
        // is posted to the view's queue, and a null listener skips both paths.
        if (this.view == null) {
            if (this.listener != null) {
                this.listener.onResult(this, this);
            }
        } else {
            if (this.listener != null) {
                this.view.post(new Runnable() {
                    @Override
                    public void run() {
                        SetZzimBrandRequest.this.listener.onResult(SetZzimBrandRequest.this, SetZzimBrandRequest.this);
                    }
                });
            }
        }
    }
}
