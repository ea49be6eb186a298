/*
 * List adapter that shows autocomplete keywords from a JSON array and highlights the matched
 * fragment of each row in red. Tapping a row posts two events on the shared bus: one closes the
 * recommendation list and one opens a search for that word. setKeywords supplies the data, and
 * each row reads the Word, Conv and Seed fields of its position.
 */
package kr.rendavex.shopping;

import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.ButterKnife;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kr.rendavex.shopping.event.CloseRecommendationEvent;
import kr.rendavex.shopping.event.ShowSearchDetailEvent;

public class AutocompleteAdapter extends BaseAdapter {

    private JSONArray keywords;

    public int getCount() {
        // Stays 0 until setKeywords receives a non-empty array.
        return keywords == null ? 0 : keywords.length();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView( int position,  View view,  ViewGroup viewGroup) {

        if (view == null) {
            view = View.inflate(viewGroup.getContext(), R.layout.search_recent_keyword, null);
        }

        // A recycled row may already carry layout params. The height is forced to 37dp either way,
        // so every row is the same size.
        AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams)view.getLayoutParams();

        if (layoutParams == null) {
            layoutParams = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT,
                    ViewUtil.dpToPx(view.getContext(), 37.0));
        }

        layoutParams.height = ViewUtil.dpToPx(view.getContext(), 37.0);
        view.setLayoutParams(layoutParams);

        final String word = getWord(position);


        TextView textView = ButterKnife.findById(view, R.id.search_text_keyword);
        String conv = getConv(position);
        // Conv is the fragment to highlight. When it is empty, or is the text "null" that
        // getString gives for a JSON null, the Seed is highlighted instead.
        if (conv.equalsIgnoreCase("null") || conv.length() == 0) {
            conv = getSeed(position);
        }
        // Highlight the matched part of the keyword literally, not as a regex
        textView.setText(Html.fromHtml(word.replaceFirst(Pattern.quote(conv),
                Matcher.quoteReplacement("<font color='#d60000'>" + conv + "</font>"))));

        // The delete icon that belongs to the recent-keyword row layout is hidden for suggestions.
        ViewUtils.setViewVisible(view, R.id.search_img_delete, false);

        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick( View v) {

                EventBus.getBus().post(new CloseRecommendationEvent());
                EventBus.getBus().post(new ShowSearchDetailEvent(word));
            }
        });

        return view;
    }

    public void setKeywords(JSONArray jsonArray) {
        // An empty array is ignored, so the previous suggestions stay on screen.
        if (jsonArray.length() == 0) {
            return;
        }

        this.keywords = jsonArray;
        notifyDataSetChanged();
    }

    /**
     * getWord, getSeed and getConv each return an empty string and print the JSONException when
     * the position or field is missing.
     */
    private String getWord(int position) {

        String word = "";

        try {
            JSONObject item;
            item = keywords.getJSONObject(position);
            word = item.getString("Word");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return word;
    }

    private String getSeed(int position) {
        String seed = "";
        try {
            JSONObject item = keywords.getJSONObject(position);
            seed = item.getString("Seed");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return seed;
    }

    private String getConv(int position) {
        String conv = "";
        try {
            JSONObject item = keywords.getJSONObject(position);
            conv = item.getString("Conv");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return conv;
    }
}
