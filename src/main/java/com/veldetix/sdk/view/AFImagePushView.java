/*
 * Builds a full-screen push-style overlay. A transparent root holds a background layer whose image
 * view draws a black gradient, and a centred frame inside that layer stacks a message block
 * (image, one-line title, two-line message) above two buttons. Callers fill content through the
 * setters and then call show, which fades the layer in over 400 ms and can play a notification
 * sound and vibrate. hide fades the layer out over 300 ms and then removes the view from the given
 * WindowManager. updateLayout recomputes sizes and margins for the current orientation; it runs on
 * construction, after each image change and when a layout pass sees a new orientation. Screens
 * below xhdpi get screenRate 0.85, which every DpToPx conversion receives.
 */
package com.veldetix.sdk.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldetix.sdk.util.AFResourceUtil;
import com.veldetix.sdk.util.converter.DpToPx;

public class AFImagePushView extends RelativeLayout {
    /**
     * A static id counter shared by all instances, so each overlay's message and button layouts
     * get ids that no other overlay uses (30000 and 30001 for the first, and so on). The buttons
     * are placed BELOW the message layout through its id.
     */
    private static int               viewIdBase    = 30000;
    private RelativeLayout           bgLayout      = null;
    private RelativeLayout           frameLayout   = null;
    private MessageLayout            msgLayout     = null;
    private ButtonLayout             btnLayout     = null;
    private ImageView                bgImageView   = null;
    /**
     * Passed to every DpToPx conversion and read by both inner layouts: 1.0 at xhdpi and above,
     * 0.85 below.
     */
    Float screenRate = 1.0F;

    /**
     * Static, so every instance shares one value: the orientation last laid out, which the global
     * layout listener compares against to detect a rotation.
     */
    static int currentOrientation;

    public AFImagePushView(Context context) {
        super(context);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // DENSITY_XHIGH is 320 dpi, so a 240 dpi screen gets 0.85 and a 480 dpi screen keeps 1.0.
        if(metrics.densityDpi < DisplayMetrics.DENSITY_XHIGH){
          screenRate = 0.85F;
        }

        this.setBackgroundColor(Color.TRANSPARENT);

        //画面最上部オーバーレイ部分
        bgLayout = new RelativeLayout(context);
        bgLayout.setBackgroundColor(Color.TRANSPARENT);
        LayoutParams bgLayoutParams = new RelativeLayout.LayoutParams(
              RelativeLayout.LayoutParams.MATCH_PARENT,
              RelativeLayout.LayoutParams.MATCH_PARENT
        );
        bgLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        bgLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // bgLayout fills the root and receives both fades and the background click listener.
        this.addView(bgLayout, bgLayoutParams);
        //背景画像部分
        bgImageView = new ImageView(context);
        RelativeLayout.LayoutParams bgImageViewParams = new RelativeLayout.LayoutParams(
              RelativeLayout.LayoutParams.MATCH_PARENT,
              RelativeLayout.LayoutParams.MATCH_PARENT
        );
        bgImageViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
        bgImageViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // This image view only carries the gradient background that updateLayout sets for each
        // orientation.
        bgLayout.addView(bgImageView, bgImageViewParams);

        frameLayout = new RelativeLayout(context);
        frameLayout.setBackgroundColor(Color.TRANSPARENT);
        RelativeLayout.LayoutParams frameLayoutParams = new RelativeLayout.LayoutParams(
              RelativeLayout.LayoutParams.WRAP_CONTENT,
              RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        frameLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        frameLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // The frame wraps its content and is centred both ways, so the message and buttons sit in
        // the middle of the screen.
        bgLayout.addView(frameLayout, frameLayoutParams);
        //メッセージ部分（画像・文言）
        msgLayout = new MessageLayout(this, context);
        msgLayout.setBackgroundColor(Color.TRANSPARENT);
        // The button layout refers to this id through a BELOW rule in updateLayout, so the id must
        // be set before that runs.
        msgLayout.setId(viewIdBase++);
        RelativeLayout.LayoutParams msgLayoutLayoutParams = new RelativeLayout.LayoutParams(
              RelativeLayout.LayoutParams.MATCH_PARENT,
              RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        msgLayoutLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        msgLayoutLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        frameLayout.addView(msgLayout, msgLayoutLayoutParams);
        //ボタン部分
        btnLayout = new ButtonLayout(this, context);
        btnLayout.setBackgroundColor(Color.TRANSPARENT);
        btnLayout.setId(viewIdBase++);
        // Added without its own params, because updateLayout supplies params that include the
        // BELOW rule on msgLayout's id.
        frameLayout.addView(btnLayout);

        // Sizes every part for the orientation in effect when the view is built.
        updateLayout();

        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            //画面の回転を感知して、都度レイアウト崩れを直す
            @Override
            public void onGlobalLayout() {
                int orientation = getContext().getResources().getConfiguration().orientation;
                // The listener fires on every layout pass, and only a change of orientation since
                // the last layout leads to a relayout. updateLayout also stores the orientation
                // itself.
                boolean hasChanged = (currentOrientation != orientation);
                if (hasChanged) {
                    updateLayout();
                }
                currentOrientation = orientation;
            }
        });
    }

