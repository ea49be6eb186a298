/*
 * Dialog on a panel theme that shows a centred 35dp spinner as a loading indicator. setFocusable
 * changes how touches outside the dialog window are handled.
 */
package kr.rendavex.shopping;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context, android.R.style.Theme_Panel);

        ProgressBar progressBar = new ProgressBar(context);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int pixelSize = ViewUtil.dpToPx(context, 35.0);
        layout.addView(progressBar, pixelSize, pixelSize);
        layout.setGravity(Gravity.CENTER);

        setContentView(layout);
    }

    public void setFocusable( boolean value) {

        // With false, FLAG_NOT_TOUCH_MODAL is set, so touches outside the dialog reach the windows
        // behind it. With true, setFlags only changes bits inside the FLAG_NOT_TOUCH_MODAL mask,
        // so that flag is cleared.
        if (value == false) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        }
        else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        }
    }
}
