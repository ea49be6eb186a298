/*
 * Collects request fields into a JSONObject seeded with the request type, API version "3", OS
 * "android" and the app's version code and name. It renders the object as a single form field,
 * json=<serialized object>.
 */
package kr.rendavex.shopping.login;

import kr.rendavex.shopping.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestBuilder {
    JSONObject params = null;

    public RequestBuilder(String type) {
        params = new JSONObject();

        try {
            params.put("type", type);
            params.put("version", String.valueOf(3));
            params.put("OS", "android");
            params.put("versioncode", "" + MainActivity.appVersionCode);
            params.put("versionname", MainActivity.appVersionName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void put(String key, String value) {
        try {
            // Putting an existing key replaces its value, so a caller could override a seeded
            // field such as type.
            params.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Object overload stores non-string values such as nested JSON as they are, rather than as
     * text.
     */
    public void put(String key, Object value) {
        try {
            params.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String toQueryString() {
        // The JSON text is appended without URL encoding; for example, type login gives
        // json={"type":"login",...}.
        return "json=" + params.toString();
    }
}
