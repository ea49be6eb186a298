package kr.rendavex.shopping;

import android.view.View;

import kr.rendavex.shopping.event.ShowBrandDetailEvent;

/**
 * Posts the brand id as a ShowBrandDetailEvent rather than navigating directly.
 */
class BrandClickListener implements View.OnClickListener {
	final BrandListAdapter adapter;
	final String brandId;

	BrandClickListener(BrandListAdapter adapter, String brandId) {
		this.adapter = adapter;
		this.brandId = brandId;
	}

	@Override
	public void onClick(View v) {
		ShowBrandDetailEvent event = new ShowBrandDetailEvent(this.brandId);
		EventBus.getBus().post(event);
	}
}
