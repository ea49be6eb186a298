/*
 * Carries a JSON object of filter settings, stored as given.
 */
package kr.rendavex.shopping.event;

import org.json.JSONObject;

public class SetFilterEvent {
    public JSONObject json;

    public SetFilterEvent(JSONObject json) {
        this.json = json;
    }
}
