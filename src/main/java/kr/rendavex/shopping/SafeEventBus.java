/*
 * Otto bus whose register swallows any exception, such as a repeated registration; post passes
 * through unchanged.
 */
package kr.rendavex.shopping;

class SafeEventBus extends com.squareup.otto.Bus {
    public void post(Object event) {
        super.post(event);
    }

    public void register(Object subscriber) {
        try {
            super.register(subscriber);
        } catch (Exception e) {
        }
    }

}
