/*
 * Adapter for a brand list backed by a JSONArray of brand objects. Each row is a 42 dp high layout
 * showing the name with its item count, plus a badge for best brands, and a tap posts the brand id
 * through BrandClickListener. setBrands replaces the data and refreshes the list.
 */
package kr.rendavex.shopping;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.ButterKnife;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrandListAdapter extends BaseAdapter {

	private JSONArray brands;

	@Override
	public int getCount() {
		return brands == null ? 0 : brands.length();
	}

	@Override
	public Object getItem(int position) {
		// Null when no array is set or the position is out of range, since the JSONException is
		// caught.
		Object item = null;
		if (brands != null) {
			try {
				item = brands.get(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}		}
		return item;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only new rows are inflated and sized, with 42 dp converted to pixels; recycled rows keep
		// the layout params they already have.
		if (convertView == null) {
			convertView = View.inflate(parent.getContext(), R.layout.list_brand_item, null);
			convertView.setLayoutParams(new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewUtil.dpToPx(convertView.getContext(), 42)));
		}

		// If the entry is not a JSONObject, or a field is missing, the view keeps whatever a
		// recycled row showed, but no longer opens that row's brand.
		JSONObject brand = (JSONObject) getItem(position);
		try {
			String brandId = brand.getString("brandid");
			String brandName = brand.getString("brandname");
			String count = brand.getString("itemcnt");
			String isBest = brand.getString("isbestbrand");
			final TextView nameTextView = ButterKnife.findById(convertView, R.id.textview);
			final View imageView = ButterKnife.findById(convertView, R.id.imageview);
			// For example, brandname Foo with itemcnt 12 shows Foo (12). The badge is visible only
			// for isbestbrand Y in any case; otherwise it is INVISIBLE and keeps its space.
			nameTextView.setText(brandName + " (" + count + ")");
			if (isBest.equalsIgnoreCase("Y")) {
				imageView.setVisibility(View.VISIBLE);
			} else {
				imageView.setVisibility(View.INVISIBLE);
			}

			// A new listener is set on every bind, so a recycled row opens the brand it now shows,
			// not the one it showed before.
			convertView.setOnClickListener(new BrandClickListener(this, brandId));
		} catch (JSONException e) {
			e.printStackTrace();
			convertView.setOnClickListener(null);
		}

		return convertView;
	}

	public void setBrands(JSONArray brands) {
		this.brands = brands;
		notifyDataSetChanged();
	}
}
