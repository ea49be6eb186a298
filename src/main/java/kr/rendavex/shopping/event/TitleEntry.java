package kr.rendavex.shopping.event;

import kr.rendavex.shopping.views.ShopUrls;

/**
 * title is set at creation from the shop page URL at index 2.
 */
public class TitleEntry {
    public String title = ShopUrls.getPageUrl(2);
}
