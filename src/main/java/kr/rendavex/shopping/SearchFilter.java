/*
 * Holds the search options for a product listing (display type, price range, category, keyword,
 * brand, delivery, colours and result text) and moves them to and from JSON. toJson writes the
 * prices as strings. applyJson reads back only the result text, prices, delivery and colours,
 * treating missing keys as empty or zero. The resets put the display type back to the value given
 * to setDefaultType and the high price back to -1.
 */
package kr.rendavex.shopping;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchFilter {
	public String displayType = "none";
	public int priceLow = 0;
	/**
	 * -1 is the unset upper price; applyJson also turns a received 0 into it.
	 */
	public int priceHigh = -1;
	public String categoryId = "";
	public String keyword = "";
	public String brandId = "";
	public String defaultType = "";
	public String delivery = "";
	public String resultText = "";
	public JSONArray colors = new JSONArray();	// 선택된 컬러. ex) [1,2,3]
	public String reserved = "";
	private String resetFlag = "";//reset
    
	public void resetAll() {
		displayType = defaultType;
		priceLow = 0;
		priceHigh = -1;
		categoryId = "";
		keyword = "";
		brandId = "";
		delivery = "";
		resultText = "";
		colors = new JSONArray();
		
	}

	/**
	 * Keeps keyword and brandId while clearing the other options; both resets keep defaultType.
	 */
	public void resetExceptKeywordBrand() {
		displayType = defaultType;
		priceLow = 0;
		priceHigh = -1;
		categoryId = "";
		delivery = "";
		resultText = "";
		colors = new JSONArray();
	}
        
	public void setDefaultType(String defaultType) {
		this.defaultType = defaultType;
		this.displayType = defaultType;
	}

	public JSONObject toJson()
	{
		JSONObject json = new JSONObject(); 
		
		try {
			json.put("displaytype", this.displayType);
			// Prices go out as strings, so an unset high limit is sent as "-1".
			json.put("pricelimitlow", ""+this.priceLow);
			json.put("pricelimithigh", ""+this.priceHigh);
			json.put("categoryid", this.categoryId);
			json.put("keyword", this.keyword);
			json.put("brandid", this.brandId);
			json.put("delitp", this.delivery);
			json.put("color", this.colors);
			json.put("rstxt", this.resultText);
			
			
		} catch (JSONException e) {
			e.printStackTrace();
			// A failed put makes the method return null.
			json = null;
		}
		
		return json;
		
	}
	
	public void applyJson(JSONObject json)
	{
		resultText = optString(json, "rstxt");
		priceLow = optInt(json, "pricelimitlow");
		priceHigh = optInt(json, "pricelimithigh");
		// A missing high price parses as 0 and so also becomes -1.
		if (priceHigh == 0 ) {
			priceHigh = -1;
		}
        delivery = optString(json, "delitp");
		
		try {
			// A missing color key leaves the current colours as they were.
			colors = json.getJSONArray("color");
		} catch (JSONException e) {
			e.printStackTrace();
		}
				
		resetFlag = optString(json, "reset");
		// A reset also clears the colours, which a missing "color" would otherwise keep.
		if (resetFlag.length() > 0) {
			colors = new JSONArray();
		}
	}
	
	
	private int optInt(JSONObject json, String name) {
		String value = optString(json, name);
		// An absent or empty value counts as 0; non-numeric text makes Integer.parseInt throw
		// NumberFormatException.
		return (value.length() > 0) ? Integer.parseInt(value) : 0;
	}

	private String optString(JSONObject json, String name) {
		String value = "";
		
		// A missing key gives the empty string instead of an exception.
		if (json.has(name)) {
			try {
				value = json.getString(name);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return value;
	}


	
}
