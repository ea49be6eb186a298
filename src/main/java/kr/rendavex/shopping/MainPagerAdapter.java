/*
 * Supplies the ViewPager's pages, one WebViewHolder per position, with the page count and start
 * URLs taken from GNBController. Holders are created once, cached by position in pageViews and
 * reused whenever the pager asks for that page again. The object handed back to the pager is the
 * holder's WebView itself, which isViewFromObject compares by identity and setPrimaryItem casts to
 * ViewWeb to load the page's top URL when it becomes the shown page.
 */
package kr.rendavex.shopping;

import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import kr.rendavex.shopping.views.ViewWeb;

class MainPagerAdapter extends PagerAdapter {
    public MainPagerAdapter(MainActivity activity, GNBController gnbController) {
        this.activity = activity;
        this.gnbController = gnbController;
    }

    final MainActivity activity;
    /**
     * Holders stay here after their page leaves the screen, so a page's WebView and its loaded
     * content survive later instantiateItem calls.
     */
    SparseArray<WebViewHolder> pageViews = new SparseArray<WebViewHolder>();
    private GNBController gnbController;

    @Override
    public int getCount() {
        return gnbController.getCount();
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        ViewWeb webView = (ViewWeb) object;
        String url = webView.getLoadingUrl();
        // A page loads its top URL only when it becomes primary with nothing loaded yet, meaning a
        // null or empty URL or one containing "blank"; pages already showing content keep it.
        if (url == null || url.length() == 0 || url.contains("blank")) {
            webView.loadUrl(gnbController.getTopUrl(position));
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        WebViewHolder pageView;
        // Reuse the page view already created for this position
        if (hasPageView(position)) {
            pageView = getPageView(position);
        } else {
            pageView = new WebViewHolder(container.getContext());
            pageView.setHandleBack(false);
            pageViews.put(position, pageView);
        }

        // A View can have only one parent, so a reused WebView is detached from its old container
        // before being added to this one.
        if (pageView.getWebView().getParent() != null) {
            ((ViewGroup)pageView.getWebView().getParent()).removeView(pageView.getWebView());
        }
        container.addView(pageView.getWebView());
        Log.d("main", "viewpager addview " + position + ", " + activity.viewPager.getCurrentItem());
        return pageView.getWebView();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (activity.viewPager.getCurrentItem() != position) {
            View childView = (View) object;
            if (childView.getParent() != null) {
            }
            Log.d("main", "viewpager removeview " + position + ", " + activity.viewPager.getCurrentItem());
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public WebViewHolder getPageView(int position) {
        return pageViews.get(position);
    }

    public boolean hasPageView(int position) {
        return getPageView(position) != null;
    }
    public void forEachPageView(PageViewCallback<Integer, WebViewHolder> handler) {
        // SparseArray keeps its keys sorted, so pages are visited in ascending position order.
        for (int i=0; i<pageViews.size(); i++) {
            int position = pageViews.keyAt(i);
            WebViewHolder view = pageViews.valueAt(i);
            if (view != null) {
                handler.accept(position, view);
            }
        }
    }
}
