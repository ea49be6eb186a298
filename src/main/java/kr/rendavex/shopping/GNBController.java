/*
 * Runs a horizontal top navigation bar. A JSON array of top items supplies names, URLs, IDs and a
 * default flag, and a list of view holders, one per added item view, tracks which item is
 * highlighted. Callers build views with createItemView and register each with addItemView in the
 * same order as the JSON entries. They then select and scroll by position, and sub-item lists are
 * stored separately per position. Positions are shared by the JSON array and the holder list, so
 * the two must stay aligned.
 */
package kr.rendavex.shopping;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class GNBController {

	private JSONArray topItems;
	/**
	 * Sub-item lists keyed by top position; a position never set returns null from getSubItems.
	 */
	private HashMap<Integer, ArrayList<PointPair>> subItems = new HashMap<>();
	private ArrayList<ItemViewHolder> itemHolders = new ArrayList<>();

	public void setSubItems(int position, ArrayList<PointPair> subs) {
		subItems.put(position, subs);
	}

	public ArrayList<PointPair> getSubItems(int position) {
		return subItems.get(position);
	}

	public void setTopItems(JSONArray items) {
		topItems = items;
	}

	public String getTopUrl(int index) {
		// A missing key or an index outside the array ends in the empty catch, so callers get null
		// instead of an exception.
		String url = null;
		try {
			url = topItems.getJSONObject(index).getString("topurl");
		} catch (JSONException e) {
		}
		return url;
	}

	public String getTopName(int index) {
		String name = null;
		try {
			name = topItems.getJSONObject(index).getString("topname");
		} catch (JSONException e) {
		}
		return name;
	}

	public int getDefaultPosition() {
		int pos = 0;
		// Picks the first entry whose topdefault is "1" (case ignored). Entries lacking the key
		// are skipped, and with no match the result stays 0.
		for (int i = 0; i < this.getCount(); i++) {
			try {
				if (topItems.getJSONObject(i).getString("topdefault").equalsIgnoreCase("1")) {
					pos = i;
					break;
				}
			} catch (JSONException e) {
			}
		}
		return pos;
	}

	public int indexOfView(View currentFocus) {
		// The loop is bounded by the JSON count but reads holders, so it expects at least one
		// holder per top item.
		for (int i = 0; i < this.getCount(); i++) {
			if (this.itemHolders.get(i).matchesView(currentFocus)) {
				return i;
			}
		}
		return -1;
	}

	public int findPositionById(String topId) {
		for (int i = 0; i < topItems.length(); i++) {
			try {
				// IDs compare case-insensitively; -1 means no entry matched.
				if (topItems.getJSONObject(i).getString("topid").equalsIgnoreCase(topId)) {
					return i;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return -1;
	}

	private View getItemView(int index) {
		return this.itemHolders.get(index).getItemView();
	}

	public int getCount() {
		return this.topItems.length();
	}

	public void addItemView(View itemView) {
		this.itemHolders.add(new ItemViewHolder(itemView));
	}

	public void deselectAll() {
		for (ItemViewHolder holder : this.itemHolders) {
			holder.deselect();
		}
	}

   public void selectItem(int position) {
      deselectAll();
      this.itemHolders.get(position).select();
   }

	public void selectItemView(View v) {
		// Everything is cleared first, so a view that matches no holder leaves no item
		// highlighted.
		deselectAll();
		for (ItemViewHolder holder : this.itemHolders) {
			if (holder.matchesView(v)) {
				holder.select();
				return;
			}
		}
	}

	public static View createItemView(LayoutInflater layoutInflater, String name) {
		View v = layoutInflater.inflate(R.layout.main_gnb_item, null, false);
		LinearLayout.LayoutParams itemLayoutParams  = (LinearLayout.LayoutParams) v.getLayoutParams();
		// Inflating with a null parent leaves the view without layout params, so wrap-content
		// LinearLayout params are made here.
		if(itemLayoutParams == null){
			itemLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		v.setLayoutParams(itemLayoutParams);
		TextView txt = ButterKnife.findById(v, R.id.gnb_item_text);
		txt.setText(name);
		return v;

	}

	// Scrolls so that the item at the given position is centered in the visible area.
	public void scrollToItem(LinearLayout gnb, HorizontalScrollView scroller, int position) {
		View v = this.getItemView(position);
		float offsetXToCenter = v.getX() + v.getWidth() / 2;
		// Example: an item at x=300 with width 100 has its center at 350; with a parent 400 wide
		// the scroll target is 350-200=150. The width of gnb's parent stands for the visible
		// width.
		scroller.smoothScrollTo((int) offsetXToCenter - ((View) gnb.getParent()).getWidth() / 2, 0);
	}

	static class ItemViewHolder {
		@Bind(R.id.gnb_item_text) TextView txt;
		@Bind(R.id.gnb_item_selector) View selector;
		private View itemView;

		public ItemViewHolder(View itemView) {
			this.itemView = itemView;
			ButterKnife.bind(this, itemView);
		}


		public void select() {
		    txt.setTextColor(txt.getContext().getResources().getColor(R.color.gnb_item_selected_font_color));
			txt.setTypeface(null, Typeface.BOLD);
			selector.setVisibility(View.VISIBLE);
		}


	   public void deselect() {
	      txt.setTextColor(txt.getContext().getResources().getColor(R.color.gnb_item_font_color));
	      txt.setTypeface(null, Typeface.NORMAL);
	      // INVISIBLE rather than GONE keeps the selector's space, so the item's size does not
	      // change when it is deselected.
	      selector.setVisibility(View.INVISIBLE);
	   }

		public boolean matchesView(View view) {
			// Identity comparison: only the exact view given to the constructor matches.
			return itemView == view;
		}

		public View getItemView() {
			return itemView;
		}


	}
}
