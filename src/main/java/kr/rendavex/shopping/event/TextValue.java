package kr.rendavex.shopping.event;

/**
 * Mutable wrapper holding a single text value.
 */
public class TextValue {
    public String text;

    public TextValue(String text) {
        this.text = text;
    }
}
