package kr.rendavex.shopping.event;

/**
 * Mutable wrapper holding one string value for an event.
 */
public class ValueHolder {
    public String value;

    public ValueHolder(String value) {
        this.value = value;
    }
}
