/* Stand-in for the analytics event hit builder: keeps the values it is handed. */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class k {
    private final Map<String, String> hit = new HashMap<>();

    public k(String action, String label) {
        hit.put("type", "event");
        hit.put("action", action);
        hit.put("label", label);
    }

    public k c(String extra) {
        hit.put("extra", extra);
        return this;
    }

    public Map<String, String> a() {
        return new HashMap<>(hit);
    }
}
