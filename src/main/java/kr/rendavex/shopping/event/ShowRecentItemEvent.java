package kr.rendavex.shopping.event;

import kr.rendavex.shopping.views.ShopUrls;

/**
 * Recently viewed items page; itemIds is turned into that page's item query.
 */
public class ShowRecentItemEvent {
    public String itemIds;

    /**
     * itemIds is kept as given and is used only when getUrl builds the item query.
     */
    public ShowRecentItemEvent(String itemIds) {
        this.itemIds = itemIds;
    }

    public String getUrl() {
        // The result is the index 29 page, then "?", then the item query built from itemIds.
        return ShopUrls.getPageUrl(29) + "?" + ShopUrls.getItemArrUrl(itemIds);
    }

    public String getTitle() {
        return "최근 본 상품";
    }
}
