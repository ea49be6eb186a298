package kr.rendavex.shopping.event;

import kr.rendavex.shopping.views.ShopUrls;

/**
 * Gives the shop page URL at index 24 as its label.
 */
public class PromoLabel {
    public String getLabel() {
        return ShopUrls.getPageUrl(24);
    }
}
