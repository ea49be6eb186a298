package kr.rendavex.shopping.event;

import kr.rendavex.shopping.views.ShopUrls;

/**
 * Asks the home screen for the brand page, the shop page URL at index 24.
 */
public class ShowBrandEvent {
    /**
     * Computed on every call from ShopUrls, so nothing is stored in the event.
     */
    public String getUrl() {
        return ShopUrls.getPageUrl(24);
    }
}
