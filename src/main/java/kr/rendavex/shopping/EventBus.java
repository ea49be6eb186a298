/*
 * Holds the one process-wide SafeEventBus used for every post and registration.
 */
package kr.rendavex.shopping;

public class EventBus {
    private static final com.squareup.otto.Bus bus =
            new SafeEventBus();

    public static com.squareup.otto.Bus getBus() {
        return bus;
    }
}
