package kr.rendavex.shopping;

/**
 * One shared bus; all screens register with this instance.
 */
public class EventBus {
    private static final com.d.a.b_2 bus =
            new SafeEventBus();

    public static com.d.a.b_2 getBus() {
        return bus;
    }
}
