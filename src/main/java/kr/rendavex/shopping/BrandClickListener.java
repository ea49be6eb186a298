package kr.rendavex.shopping;

import android.view.View;

import kr.rendavex.shopping.event.TitledScreen;

/**
 * Posts the brand id as a TitledScreen event rather than navigating directly.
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
		TitledScreen titledScreen = new TitledScreen(this.brandId);
		EventBus.getBus().post(titledScreen);
	}
}
