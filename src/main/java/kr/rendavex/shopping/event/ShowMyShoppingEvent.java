/*
 * Gives the shop page URL at index 30 with a fixed Korean title.
 */
package kr.rendavex.shopping.event;

import kr.rendavex.shopping.views.ShopUrls;

public class ShowMyShoppingEvent {

    public String getUrl() {
        return ShopUrls.getPageUrl(30);
    }

    public String getTitle() {
        return "마이쇼핑";
    }
}
