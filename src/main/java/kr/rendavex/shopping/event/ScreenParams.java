/*
 * Holds one public JSONObject of parameters, assigned directly or through setParams, plus shared
 * static string constants naming open directions and button kinds.
 */
package kr.rendavex.shopping.event;

import org.json.JSONObject;

public class ScreenParams {

    /**
     * These constants are static but not final, so every reader sees whatever value was last
     * stored.
     */
    public static String openFromRight = "OPEN_TYPE__FROM_RIGHT";
    public static String openFromBottom = "OPEN_TYPE__FROM_BOTTOM";
    public static String btnSearch = "BTN_TYPE__SEARCH";
    public static String btnCart = "BTN_TYPE__CART";
    public static String btnReset = "BTN_TYPE__RESET";
    public static String btnShare = "BTN_TYPE__SHARE";
    public static String btnLnb = "BTN_TYPE__LNB";

    public JSONObject params;

    public void setParams(JSONObject params) {
        this.params = params;
    }

}
