/*
 * Reads url and name from params, which must be set first; a missing key gives null.
 */
package kr.rendavex.shopping.event;

import java.util.HashMap;

public class ShowLNBCategoryEvent {
    public HashMap<String, String> params;

    public String getUrl() {
        return params.get("url");
    }

    public String getName() {
        return params.get("name");
    }
}
