package kr.rendavex.shopping.event;

import kr.rendavex.shopping.views.ShopUrls;

/**
 * Asks for the cart page; url is set at creation from the shop page URL at index 2.
 */
public class ShowCartEvent {
    /**
     * Evaluated when the event is constructed, unlike the getters of the other page events.
     */
    public String url = ShopUrls.getPageUrl(2);
}
