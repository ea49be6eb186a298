package kr.rendavex.shopping.image;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import com.squareup.picasso.Transformation;

import kr.rendavex.shopping.ViewUtil;

/**
 * Applies a fixed-radius RenderScript blur on API 17 and later and returns the input unchanged on
 * older devices.
 */
public class BlurTransformation implements Transformation {
    RenderScript renderScript;

    public BlurTransformation(Context context) {
        renderScript = RenderScript.create(context);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public Bitmap transform(Bitmap source) {
        if(ViewUtil.isJellyBeanMr1OrLater()) {
            // A new bitmap of the source's size is the destination, so the blurred pixels never
            // overwrite the source bitmap.
            final Bitmap blurredBitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), source.getConfig());

            Allocation input = Allocation.createFromBitmap(renderScript, source, Allocation.MipmapControl.MIPMAP_FULL, Allocation.USAGE_SHARED);
            // The output allocation reuses the input's type, so it has the same size and pixel
            // format as the source.
            Allocation output = Allocation.createTyped(renderScript, input.getType());


            // Load up an instance of the specific script we want to use.
            ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
            // The U8_4 intrinsic expects four 8-bit channels per pixel, so the source bitmap needs
            // a matching format.
            script.setInput(input);
            // Set the blur radius
            script.setRadius(10);
            // Start the ScriptIntrinisicBlur
            script.forEach(output);

            // Copy the output to the blurred bitmap
            output.copyTo(blurredBitmap);
            input.destroy();
            output.destroy();
            script.destroy();
            // Picasso takes a new result only with its source recycled
            source.recycle();

            return blurredBitmap;
        } else {
            // Before API 17 the intrinsic blur is unavailable, so the original bitmap is passed
            // through.
            return source;
        }
    }

    @Override
    public String key() {
        // This key is the same for every instance and names the transformation's output.
        return "blur";
    }
}
