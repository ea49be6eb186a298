package kr.rendavex.shopping.views;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import kr.rendavex.shopping.DataStore;
import kr.rendavex.shopping.VideoActivity;

/**
 * Default chrome client of every ViewWeb: the JS dialogs of FullscreenChromeClient, with no video
 * layout; a page's fullscreen video is shown by VideoActivity, handed its view through DataStore
 * under "video", until a screen installs its own FullscreenChromeClient.
 */
public class ChromeClient extends FullscreenChromeClient {
    /** The client whose video VideoActivity shows; Back there ends that page's fullscreen. */
    public static ChromeClient fullscreen;
    private View videoView;
    private CustomViewCallback videoViewCallback;

    public ChromeClient(ViewWeb webView) {
        // With null layouts, the base class would decline every video. The base's three-argument
        // overload also reaches the override below through virtual dispatch.
        super(null, null, null, webView);
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // With a video already shown, the request is declined.
        if (fullscreen != null) {
            callback.onCustomViewHidden();
            return;
        }
        // The static field is set before the activity starts, so VideoActivity finds this client.
        fullscreen = this;
        videoView = view;
        videoViewCallback = callback;
        // VideoActivity reads the view from DataStore under this key.
        DataStore.getInstance().put("video", view);
        webView.getContext().startActivity(new Intent(webView.getContext(), VideoActivity.class));
    }

    @Override
    public void onHideCustomView() {
        if (fullscreen != this) {
            return;
        }
        // Cleared first, so a repeated hide arriving from the callback returns early.
        fullscreen = null;
        // The video screen is the one whose root holds the view.
        ViewGroup screen = (ViewGroup) videoView.getParent();
        if (screen != null) {
            // Finishing the activity that holds the view closes the video screen.
            screen.removeView(videoView);
            ((Activity) screen.getContext()).finish();
        }
        CustomViewCallback callback = videoViewCallback;
        videoView = null;
        videoViewCallback = null;
        // The WebView is told last, after every field is cleared.
        callback.onCustomViewHidden();
    }
}
