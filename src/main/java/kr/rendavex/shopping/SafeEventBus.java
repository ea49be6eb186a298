package kr.rendavex.shopping;

/**
 * Registration errors are swallowed, so registering twice does not crash onResume.
 */
class SafeEventBus extends com.d.a.b_2 {
    public void c(Object event) {
        super.c(event);
    }

    public void a(Object event) {
        try {
            super.a(event);
        } catch (Exception e) {
        }
    }

}
