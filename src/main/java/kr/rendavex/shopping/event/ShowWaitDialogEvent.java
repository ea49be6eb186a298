/*
 * Carries a context and an enabled flag; the context is final, but enabled can be changed after
 * creation.
 */
package kr.rendavex.shopping.event;

import android.content.Context;

public class ShowWaitDialogEvent {
    public final Context context;

    public boolean enabled;

    public ShowWaitDialogEvent(Context context, boolean enabled) {
        this.enabled = enabled;
        this.context = context;
    }
}
