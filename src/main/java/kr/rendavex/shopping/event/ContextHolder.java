package kr.rendavex.shopping.event;

import android.content.Context;

/**
 * Carries a context together with an enabled flag.
 */
public class ContextHolder {
    public final Context context;

    public boolean enabled;

    public ContextHolder(Context context, boolean enabled) {
        this.enabled = enabled;
        this.context = context;
    }
}
