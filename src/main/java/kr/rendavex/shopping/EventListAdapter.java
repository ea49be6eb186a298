/*
 * Feeds a list view with event banners, one row per object in a JSON array. setItems swaps in the
 * array and redraws the list. getView fills a new or recycled row with a banner image scaled to a
 * 620 by 300 design ratio, a subtitle, and a title built from coloured HTML fragments. It also
 * attaches a click handler that posts a web screen state for the banner link on the event bus.
 * setImageWidth only stores a width, which getView then uses to set the image view's height.
 */
package kr.rendavex.shopping;

import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import kr.rendavex.shopping.event.WebScreenState;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventListAdapter extends BaseAdapter {
    private JSONArray items;

    /**
     * Design size of a banner; real widths are scaled against these to keep the 620:300 ratio.
     */
    float designWidth = 620.0f;
    float designHeight = 300.0f;
    /**
     * Zero leaves the image view's layout height untouched.
     */
    private int imageWidth;

    @Override
    public int getCount() {
        return (items == null) ? 0 : items.length();
    }

    @Override
    public Object getItem(int position) {
        // Stays null when no items are set, or when the index has no value and JSONArray.get
        // throws.
        Object item = null;

        if (items != null) {
            try {
                item = items.get(position);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return item;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids do not tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if (view == null) {
            view = View.inflate(parent.getContext(), R.layout.list_event_item, null);
        }
        final JSONObject item = (JSONObject) getItem(position);

        try {
            ImageView imageView = ButterKnife.findById(view, R.id.imageview);
            TextView mainTextView = ButterKnife.findById(view, R.id.main_textview);
            TextView subTextView = ButterKnife.findById(view, R.id.sub_textview);

            View container = ButterKnife.findById(view, R.id.container);

            // Only the first row gets the extra top margin; a recycled view has it taken away.
            if (position == 0) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) container.getLayoutParams();
                lp.topMargin = ViewUtil.dpToPx(container.getContext(), 15.0);
            } else {
                ((RelativeLayout.LayoutParams) container.getLayoutParams()).topMargin = 0;
            }

            // A view that has not been laid out yet has width 0, so the design width is used
            // instead.
            float listItemWidth = container.getWidth();

            if (listItemWidth == 0) {
                listItemWidth = designWidth;
            }

            // keep the banner at the design aspect ratio
            if (imageWidth != 0) {
            	// Example: an image width of 1240 gives ar 2, so the view height becomes 600.
            	float ar = imageWidth / designWidth;

                ViewGroup.LayoutParams lp = imageView.getLayoutParams();
                lp.height = (int) (ar * designHeight);
                imageView.setLayoutParams(lp);

            }
            // For a 310 px row, ar is 0.5 and the banner is resized to 310 by 150.
            float ar = listItemWidth / designWidth;

            int calcWidth = (int) (ar * designWidth);
            int calcHeight = (int) (ar * designHeight);

            String imgUrl = item.getString("evt_bannerimg");
            // A blank URL skips the load and clears whatever image a recycled view showed.
            if (imgUrl != null && imgUrl.trim().length() > 0) {
                com.squareup.picasso.Picasso.with(imageView.getContext())
                        .load(imgUrl)
                        .resize(calcWidth, calcHeight)
                        .into(imageView);
            } else {
                com.squareup.picasso.Picasso.with(imageView.getContext()).cancelRequest(imageView);
                imageView.setImageDrawable(null);
            }
            subTextView.setText(item.getString("evt_subcopy"));

            // Each title entry becomes a font tag coloured by its color field, followed by a
            // space, and the joined string is rendered as HTML.
            String mainCopy = "";
            JSONArray titles = item.getJSONArray("evt_title");
            for (int i = 0; i < titles.length(); i++) {
                JSONObject titleInfo = titles.getJSONObject(i);
                String title = titleInfo.getString("title");
                mainCopy += "<font color=\"" + titleInfo.getString("color") + "\">" +title + "</font> ";
            }
            mainTextView.setText(Html.fromHtml(mainCopy));

            // Captured as final so the click handler posts this row's link with its whole item as
            // parameters.
            final String bannerLink = item.getString("evt_bannerlink");
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WebScreenState state = new WebScreenState(bannerLink, "", "이벤트", true);
                    state.setParams(item);
                    EventBus.getBus().post(state);
                }
            });
        } catch (JSONException e) {
            // A missing key stops filling the row partway and still returns the view; a recycled
            // row then no longer opens the earlier item's link.
            e.printStackTrace();
            view.setOnClickListener(null);
        }

        return view;
    }

    public void setItems(JSONArray items) {
        this.items = items;
        // Makes the list rebind every row from the new array; null empties the list.
        notifyDataSetChanged();
    }

    public void setImageWidth(int imageWidth) {
        // Rows are not refreshed here; the width takes effect as rows are next bound.
        this.imageWidth = imageWidth;
    }
}
