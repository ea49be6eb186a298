/*
 * Pager adapter that shows one full-size image per banner object in a JSONArray. Each page's image
 * is loaded asynchronously from imgurl with Picasso, and tapping it opens linkurl through
 * BannerClickListener. The pages are the ImageViews themselves, added to the container in
 * instantiateItem and removed in destroyItem.
 */
package kr.rendavex.shopping;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BannerPagerAdapter extends PagerAdapter {
    /**
     * Null until setBanners is called; getCount then reports zero pages.
     */
    JSONArray banners;


    public int getCount() {
        return banners == null ? 0 : banners.length();
    }

    public Object instantiateItem(ViewGroup container, int position) {

        ImageView imgView = new ImageView(container.getContext());

        try {
            // A missing imgurl or linkurl skips both the image load and the click listener, but
            // the blank view is still added, so the pager keeps one view per position.
            final JSONObject jsonObject = banners.getJSONObject(position);
            String imgUrl = jsonObject.getString("imgurl");
            final String linkUrl = jsonObject.getString("linkurl");
            com.squareup.picasso.Picasso.with(container.getContext()).load(imgUrl).into(imgView);
            imgView.setOnClickListener(new BannerClickListener(this, linkUrl, jsonObject));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The image fills the page in both dimensions.
        container.addView(imgView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return imgView;

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        container.removeView((View) object);

    }

    @Override
    public boolean isViewFromObject(View view, Object object) {

        return view == object;

    }


    /**
     * Only swaps the array; it does not call notifyDataSetChanged.
     */
    public void setBanners(JSONArray banners) {
        this.banners = banners;
    }
}
