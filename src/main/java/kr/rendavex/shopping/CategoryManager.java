/*
 * Fetches side-menu data through an LnbPersonalRequest and keeps the last response for the getters
 * that serve category rows, theme name, notification flag, order count and navigation. load skips
 * the request when less than AppConfig.refreshInterval has passed since the previous attempt,
 * unless forced. The callback stores the response whatever its outcome and posts an
 * LNBDataChangeEvent on the EventBus only on success. Until a response arrives every getter
 * returns a fallback of 0, "basic", an empty list or null, and the setters do nothing.
 */
package kr.rendavex.shopping;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import kr.rendavex.shopping.event.LNBDataChangeEvent;
import kr.rendavex.shopping.login.LnbPersonalRequest;

public class CategoryManager {
    private static final CategoryManager instance = new CategoryManager();
    /**
     * 0 means never loaded, so the first load passes the interval check.
     */
    public long lastLoadTime = 0;

    private CategoryManager() {
    }

    public static CategoryManager getInstance() {
        return instance;
    }

    public void resetLoadTime() {
        lastLoadTime = 0;
    }

    public void load(boolean forceLoad) {
        long timeout = AppConfig.refreshInterval;
        long diff = System.currentTimeMillis() - lastLoadTime;
        // With the one-hour interval, a call 30 minutes after the last one has diff 1,800,000 <
        // 3,600,000 and returns early; forceLoad bypasses this check.
        if (diff < timeout && ! forceLoad) {
            return;
        }
        // The time is stamped before the request is sent, so a failed request still holds back
        // unforced loads for the full interval; resetLoadTime clears the stamp.
        lastLoadTime = System.currentTimeMillis();
        String lastArrivalDate = ViewUtil.getLastDate(null);
        if (lastArrivalDate == null) {
            lastArrivalDate = "";
        }
        LnbPersonalRequest request = new LnbPersonalRequest(MainActivity.registrationId, lastArrivalDate);
        request.bindListener(null, new Callback(){
            @Override
            public void onResult(Object sender, Object result) {
                // Stored even when the request failed, so the getters then read from that failed
                // response.
                response = (LnbPersonalRequest) result;
                if (response.isSuccess()) {
                    EventBus.getBus().post(new LNBDataChangeEvent());
                }
            }
        });
        request.requestData();
    }

    LnbPersonalRequest response;

    public int getNewNotificationFlag() {
        if (response == null) return 0;
        return response.newNotificationExists;
    }

    public void setNewNotificationFlag(int newValue) {
        if (response != null) {
            response.newNotificationExists = newValue;
        }
    }

    public String getThemeName() {
        if (response == null) {
            return "basic";
        }
        if (response.lnbBgType == 1) {
            return "basic";
        }
        return "winter";
    }

    public ArrayList<HashMap<String, String> > getCategoryList() {
        if (response == null || response.lnbCategories == null) {
            return new ArrayList<HashMap<String, String> >();
        }
        ArrayList<HashMap<String, String> > ret = new ArrayList<HashMap<String, String> >();
        try {
            // Only the first element of lnbCategories is read; rows follow group order, then
            // category order, and a category joins a group when its groupid equals the group's id
            // ignoring case.
            JSONObject data = response.lnbCategories.getJSONObject(0);
            JSONArray categoryGroups = data.getJSONArray("categoryGroupName");
            JSONArray categories = data.getJSONArray("category");
            String lastName = "";
            for (int i=0; i<categoryGroups.length(); i++) {
                JSONObject categoryGroup = categoryGroups.getJSONObject(i);
                for (int j = 0; j < categories.length(); j++) {
                    JSONObject category = categories.getJSONObject(j);
                    if (categoryGroup.getString("id").equalsIgnoreCase(category.getString("groupid"))) {
                        HashMap<String, String> map = new HashMap<String, String>();
                        // groupName is blank when it repeats the previous row's group, so each
                        // header shows once: group A with categories x and y gives rows (A, x) and
                        // (blank, y).
                        if (lastName.equalsIgnoreCase(categoryGroup.getString("name"))) {
                            map.put("groupName", "");
                        } else {
                            map.put("groupName", categoryGroup.getString("name"));
                        }
                        lastName = categoryGroup.getString("name");
                        map.put("name", category.getString("name"));
                        map.put("url", category.getString("url"));

                        ret.add(map);
                    }
                }
            }
        } catch (JSONException e) {
            // A malformed entry stops both loops and the rows built so far are returned.
            e.printStackTrace();
        }
        return ret;
    }

    public int getRecentOrderCount() {
        if (response == null) return 0;
        return response.recentOrderCount;
    }

    public void setRecentOrderCount(int newValue) {
        if (response != null) {
            response.recentOrderCount = newValue;
        }
    }

    public JSONArray getLnbNavigation() {
        if (response == null) return null;
        return response.lnbNavigation;
    }
}
