package kr.rendavex.shopping.event;

/**
 * Carries the order number a page sets, as text.
 */
public class ChangeOrderCountEvent {
    /**
     * Text, unlike ChangeCartNumberEvent's int; no parsing or check here.
     */
    public String number;

    public ChangeOrderCountEvent(String number) {
        this.number = number;
    }
}
