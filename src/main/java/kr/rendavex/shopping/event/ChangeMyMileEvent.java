package kr.rendavex.shopping.event;

/**
 * Carries the mileage number a page sets, as text.
 */
public class ChangeMyMileEvent {
    /**
     * Text, not int; parsing and empty values are the receiver's job.
     */
    public String number;

    public ChangeMyMileEvent(String number) {
        this.number = number;
    }
}
