package kr.rendavex.shopping.event;

/**
 * Immutable wrapper around one product key string.
 */
public class ProductKey {
    public final String key;

    public ProductKey(String key) {
        this.key = key;
    }
}
