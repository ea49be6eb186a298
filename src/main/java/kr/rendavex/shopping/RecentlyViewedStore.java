package kr.rendavex.shopping;

import java.util.ArrayList;

import kr.rendavex.shopping.event.ChangeTodayViewItemEvent;

public class RecentlyViewedStore {

    /**
     * Created eagerly once; nothing here synchronizes the list.
     */
    private static RecentlyViewedStore instance = new RecentlyViewedStore();

    public static RecentlyViewedStore getInstance() {
        return instance;
    }

    private RecentlyViewedStore() {
    }

    private ArrayList<String> itemIds = new ArrayList<String>();

    /**
     * Moves a repeated item id to the end instead of duplicating it, and keeps at most 40 item ids,
     * dropping the oldest (index 0) first.
     */
    public void addItemId(String itemId) {
        // A null itemId is stored and deduplicated like any other value.
        if (itemIds.contains(itemId)) {
            itemIds.remove(itemId);
        }
        // Checked after the removal, so a moved id never evicts another: 40 ids, re-add one, 39,
        // then 40.
        if (itemIds.size() >= 40) {
            itemIds.remove(0);
        }
        itemIds.add(itemId);
        // Posted on every call, even when the id was already last.
        EventBus.getBus().post(new ChangeTodayViewItemEvent());
    }

    public String joinItemIds() {
        return ViewUtil.joinStrings(itemIds, ",");
    }

    /**
     * Returns the live list, so callers' changes affect the store without posting a change event.
     */
    public ArrayList<String> getItemIds() {
        return itemIds;
    }
}
