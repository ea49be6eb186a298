/*
 * Gives the shop page URL at index 27, with the same title as the find-id event.
 */
package kr.rendavex.shopping.event;

import kr.rendavex.shopping.views.ShopUrls;

public class ShowFindPwEvent {

    public String getUrl() {
        return ShopUrls.getPageUrl(27);
    }

    public String getTitle() {
        return "아이디/비밀번호 찾기";
    }
}
