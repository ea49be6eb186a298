/*
 * Stand-in for the crash reporter's starter (not served by any registry): keeps and logs the kits
 * the Application starts it with; reports nothing. Called members only.
 */
package b.a.a.a;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class e {
    public static final List<Object> kits = new ArrayList<>();

    private e() {
    }

    public static void a(Context context, com.a.a.a_2 kit) {
        synchronized (kits) {
            kits.add(kit);
        }
        Log.i("CrashReporterStandIn", "started with " + kit.getClass().getName());
    }
}
