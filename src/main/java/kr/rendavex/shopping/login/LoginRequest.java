/*
 * Sends login credentials and device identifiers, then turns the server's JSON reply into public
 * result fields. buildParams encodes the request for the endpoint given by getUrl. parseResponse
 * sets success, the counters and the failure text. send then passes the request itself to the
 * listener, posting through the view when one is attached. setListener must run before
 * parseResponse and send, because both read the listener and the view.
 */
package kr.rendavex.shopping.login;

import android.view.View;

import kr.rendavex.shopping.Callback;
import kr.rendavex.shopping.CategoryManager;

import org.json.JSONObject;

public class LoginRequest extends BaseApiRequest
{
	public String id = null;
	public String password = null;
	String pushId = null;
	private final String uuid;
	private final String nid;

	String response = null;

	public String failDesc = null;
	public String redirectUrl;
	public int cartCount = 0;
	public int newFollowerCount = 0;
	public int newZzimCount = 0;
	public String userLevel;
	public int couponCount;
	public int mileage;
	public int recentOrderCount;
	public int myIconId = 0;

	Callback listener;
	boolean success = false;

	View view = null;

	public LoginRequest(String id, String password, String pushId, String uuid, String nid)
	{
		this.id = id;
		this.password = password;
		this.pushId = pushId;
		this.uuid = uuid;
		this.nid = nid;
	}

	@Override
	public String buildParams()
	{
		RequestBuilder param = new RequestBuilder("login");
		param.put("id", this.id);
		param.put("password", this.password);
		param.put("pushid", this.pushId);
		param.put("uuid", this.uuid);
		param.put("nid", this.nid);

		return param.toQueryString();
	}

	@Override
	public void parseResponse(String responseStr)
	{
		if (responseStr == null) {
			// A null reply means nothing arrived; the failure text comes from the base class
			// helper, and response is marked network_error.
			this.failDesc = getNoResponseMessage(this, this.listener, this.view);
			this.success = false;
			response = "network_error";
		} else {
			try {
				JSONObject json_object = new JSONObject(responseStr);
				response = json_object.getString("response");
				// Only the exact string "ok" counts as success. Each numeric field arrives as a
				// string and goes through Integer.parseInt, so a missing key or a non-numeric
				// value throws and ends in the catch below.
				if (response.equals("ok"))
				{
					this.success = true;
					cartCount = Integer.parseInt(json_object.getString("cart"));
					newFollowerCount = Integer.parseInt(json_object.getString("newfollower"));
					newZzimCount = Integer.parseInt(json_object.getString("newproductzzim"));
					myIconId = Integer.parseInt(json_object.getString("myiconid"));

					userLevel = json_object.getString("ulevelstr");
					couponCount = Integer.parseInt(json_object.getString("ucouponcnt"));
					mileage = Integer.parseInt(json_object.getString("umile"));
					recentOrderCount = Integer.parseInt(json_object.getString("recentordercnt"));

					// A successful parse also stores the recent order count in the shared
					// CategoryManager singleton, a side effect beyond this object.
					CategoryManager.getInstance().setRecentOrderCount(recentOrderCount);
				}
				else
				{
					this.success = false;
				}

				// On failure faildesc is required (a missing key throws), while rdurl is optional
				// and leaves redirectUrl null when absent.
				if (!this.success)
				{
					this.failDesc = json_object.getString("faildesc");
					if (json_object.has("rdurl")) {
						this.redirectUrl = json_object.getString("rdurl");
					}
				}
			} catch (Exception e) {
				// Fields assigned before the exception keep their values, including success and
				// any counts already parsed.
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
		return getApiUrl() + "loginProc.asp";
	}


	public void setListener(View view, Callback listener) {
		this.view = view;
		this.listener = listener;
	}

	@Override
	public void send()
	{
		// Without a view, the listener runs synchronously on the caller's thread. With a view,
		// cookies are first synced to the web view's context, then the callback is posted to the
		// view's queue, so it runs later on the UI thread.
		if (this.view == null) {
			if (this.listener != null) {
				this.listener.onResult(this, this);
			}
		} else {
			syncCookiesToWebView(this.view.getContext());

			if (this.listener != null) {
				this.view.post(new Runnable() {
					@Override
					public void run() {
						LoginRequest.this.listener.onResult(LoginRequest.this, LoginRequest.this);
					}
				});
			}
		}
	}
}
