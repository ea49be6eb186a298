package kr.rendavex.shopping.event;

/**
 * Immutable wrapper for a single string passed with an event.
 */
public class TextHolder {
    public final String text;

    public TextHolder(String text) {
        this.text = text;
    }
}
