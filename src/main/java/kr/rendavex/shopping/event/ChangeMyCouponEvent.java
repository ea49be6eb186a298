package kr.rendavex.shopping.event;

/**
 * Carries the coupon number a page sets, as text.
 */
public class ChangeMyCouponEvent {
    /**
     * Kept as text; nothing here checks that it parses as a number.
     */
    public String number;

    public ChangeMyCouponEvent(String number) {
        this.number = number;
    }
}
