package kr.rendavex.shopping.event;

/**
 * Asks for an alert dialog showing message.
 */
public class AlertEvent {
    /**
     * Not checked for null; receivers get whatever the poster passed.
     */
    public final String message;

    public AlertEvent(String message) {
        this.message = message;
    }
}
