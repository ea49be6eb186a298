/*
 * Gives the shop page URL at index 25 with a fixed Korean title.
 */
package kr.rendavex.shopping.event;

import kr.rendavex.shopping.views.ShopUrls;

public class ShowJoinEvent {

    public String getUrl() {
        return ShopUrls.getPageUrl(25);
    }

    public String getTitle() {
        return "회원가입";
    }
}
