/*
 * Gives the shop page URL at index 26 with a fixed Korean title.
 */
package kr.rendavex.shopping.event;

import kr.rendavex.shopping.views.ShopUrls;

public class ShowFindIdEvent {

    public String getUrl() {
        return ShopUrls.getPageUrl(26);
    }

    public String getTitle() {
        return "아이디/비밀번호 찾기";
    }
}