    public void setImage(Bitmap bitmap) {
        msgLayout.setImage(bitmap);
        // Re-running the layout rescales the new image to the width that matches its shape and the
        // current orientation.
        updateLayout();
    }

    public void setImage(Drawable drawable) {
        msgLayout.setImage(drawable);
        updateLayout();
    }

    public void setImage(int resId) {
        msgLayout.setImage(resId);
        updateLayout();
    }

    public void setTitle(String title) {
        // Title and message only change text; their widths and line counts are fixed in
        // updateLayout, so no relayout is needed.
        msgLayout.setTitle(title);
    }

    public void setMessage(String message) {
        msgLayout.setMessage(message);
    }

    public void setActionTitle(String title) {
        btnLayout.setActionTitle(title);
    }

    public void setCloseTitle(String title) {
        btnLayout.setCloseTitle(title);
    }

    public void setActionOnClickListener(OnClickListener listener) {
        btnLayout.setActionOnClickListener(listener);
    }

    public void setCloseOnClickListener(OnClickListener listener) {
        btnLayout.setCloseOnClickListener(listener);
    }

    public void setBackgroundOnClickListener(OnClickListener listener) {
        // Set on bgLayout, which fills the screen, so a tap that no clickable child such as a
        // button takes reaches this listener.
        bgLayout.setOnClickListener(listener);
    }

    /**
     * A null soundUri skips the sound and a false isVibrated skips vibration. Both start as the
     * fade-in begins, not when it ends.
     */
    public void show(final Uri soundUri, final boolean isVibrated) {
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(400);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationStart(Animation animation) {
                if (soundUri != null) {
                    MediaPlayer mp = null;
                    try {
                        mp = new MediaPlayer();
                        // Any failure while setting up or starting playback ends in the catch,
                        // which releases the player, so a bad URI only silences the overlay.
                        mp.setDataSource(getContext(), soundUri);
                        mp.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
                        mp.prepare();
                        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                            public void onCompletion(MediaPlayer mp) {
                                // The player releases itself after playback; if a step before
                                // throws, the catch below releases it.
                                mp.release();
                            };
                        });
                        mp.start();
                    } catch (Exception e) {
                        if (mp != null) {
                            mp.release();
                        }
                    }
                }

