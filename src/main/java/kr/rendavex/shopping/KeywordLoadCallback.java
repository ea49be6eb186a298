package kr.rendavex.shopping;

import kr.rendavex.shopping.event.BestKeywordChangedEvent;
import kr.rendavex.shopping.login.BestKeywordRequest;

class KeywordLoadCallback implements Callback {

	final KeywordCache cache;

	KeywordLoadCallback(KeywordCache cache) {
		this.cache = cache;
	}

	@Override
	public void onResult(Object sender, Object data) {
		BestKeywordRequest request = (BestKeywordRequest) data;
		// The cache and fetch time update only when this check passes; the event is posted either
		// way, so listeners stop waiting and show what the cache holds.
		if (request.isSuccess()) {
			cache.keywords = request.keywords;
			cache.lastFetchTime = System.currentTimeMillis();
		}
		EventBus.getBus().post(new BestKeywordChangedEvent());
	}
}
