package kr.rendavex.shopping.event;

import kr.rendavex.shopping.views.ShopUrls;

/**
 * Recently viewed items page; url is turned into that page's item query.
 */
public class RecentItem {
    public String url;

    public RecentItem(String url) {
        this.url = url;
    }

    public String getUrl() {
        // The result is the index 29 page, then "?", then the item query built from url.
        return ShopUrls.getPageUrl(29) + "?" + ShopUrls.getItemArrUrl(url);
    }

    public String getTitle() {
        return "최근 본 상품";
    }
}
