/*
 * Fills one category row in the drawer from a map of strings and posts navigation events when the
 * row is tapped. The constructor binds the two text views. bindData then reads "groupName" and
 * "name" from the map and makes this object the row's click listener, so the map must hold both
 * keys before construction.
 */
package kr.rendavex.shopping;

import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.util.HashMap;

import kr.rendavex.shopping.event.LNBCloseEvent;
import kr.rendavex.shopping.event.ShowLNBCategoryEvent;

class LNBCategoryController implements View.OnClickListener {

    private HashMap<String, String> categoryMap;
    @Bind(R.id.meta_text) TextView metaText;
    @Bind(R.id.text) TextView text;
    private View view;
    private final String theme;


    public LNBCategoryController(View view, HashMap<String, String> categoryMap, String theme) {
        this.view = view;
        this.categoryMap = categoryMap;
        this.theme = theme;
        // Binding has to come first, because bindData writes to metaText and text.
        ButterKnife.bind(this, this.view);
        bindData();
    }

    private void bindData() {
        // An empty group name hides the meta line with INVISIBLE, which keeps its space so the
        // rows line up.
        if (categoryMap.get("groupName").equalsIgnoreCase("")) {
            metaText.setVisibility(View.INVISIBLE);
        } else {
            metaText.setVisibility(View.VISIBLE);
            metaText.setText(categoryMap.get("groupName"));
            // Any theme other than "basic", compared ignoring case, gets the winter font color.
            if(theme.equalsIgnoreCase("basic")) {
                metaText.setTextColor(metaText.getContext().getResources().getColor(R.color.basic_lnb_font_color));
            }
            else {
                metaText.setTextColor(metaText.getContext().getResources().getColor(R.color.winter_lnb_font_color));
            }
        }
        text.setText(categoryMap.get("name"));
        view.setOnClickListener(this);
    }

    /**
     * The drawer is closed first, and then the category page ("name", "url") opens in the app.
     */
    @Override
    public void onClick(View v) {
        EventBus.getBus().post(new LNBCloseEvent());
        ShowLNBCategoryEvent link = new ShowLNBCategoryEvent();
        link.params = categoryMap;
        EventBus.getBus().post(link);
    }
}
