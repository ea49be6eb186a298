/* Stand-in for the analytics transaction hit builder: keeps the values it is handed. */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class o {
    private final Map<String, String> hit = new HashMap<>();

    public o() {
        hit.put("type", "transaction");
    }

    public o a(String transactionId) {
        hit.put("transactionId", transactionId);
        return this;
    }

    public o b(String affiliation) {
        hit.put("affiliation", affiliation);
        return this;
    }

    public o a(double revenue) {
        hit.put("revenue", String.valueOf(revenue));
        return this;
    }

    public o b(double tax) {
        hit.put("tax", String.valueOf(tax));
        return this;
    }

    public o c(double shipping) {
        hit.put("shipping", String.valueOf(shipping));
        return this;
    }

    public o c(String currency) {
        hit.put("currency", currency);
        return this;
    }

    public Map<String, String> a() {
        return new HashMap<>(hit);
    }
}
