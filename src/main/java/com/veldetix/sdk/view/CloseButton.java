package com.veldetix.sdk.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.veldetix.sdk.etc.AFGlobal;
import com.veldetix.sdk.util.AFResourceUtil;

/**
 * Close button of the SDK's views; it shows the bundled close image unless another one is set.
 */
class CloseButton extends ImageView {

    CloseButton(Context context) {
        super(context);
        // Sets the bundled image at once, so the button is never empty before another image is
        // set.
        setImage(null);
    }

    /**
     * A null drawable (e.g. an unset XML attribute) keeps the bundled close image.
     */
    void setImage(Drawable drawable) {
        setImageDrawable(drawable != null ? drawable
                : AFResourceUtil.getDrawableFromAsset(getContext(), AFGlobal.asset.close_button_image));
    }
}