                if (isVibrated) {
                    try {
                        // A missing vibrator service or a refused vibration is caught and ignored,
                        // so the overlay still appears.
                        Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
                        vibrator.vibrate(500);
                    } catch (Exception e) {
                    }
                }
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
            }
        });
        // All content sits inside bgLayout, so animating it fades the gradient, message and
        // buttons together.
        bgLayout.startAnimation(alphaAnimation);
    }

    /**
     * The view must already have been added through this same manager. It is removed only after
     * the 300 ms fade-out ends, so it stays attached while fading.
     */
    public void hide(final WindowManager manager) {
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(300);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                manager.removeView(AFImagePushView.this);
            }
        });
        bgLayout.startAnimation(alphaAnimation);
    }

    final void updateLayout() {
        Context context = getContext();
        int orientation = context.getResources().getConfiguration().orientation;
        // Recording the orientation here stops the global layout listener from laying out again
        // for an orientation already handled.
        currentOrientation = orientation;

        // Background (black panel)
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            // setBackground exists from API 16; older versions use setBackgroundDrawable with the
            // same gradient.
            bgImageView.setBackground(createGradient(orientation));
        }else{
            bgImageView.setBackgroundDrawable(createGradient(orientation));
        }
        // Messaging section
        msgLayout.updateLayout(orientation);

        // Control button
        RelativeLayout.LayoutParams btnLayoutLayoutParams= new RelativeLayout.LayoutParams(
              RelativeLayout.LayoutParams.WRAP_CONTENT,
              RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        btnLayoutLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // New params are built on every call, so no rule or margin from the previous orientation
        // carries over.
        btnLayoutLayoutParams.addRule(RelativeLayout.BELOW, msgLayout.getId());
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // The gap above the buttons is 20 dp in portrait and 14 dp in landscape, each
            // converted with screenRate.
            btnLayoutLayoutParams.topMargin = DpToPx.convert(
                  Float.valueOf(20.0F), screenRate, context);
        } else {
            btnLayoutLayoutParams.topMargin = DpToPx.convert(
                  Float.valueOf(14.0F), screenRate, context);
        }
        btnLayout.setLayoutParams(btnLayoutLayoutParams);
        btnLayout.updateLayout(orientation);
    }

    /**
     * The colours run half-transparent black, opaque, opaque, half-transparent along the long
     * axis: top to bottom in portrait, left to right in landscape. The panel is therefore solid in
     * the middle and fades toward both ends.
     */
    private Drawable createGradient(int orientation) {
        GradientDrawable.Orientation gradientOrientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            gradientOrientation = GradientDrawable.Orientation.TOP_BOTTOM;
        } else {
            gradientOrientation = GradientDrawable.Orientation.LEFT_RIGHT;
        }
        int[] colors = new int[4];
        colors[0] = 0x80000000;
        colors[1] = 0xff000000;
        colors[2] = 0xff000000;
        colors[3] = 0x80000000;
        GradientDrawable drawable = new GradientDrawable(gradientOrientation, colors);
        drawable.setCornerRadius(0.0F);
        return drawable;
    }

    /**
     * Holds the action and close buttons. updateLayout stacks them with action on top in portrait
     * and puts them side by side in landscape.
     */
    class ButtonLayout extends RelativeLayout {
        final AFImagePushView pushView;

        private Button           closeButton   = null;
        private Button           actionButton  = null;

        /**
         * A per-instance counter, so the action button always gets 20000 and the close button
         * 20001. These ids only need to be unique inside this layout, where the BELOW and RIGHT_OF
         * rules use them.
         */
        private int              viewBase      = 20000;

        public ButtonLayout(AFImagePushView pushView, Context context) {
            super(context);
            this.pushView = pushView;

            Float adjustRates;

            // Below xhdpi the text shrinks further: 0.9 × 0.85 = 0.765, so the 19 dp text becomes
            // about 14.5 dp. At xhdpi and above it stays 19 dp.
            if (pushView.screenRate != 1.0F) {
                adjustRates = Float.valueOf(0.9F * pushView.screenRate);
            }else{
                adjustRates = pushView.screenRate;
            }

            actionButton = new Button(context);
            actionButton.setId(viewBase++);
            closeButton = new Button(context);
            closeButton.setId(viewBase++);

            actionButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19.0F * adjustRates);
            actionButton.setTextColor(Color.WHITE);
            // The pressed entry is added before the wildcard because a StateListDrawable uses the
            // first entry that matches, and the wildcard matches every state.
            StateListDrawable actionButtonDrawable = new StateListDrawable();
            int[] pressedState = new int[1];
            pressedState[0] = android.R.attr.state_pressed;
            Drawable pressedDrawable = AFResourceUtil
                .getDrawableFromAsset(context, "fresca_push_btn_s.png");
            actionButtonDrawable.addState(pressedState, pressedDrawable);
            int[] emptyState = StateSet.WILD_CARD;
            Drawable emptyDrawable = AFResourceUtil
                .getDrawableFromAsset(context, "fresca_push_btn_f.png");
            actionButtonDrawable.addState(emptyState, emptyDrawable);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                actionButton.setBackground(actionButtonDrawable);
            }else{
                actionButton.setBackgroundDrawable(actionButtonDrawable);
            }
            this.addView(actionButton);

            closeButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19.0F * adjustRates);
            closeButton.setTextColor(Color.WHITE);

            // The close button shares the pressed image but takes a different normal image from
            // the action button.
            StateListDrawable closeButtonDrawable = new StateListDrawable();
            pressedState = new int[1];
            pressedState[0] = android.R.attr.state_pressed;
            pressedDrawable = AFResourceUtil
                .getDrawableFromAsset(context, "fresca_push_btn_s.png");
            closeButtonDrawable.addState(pressedState, pressedDrawable);
            emptyState = StateSet.WILD_CARD;
            emptyDrawable = AFResourceUtil
                .getDrawableFromAsset(context, "fresca_push_btn_d.png");
            closeButtonDrawable.addState(emptyState, emptyDrawable);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                closeButton.setBackground(closeButtonDrawable);
            }else{
                closeButton.setBackgroundDrawable(closeButtonDrawable);
            }
            this.addView(closeButton);
        }

        public void setActionTitle(String title) {
            actionButton.setText(title);
        }

        public void setCloseTitle(String title) {
            closeButton.setText(title);
        }

        public void setActionOnClickListener(OnClickListener listener) {
            actionButton.setOnClickListener(listener);
        }

        public void setCloseOnClickListener(OnClickListener listener) {
            closeButton.setOnClickListener(listener);
        }

        /**
         * Both buttons are 185 × 41 dp converted with screenRate. The params are rebuilt on each
         * call, so the rules for one orientation never mix with those for the other.
         */
        public void updateLayout(int orientation) {
            Context c = getContext();
            int width = DpToPx.convert(Float.valueOf(185.0F), pushView.screenRate, c);
            int height = DpToPx.convert(Float.valueOf(41.0F), pushView.screenRate, c);

            RelativeLayout.LayoutParams actionButtonParams = new RelativeLayout.LayoutParams(width, height);
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                actionButtonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            }
            actionButton.setLayoutParams(actionButtonParams);

            RelativeLayout.LayoutParams closeButtonParams = new RelativeLayout.LayoutParams(width, height);
            // In portrait the close button sits centred under the action button, 3 dp below it.
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                closeButtonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                closeButtonParams.addRule(RelativeLayout.BELOW, actionButton.getId());
                closeButtonParams.topMargin = DpToPx.convert(Float.valueOf(3.0F), pushView.screenRate, c);
            } else {
                closeButtonParams.rightMargin = DpToPx.convert(Float.valueOf(6.0F), pushView.screenRate, c);
            }
            closeButton.setLayoutParams(closeButtonParams);

            // In landscape the close button has no horizontal rule, so it sits at the left of this
            // layout. The action button's earlier params are replaced so it sits RIGHT_OF the
            // close button, and each button has a 6 dp right margin.
            if (orientation != Configuration.ORIENTATION_PORTRAIT) {
                RelativeLayout.LayoutParams landscapeActionButtonParams = new RelativeLayout.LayoutParams(width, height);
                landscapeActionButtonParams.addRule(RelativeLayout.RIGHT_OF, closeButton.getId());
                landscapeActionButtonParams.rightMargin = DpToPx.convert(Float.valueOf(6.0F), pushView.screenRate, c);
                actionButton.setLayoutParams(landscapeActionButtonParams);
            }


        }
    }

    /**
     * メッセージビュー(画像・タイトル)
     *
     */
    class MessageLayout extends RelativeLayout {
        /**
         * Holds the image, the title and the message, stacked top to bottom by BELOW rules on
         * their ids.
         */
        final AFImagePushView pushView;

        private ImageView        imageView        = null;
        private TextView         titleTextView    = null;
        private TextView         messageTextView  = null;
        /** The image last set, which scaleImage scales; imageView shows the scaled copy. */
        private Drawable         image            = null;

        /**
         * Per-instance ids 10000 to 10002 for the image, title and message, which the BELOW rules
         * in updateLayout refer to.
         */
        private int              viewBase         = 10000;

        public MessageLayout(AFImagePushView pushView, Context context) {
            super(context);

            this.pushView = pushView;

            imageView = new ImageView(context);
            imageView.setId(viewBase++);
            // The image starts at 0 × 0 and takes no space until scaleImage sets the scaled
            // bitmap's size on these same params.
            LayoutParams params = new LayoutParams(0, 0);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            imageView.setLayoutParams(params);

            imageView.setBackgroundColor(Color.TRANSPARENT);
            imageView.setAdjustViewBounds(true);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            this.addView(imageView);

            // adjustRates is fixed at 1.0, so the title is 20 dp and the message 15 dp at every
            // density.
            Float adjustRates = Float.valueOf(1.0F);

            titleTextView = new TextView(context);
            titleTextView.setId(viewBase++);
            titleTextView.setTextColor(0xffffff99);
            titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20.0F * adjustRates);
            // The title is set to one line and the message to two, so the block's height does not
            // depend on the text and the buttons below stay in place.
            titleTextView.setLines(1);
            titleTextView.setGravity(Gravity.CENTER);
            this.addView(titleTextView);

            messageTextView = new TextView(context);
            messageTextView.setId(viewBase++);
            messageTextView.setTextColor(Color.LTGRAY);
            messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.0F * adjustRates);
            messageTextView.setGravity( Gravity.TOP | Gravity.CENTER );
            messageTextView.setLines(2);
            this.addView(messageTextView);
        }

        public void setImage(Bitmap bitmap) {
            // The bitmap becomes the image, and its drawable is kept as the source that scaleImage
            // resizes.
            imageView.setImageBitmap(bitmap);
            image = imageView.getDrawable();
        }

        public void setImage(Drawable drawable) {
            // The drawable goes to the background and the image slot is cleared. If the drawable
            // is a BitmapDrawable, the next scaleImage puts a scaled copy into the image slot in
            // front of it.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                imageView.setBackground(drawable);
            }else{
                imageView.setBackgroundDrawable(drawable);
            }
            imageView.setImageDrawable(null);
            image = drawable;
        }

        public void setImage(int res) {
            // The resource is loaded as the background, and whatever drawable that produces is
            // what scaleImage later checks.
            imageView.setBackgroundResource(res);
            imageView.setImageDrawable(null);
            image = imageView.getBackground();
        }

        public void setTitle(String title) {
            titleTextView.setText(title);
        }

        public void setMessage(String message) {
            messageTextView.setText(message);
        }

        public void updateLayout(int orientation) {
            Context c = getContext();
            // widePixel and squarePixel are 266 dp and 155 dp converted with screenRate.
            int widePixel = DpToPx.convert(Float.valueOf(266.0F), pushView.screenRate, c);
            int squarePixel = DpToPx.convert(Float.valueOf(155.0F), pushView.screenRate, c);

            int pixelPortrait = widePixel;
            int pixelLandscape  = squarePixel;
            if(pushView.screenRate < 1.0F){
              // The int target is multiplied by 0.8 and truncated, so 333 px becomes 266 px.
              pixelPortrait *= 0.8F;
            }
            int widthPixel;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                widthPixel = pixelPortrait;
            } else {
                widthPixel = pixelLandscape;
            }

            // Square bitmaps get 155 dp, wide bitmaps always get 266 dp, and tall bitmaps get the
            // orientation width: the possibly reduced 266 dp in portrait or 155 dp in landscape.
            scaleImage(imageView, squarePixel, widePixel, widthPixel);

            int pixelTitleScreen= widePixel ;
            if(pushView.screenRate < 1.0F){
              // Below xhdpi the text width grows by 1.25 and is truncated, so 400 px becomes 500
              // px.
              pixelTitleScreen *= 1.25F;
            }

            // The title is centred under the image, 18 dp below it in portrait and 12 dp in
            // landscape.
            RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(pixelTitleScreen, RelativeLayout.LayoutParams.WRAP_CONTENT);
            titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            titleParams.addRule(RelativeLayout.BELOW, imageView.getId());
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                titleParams.topMargin = DpToPx.convert(Float.valueOf(18.0F), pushView.screenRate, c);
            } else {
                titleParams.topMargin = DpToPx.convert(Float.valueOf(12.0F), pushView.screenRate, c);
            }
            titleTextView.setLayoutParams(titleParams);

            int pixelMessageScreen= widePixel ;
            if(pushView.screenRate < 1.0F){
              pixelMessageScreen *= 1.25F;
            }

            RelativeLayout.LayoutParams messageTextLayoutParams = new RelativeLayout.LayoutParams(pixelMessageScreen, RelativeLayout.LayoutParams.WRAP_CONTENT);
            messageTextLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            // The message sits under the title with a 9 dp gap in both orientations.
            messageTextLayoutParams.addRule(RelativeLayout.BELOW, titleTextView.getId());
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                messageTextLayoutParams.topMargin = DpToPx.convert(Float.valueOf(9.0F), pushView.screenRate, c);
            } else {
                messageTextLayoutParams.topMargin = DpToPx.convert(Float.valueOf(9.0F), pushView.screenRate, c);
            }
            messageTextView.setLayoutParams(messageTextLayoutParams);
        }

        /**
         * Scales the bitmap so its longer side equals the chosen target, applying the smaller of
         * target/width and target/height to both axes. For example, a 600 × 300 bitmap with a
         * target of 500 has ratios 0.833 and 1.667, so 0.833 is used and the result is 500 × 250.
         * A 300 × 600 bitmap with a target of 400 has ratios 1.333 and 0.667, so the result is 200
         * × 400.
         */
        private void scaleImage(ImageView view, int squareWidth, int wideWidth, int tallWidth) {
            Drawable drawable = image;
            // Only a bitmap image is scaled; a colour, shape or vector drawable is skipped.
            if (drawable instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                int dstWidth = 0;
                // The three comparisons pick the square, wide or tall target from the bitmap's own
                // shape.
                if (width == height) {
                    dstWidth = squareWidth;
                } else if (width > height) {
                    dstWidth = wideWidth;
                } else if (height > width) {
                    dstWidth = tallWidth;
                }

                float scaleWidth = ((float) dstWidth) / width;
                float scaleHeight = ((float) dstWidth) / height;
                if (scaleWidth > scaleHeight) {
                    scaleWidth = scaleHeight;
                }

                Matrix matrix = new Matrix();
                matrix.postScale(scaleWidth, scaleWidth);
                // createBitmap with a matrix and filtering returns a new bitmap, and the image
                // field still holds the original. Rescaling after a rotation therefore starts from
                // the full-size bitmap, not from an earlier scaled copy.
                Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
                BitmapDrawable scaledDrawable = new BitmapDrawable(getResources(), scaledBitmap);

                int scaledWidth = scaledBitmap.getWidth();
                int scaledHeight = scaledBitmap.getHeight();
                view.setImageDrawable(scaledDrawable);

                // The cast holds because the constructor gave the view RelativeLayout params.
                // Editing that same object keeps its CENTER_HORIZONTAL rule, and sizing it to the
                // scaled bitmap leaves CENTER_CROP nothing to crop.
                LayoutParams lp =((LayoutParams) view.getLayoutParams());
                lp.width = scaledWidth;
                lp.height = scaledHeight;
                view.setLayoutParams(lp);

            }
        }
    }
}
