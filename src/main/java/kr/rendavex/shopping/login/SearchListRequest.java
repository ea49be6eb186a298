/*
 * Requests one page of search results for a SearchFilter and parses the reply into products,
 * category lists and related data. buildParams sends offset, size and the filter's JSON.
 * parseResponse fills the public fields, reading optional sections only when their keys exist.
 * send always posts the listener callback to the main looper, whether or not a view was set. The
 * view and listener set by setListener are also used by the no-response helper during parsing.
 */
package kr.rendavex.shopping.login;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import java.util.Vector;

import kr.rendavex.shopping.Callback;
import kr.rendavex.shopping.Category;
import kr.rendavex.shopping.ProductItem;
import kr.rendavex.shopping.SearchFilter;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchListRequest extends BaseApiRequest
{
	public SearchFilter filter;
	public int offset;
	public int size;

	public int requestOffset;
	public int requestSize;
	public String response;

	public Vector<ProductItem> products = null;
	public Vector<Category> nextCategories = null;
	public Vector<Category> prevCategories = null;

	public Category selectedCategory = null;
	public boolean useLastCategory = false;

	public JSONArray relatedKeywords;
	public JSONArray relatedBrands;
	public JSONArray relatedEvents;
	public JSONArray cateBanner;

	public String failDesc;
	public int numOfProduct;

	Callback listener;
	boolean success = false;

	View view = null;

	public SearchListRequest(SearchFilter filter, int offset, int size)
	{
		this.filter = filter;
		this.offset = offset;
		this.size = size;
	}

	@Override
	public String buildParams()
	{
		RequestBuilder param = new RequestBuilder("searchlist");
		// Offset and size are sent as strings, for example offset 40 and size 20 become "40" and
		// "20".
		param.put("offset", "" + this.offset);
		param.put("size", "" + this.size);
		// filter must be non-null here, or building the parameters throws NullPointerException.
		param.put("filter", this.filter.toJson());

		return param.toQueryString();
	}

	@Override
	public void parseResponse(String responseStr)
	{
		if (responseStr == null) {
			this.failDesc = getNoResponseMessage(this, this.listener, this.view);
			this.success = false;
			this.response = "network_error";
		} else {
			try {
				JSONObject json_object = new JSONObject(responseStr);
				this.response = json_object.getString("response");
				if (this.response.equals("ok"))
				{
					this.success = true;

					// The server's echoed offset and size are kept apart from the offset and size
					// that were sent.
					requestOffset = Integer.parseInt(json_object.getString("requestoffset"));
					requestSize = Integer.parseInt(json_object.getString("requestsize"));

					JSONArray json_products = json_object.getJSONArray("product");
					// A fresh vector is built on every successful parse, so products reflects only
					// the latest page.
					products = new Vector<ProductItem>();
					for (int i = 0; i < json_products.length(); ++i) {
						products.addElement(ProductItem.fromJson(json_products.getJSONObject(i)));
					}

					// When nextcategory is present, lastcategory must also be an array, or
					// getJSONArray throws. A non-empty lastcategory replaces nextcategory and sets
					// useLastCategory. For example, five next entries and two last entries give
					// nextCategories the two last entries.
					if (json_object.has("nextcategory")) {
						useLastCategory = false;
						Log.i("nextcategory", "tmp:" + json_object.getString("nextcategory"));
						JSONArray json_category = json_object.getJSONArray("nextcategory");

						Log.i("nextcategory", "size:" + json_category.length());
						JSONArray lastcategory = json_object.getJSONArray("lastcategory");
						if (lastcategory.length() > 0) {
							json_category = lastcategory;
							useLastCategory = true;
						}

						nextCategories = new Vector<Category>();
						for (int i = 0; i < json_category.length(); ++i) {
							nextCategories.addElement(Category.fromJson(json_category.getJSONObject(i)));
						}

					}

					// Without prevcategory, prevCategories keeps its earlier value, null on first
					// use.
					if (json_object.has("prevcategory")) {
						prevCategories = new Vector<Category>();
						JSONArray json_category = json_object.getJSONArray("prevcategory");
						for (int i = 0; i < json_category.length(); ++i) {
							prevCategories.addElement(Category.fromJson(json_category.getJSONObject(i)));
						}
					}

					// Optional sections are assigned only when present; otherwise the fields keep
					// their previous values, null on first use.
					if (json_object.has("relatedkeywords")) {
						relatedKeywords = json_object.getJSONArray("relatedkeywords");
					}

					if (json_object.has("relatedbrands")) {
						relatedBrands = json_object.getJSONArray("relatedbrands");
					}

					if (json_object.has("relatedevents")) {
						relatedEvents = json_object.getJSONArray("relatedevents");
					}

					// numOfProduct stays at its previous value, 0 initially, when the key is
					// absent.
					if (json_object.has("numofproduct")) {
						numOfProduct = Integer.parseInt(json_object.getString("numofproduct"));
					}

					if (json_object.has("catebanner")) {
						cateBanner = json_object.getJSONArray("catebanner");
					}
				}
				else
				{
					// success stays false here, and a missing faildesc throws into the catch.
					this.failDesc = json_object.getString("faildesc");
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Parts parsed before the throw, including success set to true, keep their values.
				this.response = "parsing_error";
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
		return getApiUrl() + "searchItemProc.asp";
	}
	
	public void setListener(View view, Callback listener) {
		this.view = view;
		this.listener = listener;
	}
	
	@Override
	public void send() {
		// The callback always runs on the main thread, even if setListener was never called. The
		// listener must therefore be set, or the posted task throws NullPointerException.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				SearchListRequest.this.listener.onResult(SearchListRequest.this, SearchListRequest.this);
			}
		});
	}
}
