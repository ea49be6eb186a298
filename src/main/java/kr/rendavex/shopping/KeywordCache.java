/*
 * Singleton cache of the best-keyword list. refresh reuses the list within
 * AppConfig.defaultTimeout of the last successful fetch, or else starts a BestKeywordRequest whose
 * KeywordLoadCallback stores the result and the time. Either way, listeners learn of it through
 * BestKeywordChangedEvent.
 */
package kr.rendavex.shopping;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import kr.rendavex.shopping.event.BestKeywordChangedEvent;
import kr.rendavex.shopping.login.BestKeywordRequest;

public class KeywordCache {
	private static KeywordCache instance = new KeywordCache();

	public static KeywordCache getInstance() {
		return instance;
	}

	private KeywordCache() {
	}

	/**
	 * Starts at 0, so the first refresh requests data; it only advances on a successful fetch.
	 */
	long lastFetchTime;
	JSONArray keywords;

	public void refresh() {
		long duration = AppConfig.defaultTimeout;

		// Within the timeout no request is made, but listeners still get BestKeywordChangedEvent so they can
		// read the cached list.
		if (System.currentTimeMillis() - lastFetchTime < duration) {
			EventBus.getBus().post(new BestKeywordChangedEvent());
		} else {
			BestKeywordRequest request = new BestKeywordRequest();
			request.bindListener(null, new KeywordLoadCallback(this));
			request.requestData();
		}

	}

	public JSONArray getKeywords() {
		return keywords;
	}

	public String getKeyword(int position) {

		// Returns an empty string when the position or the keyword field is missing.
		String keyword = "";
		try {
			JSONObject jsonObject = getKeywords().getJSONObject(position);
			keyword = jsonObject.getString("keyword");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return keyword;
	}

	public int getKeywordCount() {
		return keywords == null ? 0 : keywords.length();
	}

}
