package kr.rendavex.shopping.event;

import org.json.JSONObject;

/**
 * Carries a JSON object between components; the reference is not copied.
 */
public class JsonHolder {
    public JSONObject json;

    public JsonHolder(JSONObject json) {
        this.json = json;
    }
}
