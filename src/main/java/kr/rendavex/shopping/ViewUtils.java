/*
 * Shows or hides the view with a given id, under either a parent View or an Activity. It switches
 * between VISIBLE and INVISIBLE (never GONE). An id that is not found leaves view null and throws
 * NullPointerException.
 */
package kr.rendavex.shopping;

import android.app.Activity;
import android.view.View;

public class ViewUtils {
    public static void setViewVisible(View parent, int id, boolean isVisible) {
        View view = parent.findViewById(id);
        if (isVisible) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.INVISIBLE);
        }
    }

    public static void setViewVisible(Activity parent, int id, boolean isVisible) {
        View view = parent.findViewById(id);
        if (isVisible) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.INVISIBLE);
        }
    }
}
