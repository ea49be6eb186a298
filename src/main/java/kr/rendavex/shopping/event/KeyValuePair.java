package kr.rendavex.shopping.event;

/**
 * Key and value pair; the key can change later but the value is fixed.
 */
public class KeyValuePair {
    private String value;

    private String key;

    public KeyValuePair(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

}
