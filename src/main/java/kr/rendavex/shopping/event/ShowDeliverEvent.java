/*
 * Gives the shop page URL at index 28 with a fixed Korean title.
 */
package kr.rendavex.shopping.event;

import kr.rendavex.shopping.views.ShopUrls;

public class ShowDeliverEvent {

    public String getUrl() {
        return ShopUrls.getPageUrl(28);
    }

    public String getTitle() {
        return "주문배송";
    }
}
