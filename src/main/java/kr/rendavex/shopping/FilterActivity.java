/*
 * Runs a detailed-search web screen. On creation it sets the header title and adds a filter
 * button, vertically centred with a 10 dp left margin, to the header. Tapping the button runs the
 * page script goReload(). Filter JSON arriving in SetFilterEvent events is stored in DataStore
 * under "filterJson".
 */
package kr.rendavex.shopping;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.squareup.otto.Subscribe;

import kr.rendavex.shopping.event.SetFilterEvent;

public class FilterActivity extends WebViewActionActivity 
							implements View.OnClickListener{

	View filterButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		headerController.setTitle("상세검색");
		filterButton = View.inflate(this, R.layout.filter_header_button, null);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		lp.leftMargin = ViewUtil.dpToPx(this, 10.0);
		filterButton.setLayoutParams(lp);
		headerController.addHeaderView(filterButton);
		filterButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		webView.callScript("goReload()", null);
	}
	
	/**
	 * Otto delivers SetFilterEvent events here while the activity is registered. Each event overwrites
	 * the previous "filterJson".
	 */
	@Subscribe public void onSetFilterEvent(SetFilterEvent holder){
		DataStore.getInstance().put("filterJson" , holder.json);
	}
}
