/*
 * Supplies three fixed walkthrough pages to a ViewPager, each an inflated image page with its own
 * picture and background colour. instantiateItem inflates a page, adds it to the container and
 * returns the view itself as the page key. isViewFromObject then matches pages by identity, and
 * destroyItem removes that same view.
 */
package kr.rendavex.shopping;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.ButterKnife;

class GuidePagerAdapter extends PagerAdapter {
    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated with attachToRoot false, so the page is added exactly once, by the addView call
        // below.
        View pageView = getInflater(container.getContext()).inflate(R.layout.guide_item, container, false);
        ImageView imageView = ButterKnife.findById(pageView, R.id.guide_item_imageView);

        // getCount limits positions to 0 through 2, one case per page.
        switch (position) {
            case 0:
                imageView.setImageResource(R.drawable.walkthroughs_01p);
                pageView.setBackgroundResource(R.color.guide_bg1_color);
                break;
            case 1:
                imageView.setImageResource(R.drawable.walkthroughs_02p);
                pageView.setBackgroundResource(R.color.guide_bg2_color);
                break;
            case 2:
                imageView.setImageResource(R.drawable.walkthroughs_03p);
                pageView.setBackgroundResource(R.color.guide_bg3_color);
                break;
        }

        container.addView(pageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return pageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    private LayoutInflater getInflater(Context context) {
        return (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
}
