/*
 * Acts as the WebView's chrome client, moving a page's fullscreen custom view into videoLayout
 * while nonVideoLayout is hidden, and moving it back on onHideCustomView. The two methods share
 * videoFullscreen, videoView and videoViewCallback, which are set together on show and cleared
 * together on hide. onBackPressed and the page's video-end bridge both leave fullscreen through
 * onHideCustomView, and the listener hears of each switch after the layouts have changed. JS
 * alerts and confirms are answered by returning true and confirming or cancelling the JsResult
 * from a dialog that cannot be cancelled.
 */
package kr.rendavex.shopping.views;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.RelativeLayout;

/**
 * Shows a page's HTML5 video fullscreen in videoLayout while nonVideoLayout is hidden, and tells
 * the listener of each change; Back leaves fullscreen first. JS alert and confirm open native
 * dialogs.
 */
public class FullscreenChromeClient extends WebChromeClient {
    /**
     * Set INVISIBLE rather than GONE, so it keeps its place in the layout while the video is up.
     */
    private final View nonVideoLayout;
    /**
     * May be null, and then onShowCustomView declines every request.
     */
    private final ViewGroup videoLayout;
    /**
     * Optional; when it is null, the engine's default progress view is used.
     */
    private final View loadingView;
    /**
     * Only its context is used here, as the owner of the JS dialogs.
     */
    final ViewWeb webView;
    private FullscreenListener listener;

    /**
     * True from an accepted onShowCustomView until onHideCustomView; it blocks a second show and
     * makes a hide with nothing shown do nothing.
     */
    private boolean videoFullscreen = false;
    private View videoView;
    /**
     * Non-null only while videoFullscreen is true, and it must be told exactly once that the view
     * is gone.
     */
    private CustomViewCallback videoViewCallback;

    public FullscreenChromeClient(RelativeLayout nonVideoLayout, RelativeLayout videoLayout, View loadingView, ViewWeb webView) {
        this.nonVideoLayout = nonVideoLayout;
        this.videoLayout = videoLayout;
        this.loadingView = loadingView;
        this.webView = webView;
    }

    /**
     * Replaces any earlier listener; passing null stops the notifications.
     */
    public void setOnToggledFullscreen(FullscreenListener listener) {
        this.listener = listener;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // Without a video layout, or with a video already shown, the request is declined.
        if (videoLayout == null || videoFullscreen) {
            // Calling the callback at once lets the engine drop the view it offered instead of
            // waiting for a hide that never comes.
            callback.onCustomViewHidden();
            return;
        }
        videoFullscreen = true;
        videoView = view;
        videoViewCallback = callback;
        nonVideoLayout.setVisibility(View.INVISIBLE);
        // MATCH_PARENT in both directions, so the video fills videoLayout.
        videoLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        videoLayout.setVisibility(View.VISIBLE);
        if (listener != null) {
            listener.onFullscreenToggled(true);
        }
    }

    @Override
    public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
        // The requested orientation is ignored, and the view is handled like any other.
        onShowCustomView(view, callback);
    }

    @Override
    public void onHideCustomView() {
        if (!videoFullscreen) {
            return;
        }
        // Cleared first, so the callback's own request to hide finds nothing left to do.
        videoFullscreen = false;
        videoLayout.setVisibility(View.INVISIBLE);
        videoLayout.removeView(videoView);
        nonVideoLayout.setVisibility(View.VISIBLE);
        // Kept in a local because the fields are cleared before the callback runs.
        CustomViewCallback callback = videoViewCallback;
        videoView = null;
        videoViewCallback = null;
        callback.onCustomViewHidden();
        if (listener != null) {
            listener.onFullscreenToggled(false);
        }
    }

    @Override
    public View getVideoLoadingProgressView() {
        if (loadingView == null) {
            return super.getVideoLoadingProgressView();
        }
        // Made visible on each request before it is handed back to the engine.
        loadingView.setVisibility(View.VISIBLE);
        return loadingView;
    }

    /**
     * @return true when Back was used to leave fullscreen video.
     */
    public boolean onBackPressed() {
        if (videoFullscreen) {
            onHideCustomView();
            return true;
        }
        return false;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        // The dialog uses the ViewWeb's context, not the view argument's, and cannot be cancelled,
        // so the script stays blocked until a button answers the result.
        new AlertDialog.Builder(webView.getContext()).setTitle("알림").setMessage(message)
                .setPositiveButton("확인", new AlertOkListener(this, result))
                .setCancelable(false).create().show();
        // Returning true tells WebView that the alert is handled here, so the script waits for
        // result.confirm.
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        // The two buttons map to confirm and cancel, so the page's confirm() returns true or false
        // to match.
        new AlertDialog.Builder(webView.getContext()).setTitle("알림").setMessage(message)
                .setPositiveButton("확인", new ConfirmOkListener(this, result))
                .setNegativeButton("취소", new ConfirmCancelListener(this, result))
                .setCancelable(false).create().show();
        return true;
    }

    static class AlertOkListener implements DialogInterface.OnClickListener {

        final JsResult result;
        final FullscreenChromeClient client;

        AlertOkListener(FullscreenChromeClient client, JsResult result) {
            this.client = client;
            this.result = result;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // A null result is skipped, but the dialog still closes.
            if (result != null)
                result.confirm();
            dialog.dismiss();
        }
    }

    static class ConfirmCancelListener implements DialogInterface.OnClickListener {

        final JsResult result;
        final FullscreenChromeClient client;

        ConfirmCancelListener(FullscreenChromeClient client, JsResult result) {
            this.client = client;
            this.result = result;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            result.cancel();
            dialog.dismiss();
        }
    }

    static class ConfirmOkListener implements DialogInterface.OnClickListener {

        final JsResult result;
        final FullscreenChromeClient client;

        ConfirmOkListener(FullscreenChromeClient client, JsResult result) {
            this.client = client;
            this.result = result;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            result.confirm();
            dialog.dismiss();
        }
    }
}
