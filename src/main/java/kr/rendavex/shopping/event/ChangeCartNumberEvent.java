package kr.rendavex.shopping.event;

/**
 * Carries the number of items in the cart.
 */
public class ChangeCartNumberEvent {
    /**
     * Public and not final, so any receiver may change it.
     */
    public int number;

    public ChangeCartNumberEvent(int number) {
        this.number = number;
    }
}
